/*
 * Builds one content transform for integer-keyed animated content. New content rises from a
 * quarter of its height below while fading in over 450 ms. Old content rises and fades out over
 * 300 ms.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

private object ActivatingTransition :
    ((AnimatedContentTransitionScope<Int>) -> ContentTransform) {
    /**
     * The scope is never read, so every change of key animates the same way, whichever way the
     * value moves.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform =
        (slideInVertically(tween(
            450
        ), SlideInOffset) + fadeIn(tween(450), 0f)) togetherWith
                (slideOutVertically(
                    tween(300),
                    SlideOutOffset
                ) + fadeOut(tween(300), 0f))
}
