/*
 * Shared Compose building blocks for the app's screens: a progress rail of animated bars, a
 * pill-shaped primary button, a pill input frame, a selectable card, the logo mark and wordmark, a
 * gradient voice orb and heading text. Each composable is stateless apart from its own animation
 * and interaction state, and reads colours from MonaColors. Callers pass in focus, selection,
 * progress and loading flags and handle clicks themselves. Each one takes a caller Modifier first
 * in its chain, so outer size and position come from the caller.
 */
package me.mona.assistant.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.R
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display

/**
 * One height fraction per bar of SignalRail; the table length sets the bar count (46), and each
 * reached bar is drawn 6dp plus 22dp times its entry tall.
 */
private val WAVE = floatArrayOf(
    0.22f, 0.48f, 0.31f, 0.72f, 0.55f, 0.94f, 0.61f, 0.38f, 0.80f, 0.44f,
    0.66f, 0.28f, 0.90f, 0.52f, 0.35f, 0.74f, 0.41f, 0.86f, 0.30f, 0.58f,
    0.97f, 0.46f, 0.33f, 0.69f, 0.51f, 0.25f, 0.78f, 0.60f, 0.42f, 0.88f,
    0.36f, 0.63f, 0.27f, 0.71f, 0.45f, 0.83f, 0.32f, 0.67f, 0.54f, 0.91f,
    0.29f, 0.76f, 0.40f, 0.62f, 0.35f, 0.58f
)

/**
 * Draws WAVE.size bars across the full width: bars up to the current progress are drawn tall in
 * Signal, the rest are drawn short in Hairline.
 */
@Composable
fun SignalRail(step: Int, total: Int = 2, modifier: Modifier = Modifier) {
    val infinite = rememberInfiniteTransition(label = "rail")
    // Shared multiplier for the newest bars, swinging between 0.55 and 1 and back every 760ms.
    val pulse by infinite.animateFloat(
        0.55f, 1f,
        infiniteRepeatable(tween(760), RepeatMode.Reverse),
        label = "railpulse"
    )
    // Fraction of steps done, counting the current step as done; with step 0 of 2 this is 0.5, and
    // it eases over 420ms when step changes.
    val progress by animateFloatAsState(
        targetValue = (step + 1).toFloat() / total,
        animationSpec = tween(420),
        label = "railprogress"
    )
    val signal = MonaColors.Signal
    val hairline = MonaColors.Hairline
    val railModifier = modifier
        .fillMaxWidth()
        .height(28.dp)
    Canvas(
        modifier = railModifier
    ) {
        val bars = WAVE.size
        // Bar width is whatever space is left after the 45 fixed gaps, split evenly, so bars
        // stretch with the rail width.
        val gap = 2.5f.dp.toPx()
        val barWidth = (size.width - gap * (bars - 1)) / bars
        val corner = CornerRadius(barWidth / 2, barWidth / 2)
        // Number of bars to fill as a float; for progress 0.5 and 46 bars this is 23, so indices 0
        // to 22 are reached.
        val filled = progress * bars

        for (index in 0 until bars) {
            val reached = index.toFloat() < filled
            // The last two filled bars pulse with the infinite animation
            val recentlyFilled = reached && index.toFloat() >= filled - 2f
            // The tallest table entry gives 6 + 22 × 0.97 ≈ 27.3dp, which still fits the 28dp
            // rail.
            var barHeight = if (reached) 6.dp.toPx() + (22.dp.toPx() * WAVE[index]) else 3.5f.dp.toPx()
            if (recentlyFilled) barHeight *= pulse
            drawRoundRect(
                color = if (reached) signal else hairline,
                topLeft = Offset(
                    x = index * (barWidth + gap),
                    y = (size.height - barHeight) / 2f
                ),
                size = Size(barWidth, barHeight),
                cornerRadius = corner
            )
        }
    }
}

/**
 * A full-width pill button that ignores taps while disabled or loading; a spinner is shown before
 * the label while loading.
 */
@Composable
fun PrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false
) {
    // The button owns its interaction source so the press state can drive the scale animation
    // below.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // Loading counts as not usable, so while loading the button loses its shadow, turns Mist with
    // Muted text and ignores clicks.
    val usable = enabled && !loading
    // With the ripple turned off below, this brief shrink to 97.5% is the only press feedback.
    val scale by animateFloatAsState(
        targetValue = if (pressed && usable) 0.975f else 1f,
        animationSpec = tween(90),
        label = "btnpress"
    )

    val buttonModifier = modifier
        .fillMaxWidth()
        .scale(scale)
        .shadow(
            elevation = if (usable) 16.dp else 0.dp,
            shape = CircleShape,
            ambientColor = MonaColors.Signal,
            spotColor = MonaColors.Signal
        )
        .clip(CircleShape)
        .background(
            if (usable) {
                MonaColors.signalField
            } else {
                // Both branches of this if feed a single background call, so the disabled state
                // also uses a Brush; a gradient between two equal colours paints flat Mist.
                Brush.verticalGradient(listOf(MonaColors.Mist, MonaColors.Mist))
            }
        )
    val textColor = if (usable) Color.White else MonaColors.Muted
    Box(
        modifier = buttonModifier
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = usable,
                onClick = onClick
            )
            .height(58.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(17.dp),
                    color = if (usable) Color.White else MonaColors.Muted,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(10.dp))
            }
            Text(
                text = text,
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = body,
                letterSpacing = (-0.1).sp
            )
        }
    }
}

/**
 * A fixed-height pill frame for input content; the caller supplies the row contents and the focus
 * and error flags.
 */
@Composable
fun PillField(
    focused: Boolean,
    modifier: Modifier = Modifier,
    error: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    // Error wins over focus, so a focused field in error still shows the Spam border.
    val border by animateColorAsState(
        when {
            error -> MonaColors.Spam
            focused -> MonaColors.Signal
            else -> MonaColors.Hairline
        },
        label = "fieldborder"
    )
    // The glow only appears while focused, whereas the border thickens for either focus or error.
    val fieldModifier = modifier
        .fillMaxWidth()
        .height(60.dp)
        .shadow(
            elevation = if (focused) 10.dp else 0.dp,
            shape = CircleShape,
            spotColor = MonaColors.Signal
        )
        .clip(CircleShape)
        .background(MonaColors.Card)
        .border(
            width = if (focused || error) 1.6.dp else 1.dp,
            color = border,
            shape = CircleShape
        )
        .padding(horizontal = 22.dp)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = fieldModifier,
        content = content
    )
}

/**
 * A clickable card whose border colour and elevation animate with selection, while the background
 * changes at once.
 */
@Composable
fun SelectableCard(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(20.dp),
    content: @Composable BoxScope.() -> Unit
) {
    val border by animateColorAsState(
        if (selected) MonaColors.Signal else MonaColors.Hairline, label = "cardborder"
    )
    val elevation by animateDpAsState(if (selected) 12.dp else 0.dp, label = "cardelev")
    Box(
        modifier = modifier
            .shadow(
                elevation = elevation,
                shape = shape,
                spotColor = MonaColors.Signal
            )
            .clip(shape)
            .background(if (selected) MonaColors.Halo else MonaColors.Card)
            .border(
                width = if (selected) 1.6.dp else 1.dp,
                color = border,
                shape = shape
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
        content = content
    )
}

/**
 * Draws the launcher foreground drawable, recoloured entirely with the given colour; with a null
 * content description, accessibility services skip it.
 */
@Composable
fun MonaMark(size: Dp = 22.dp, color: Color = MonaColors.Signal) {
    Image(
        painter = painterResource(R.drawable.ic_launcher_fg),
        contentDescription = null,
        modifier = Modifier.size(size),
        colorFilter = ColorFilter.tint(color)
    )
}

/**
 * The mark beside the lowercase name; tint changes only the mark, and the text always uses Ink.
 */
@Composable
fun MonaWordmark(modifier: Modifier = Modifier, tint: Color = MonaColors.Signal) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
        MonaMark(size = 24.dp, color = tint)
        Spacer(Modifier.width(9.dp))
        Text(
            text = "mona",
            color = MonaColors.Ink,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = display,
            letterSpacing = (-0.9).sp
        )
    }
}

/**
 * A circle filled with a diagonal gradient from start to end and a soft white highlight near the
 * top-left.
 */
@Composable
fun VoiceOrb(start: Color, end: Color, modifier: Modifier = Modifier, pulsing: Boolean = false) {
    val infinite = rememberInfiniteTransition(label = "orb")
    // When not pulsing, both ends are 1, so the transition keeps running but the scale stays at 1.
    val scale by infinite.animateFloat(
        1f,
        if (pulsing) 1.07f else 1f,
        infiniteRepeatable(tween(880), RepeatMode.Reverse),
        label = "orbscale"
    )

    val orbModifier = modifier
        .scale(scale)
        .shadow(
            elevation = if (pulsing) 22.dp else 10.dp,
            shape = CircleShape,
            spotColor = end
        )
        .clip(CircleShape)
        .background(Brush.linearGradient(listOf(start, end)))
    Box(
        modifier = orbModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The highlight fills 55% of the orb, minus a 4dp inset, and fades from 45% white to
        // clear.
        Box(
            modifier = Modifier
                .fillMaxSize(0.55f)
                .padding(start = 4.dp, top = 4.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(Color.White.copy(alpha = 0.45f), Color.Transparent)
                    )
                )
        )
    }
}

/**
 * Small label shown in upper case; Kotlin's uppercase() uses invariant rules, so the result does
 * not depend on the device locale.
 */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier, color: Color = MonaColors.Signal, textAlign: TextAlign? = null) {
    Text(
        text = text.uppercase(),
        color = color,
        style = MaterialTheme.typography.labelMedium,
        textAlign = textAlign,
        modifier = modifier
    )
}

/**
 * Title with an optional eyebrow above it and an optional subtitle below it, each gap 10dp.
 */
@Composable
fun ScreenHeading(
    title: String,
    subtitle: String?,
    modifier: Modifier = Modifier,
    eyebrow: String? = null,
    align: TextAlign = TextAlign.Center
) {
    // Only TextAlign.Start left-aligns the column; every other value, End included, centres it,
    // while the Text lines still get align itself.
    val horizontalAlignment = if (align == TextAlign.Start) Alignment.Start else Alignment.CenterHorizontally
    val headingModifier = modifier.fillMaxWidth()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
        modifier = headingModifier
    ) {
        // The eyebrow uses its default Signal colour and no text alignment of its own.
        if (eyebrow != null) {
            Eyebrow(text = eyebrow)
            Spacer(Modifier.height(10.dp))
        }
        Text(
            text = title,
            textAlign = align,
            style = MaterialTheme.typography.displayMedium
        )
        if (subtitle != null) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = subtitle,
                textAlign = align,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
