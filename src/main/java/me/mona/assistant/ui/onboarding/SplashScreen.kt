/*
 * Shows a timed splash sequence and then calls back. One integer, beat, is stepped up by a
 * coroutine. Each element compares beat to its own threshold and passes the result to RiseIn,
 * which fades the element in and slides it up from below. The coroutine calls onDone only after
 * the last beat and a final pause, so the callback comes last.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import me.mona.assistant.ui.theme.InstrumentSerif
import me.mona.assistant.ui.theme.JetBrainsMono
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.Newsreader

/**
 * App-open loading moment. A radial signal glow appears with the "mona" mark, then the dot,
 * the sentence, the name and the footer rise in one after another. Runs to completion, then
 * hands off via [onDone].
 */
@Composable
fun SplashScreen(onDone: () -> Unit) {
    // 0=idle 2=mark+glow 3=dot 4=sentence 5=name 6=footer
    var beat by remember { mutableIntStateOf(0) }

    // Keyed on a constant, this runs once when the splash enters composition and is cancelled if
    // it leaves early, so onDone then never fires. The delays add up: beat 2 at 220 ms, 3 at 560,
    // 4 at 980, 5 at 1280, 6 at 1720 and onDone at 3120 ms.
    LaunchedEffect(Unit) {
        delay(220); beat = 2   // mark and glow appear
        delay(340); beat = 3   // signal dot appears
        delay(420); beat = 4   // sentence appears
        delay(300); beat = 5   // name appears
        delay(440); beat = 6   // footer appears
        delay(1400)
        onDone()               // linger, then hand off
    }

    // Children of this Box share one centre and are drawn in order, so the glow sits behind the
    // Column. The glow's alpha jumps straight to 1 rather than animating.
    Box(
        Modifier.fillMaxSize().background(MonaColors.paperWash),
        contentAlignment = Alignment.Center,
    ) {
        // The radial signal glow behind the mark.
        Box(
            Modifier
                .size(460.dp)
                .alpha(if (beat >= 2) 1f else 0f)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(listOf(MonaColors.SignalGlow, Color.Transparent)),
                ),
        )

        // The inset padding applies only to the text column, so the glow stays centred on the full
        // screen while the text avoids the system bars.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This and the later weighted spacer split the leftover height equally, which centres
            // the mark block vertically and pushes the footer down.
            Spacer(Modifier.weight(1f))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                RiseIn(beat >= 2, 14) {
                    Text("mona", fontFamily = InstrumentSerif, fontStyle = FontStyle.Italic,
                        fontSize = 54.sp, letterSpacing = (-0.016f).em, color = MonaColors.Ink)
                }
                // Padding comes before size, so the box takes 18 dp of width: a 9 dp gap, then a 9
                // dp clipped dot.
                RiseIn(beat >= 3, 14) {
                    Box(Modifier.padding(start = 9.dp).size(9.dp).clip(CircleShape)
                        .background(MonaColors.Signal))
                }
            }

            Spacer(Modifier.height(18.dp))

            RiseIn(beat >= 4, 12) {
                Text("Your on-device AI.", fontFamily = Newsreader, fontSize = 26.sp,
                    lineHeight = 33.sp, color = MonaColors.Ink)
            }
            RiseIn(beat >= 5, 12) {
                Text("mona", fontFamily = Newsreader, fontStyle = FontStyle.Italic,
                    fontSize = 26.sp, lineHeight = 33.sp, color = MonaColors.Signal)
            }

            Spacer(Modifier.weight(1f))
            // The footer rises the shortest distance, 8 px against 12 or 14 for the items above.
            RiseIn(beat >= 6, 8) {
                Text(
                    "GEMMA 4 E4B", fontFamily = JetBrainsMono, fontWeight = FontWeight.SemiBold,
                    fontSize = 11.sp, letterSpacing = 0.12.em, color = MonaColors.Ink,
                )
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

/** A small fade + rise used for the staged reveals. */
@Composable
private fun RiseIn(visible: Boolean, distance: Int, content: @Composable () -> Unit) {
    // Each fade lasts 520 ms, longer than the 300 to 440 ms between beats, so neighbouring reveals
    // overlap.
    val p by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(520),
        label = "risein",
    )
    Box(
        Modifier
            .alpha(p)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // The reported size ignores the offset, so siblings keep their places while the
                // content slides.
                layout(placeable.width, placeable.height) {
                    // The offset is in raw pixels, not dp. For example, distance 14 at p = 0.5
                    // gives 7 px below the resting spot, and toInt truncates any fraction.
                    placeable.placeRelative(0, ((1f - p) * distance).toInt())
                }
            },
        contentAlignment = Alignment.TopStart,
    ) { content() }
}
