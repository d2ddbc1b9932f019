/*
 * Supplies one fixed transition for every step change and ignores the scope's initial and target
 * steps.
 */
package me.mona.assistant

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

internal object StepTransition : (AnimatedContentTransitionScope<Step>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Step>): ContentTransform {
        // New content fades in over 180 ms while springing in from the right, starting a fifth of
        // its width away; for a 1000 px width it starts 200 px right.
        val enter = fadeIn(tween(180)) +
            slideInHorizontally(spring(0.86f, 400f)) { full -> full / 5 }
        // Old content fades out in 150 ms while sliding a tenth of its width left, for example 100
        // px for a 1000 px width.
        val exit = fadeOut(tween(150)) +
            slideOutHorizontally(tween(200)) { full -> -full / 10 }
        return enter togetherWith exit
    }
}
