package me.mona.assistant.ui.onboarding

// Old content leaves by a quarter of its height upwards.
internal object SlideOutOffset : (Int) -> Int {
    /**
     * Negation comes first, then truncation toward zero: 450 gives -112 pixels.
     */
    override fun invoke(fullHeight: Int) = -fullHeight / 4
}
