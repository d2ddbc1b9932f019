package me.mona.assistant.ui.onboarding

// New content enters from a quarter of its height below.
internal object SlideInOffset : (Int) -> Int {
    /**
     * Integer division truncates: a height of 450 gives 112 pixels.
     */
    override fun invoke(fullHeight: Int) = fullHeight / 4
}
