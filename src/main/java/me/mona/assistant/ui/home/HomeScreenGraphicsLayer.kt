/*
 * Builds a graphics-layer block that fades, shrinks and lifts content as progress rises from 0 to
 * 1. At progress 1, alpha is 0, scale is 0.94, and the content shifts up 18dp converted to pixels,
 * scaling from the top center.
 */
package me.mona.assistant.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Density

internal fun HomeScreenGraphicsLayer(
    progress: Animatable<Float, AnimationVector1D>,
    density: Density,
) = { graphicsLayer: GraphicsLayerScope ->
    val value = progress.value
    graphicsLayer.alpha = 1f - value
    val scale = 1f - 0.06f * value
    graphicsLayer.scaleX = scale
    graphicsLayer.scaleY = scale
    graphicsLayer.translationY = -18f * value * density.density
    graphicsLayer.transformOrigin = TransformOrigin(0.5f, 0f)
}
