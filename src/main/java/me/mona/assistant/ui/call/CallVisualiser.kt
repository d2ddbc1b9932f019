package me.mona.assistant.ui.call

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.voice.SessionPhase

/**
 * LED-style visualiser ringing the avatar, drawn with pure Canvas maths.
 * A flowing sine mix sweeps the rim of radial sticks (height from a
 * two-sine combo), driven by the phase's energy and phase-tinted.
 */
@Composable
fun CallVisualiser(
    phase: SessionPhase,
    @DrawableRes avatar: Int,
    modifier: Modifier = Modifier,
    avatarSize: Dp = 120.dp,
) {
    val transition = rememberInfiniteTransition(label = "viz")
    // Sweep runs 0 to 2π and restarts, so each full turn lasts 2600 ms while thinking and 1500 ms
    // otherwise.
    val sweep by transition.animateFloat(
        initialValue = 0f, targetValue = (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(if (phase == SessionPhase.THINKING) 2600 else 1500),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sweep",
    )
    // Global breathing pulse so the rig never goes dead even mid-silence.
    val breathe by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "breathe",
    )
    // Mood energy: speaking full, listening attentive, thinking a slow hum.
    val energyTarget = when (phase) {
        SessionPhase.SPEAKING -> 1f
        SessionPhase.LISTENING -> 0.42f
        SessionPhase.THINKING -> 0.24f
        SessionPhase.CONNECTING -> 0.30f
        else -> 0.12f
    }
    // Eases toward the phase's energy over 420 ms, so a phase change grows or shrinks the sticks
    // instead of jumping.
    val energy by animateFloatAsState(energyTarget, tween(420), label = "energy")
    val accent = when (phase) {
        SessionPhase.LISTENING -> MonaColors.Unknown
        SessionPhase.ERROR -> MonaColors.Spam
        else -> MonaColors.Signal
    }

    val onDraw: DrawScope.() -> Unit = {
            val cx = size.width / 2f
            val cy = size.height / 2f
            val baseR = avatarSize.toPx() / 2f + 14.dp.toPx() // just off the avatar rim
            val maxH = 46.dp.toPx() // how far the rig may reach outward
            val stroke = 3.dp.toPx()

            // Soft outer glow so it reads as an alive rig.
            drawCircle(
                accent.copy(alpha = 0.10f * energy),
                radius = baseR + maxH * (0.65f + 0.35f * breathe),
                center = Offset(cx, cy),
            )
            drawCircle(
                accent.copy(alpha = 0.06f * energy),
                radius = baseR + maxH * (1.0f + 0.25f * breathe),
                center = Offset(cx, cy),
            )

            // The rotating sine-swept sticks.
            for (i in 0 until 64) {
                // Angle of stick i of 64; i = 16 gives π/2, pointing straight down, since canvas y
                // grows downward.
                val a = (2f * Math.PI * i / 64).toFloat()
                // Two mixed sines give an organic roam.
                val wave = ((sin(3f * a + sweep) * 0.6f + sin(7f * a - sweep * 1.7f) * 0.4f + 1f) / 2f).coerceIn(0f, 1f)
                // Wave stays in 0..1, so h spans 14% to 100% of maxH times energy; listening
                // (0.42) gives about 2.7dp to 19.3dp.
                val h = maxH * (0.14f + 0.86f * wave) * energy
                // Computed once and shared by both ends of the stick, so it stays on a radial
                // line.
                val cosA = cos(a)
                val sinA = sin(a)
                // Alpha spans 0.35 to 0.35 + 0.65 × energy, so full speaking energy tops out at
                // exactly 1.
                drawLine(
                    color = accent.copy(alpha = 0.35f + 0.65f * wave * energy),
                    start = Offset(cx + cosA * baseR, cy + sinA * baseR),
                    end = Offset(cx + cosA * (baseR + h), cy + sinA * (baseR + h)),
                    strokeWidth = stroke,
                    cap = StrokeCap.Round,
                )
            }
            // Crisp inner ring keeps the avatar framed.
            drawCircle(accent.copy(0.5f), baseR - 6.dp.toPx(), Offset(cx, cy), style = Stroke(1.5.dp.toPx()))
        }

    // Sticks reach avatarSize / 2 + 60dp from centre, so the default 120dp avatar needs about
    // 240dp across to show them whole.
    Box(modifier, contentAlignment = Alignment.Center) {
        // Drawn first so the avatar and its tint paint over the rig's inner part.
        Canvas(Modifier.fillMaxSize(), onDraw = onDraw)
        Image(
            painter = painterResource(avatar),
            contentDescription = null,
            modifier = Modifier
                .size(avatarSize)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // Faint inner tint over the avatar edge.
        Box(
            Modifier
                .size(avatarSize)
                .clip(CircleShape)
                .background(Brush.radialGradient(listOf(Color.Transparent, accent.copy(alpha = 0.18f)))),
        )
    }
}
