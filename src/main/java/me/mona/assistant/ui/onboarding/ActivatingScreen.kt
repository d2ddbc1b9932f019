/*
 * Shows the last onboarding step as a slideshow that advances on a timer, with a fixed header, a
 * bottom status bar and a mute button drawn over the top corner. One coroutine, started on first
 * composition, is the only code that writes the slide index. AnimatedContent reads that index and
 * crossfades to one of four private slide composables, and every index above 2 maps to the last
 * slide. The coroutine moves the index forward until the last slide, waits, and then calls onDone.
 * If the screen leaves composition first, the coroutine is cancelled and onDone is not called. The
 * mute state is local and only the toggle's own icon reads it.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import me.mona.assistant.R
import me.mona.assistant.ui.components.MonaMark
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display

/**
 * "Setting things up" — last onboarding step. A slideshow autoplays four
 * slides (~3.4s each) explaining how the assistant works, then [onDone] is
 * called shortly after the last one. A green "Activating your assistant"
 * bar pins to the bottom, and a top-right mute toggle only swaps its icon.
 */
@Composable
fun ActivatingScreen(onDone: () -> Unit) {
    // Held as int state so the coroutine's writes recompose AnimatedContent. remember keeps the
    // index across recompositions, starting at the first slide.
    val slide = remember { mutableIntStateOf(0) }
    // Kept across recompositions only. It resets whenever the screen leaves and re-enters
    // composition.
    var muted by remember { mutableStateOf(false) }
    // Used both as the loop count and as the cap slides - 1 on the index, so the when branches
    // below must cover indexes 0 through slides - 1.
    val slides = 4

    // Keyed on Unit, so recompositions, including those caused by slide changes, do not restart
    // the timer. The onDone captured on first composition is the one that gets called.
    LaunchedEffect(Unit) {
        // Four 3.4 s waits, but only three increments can happen: 0→1 at 3.4 s, 1→2 at 6.8 s, 2→3
        // at 10.2 s. The fourth wait, to 13.6 s, just gives the last slide its full turn, and the
        // guard keeps the index from reaching 4.
        repeat(slides) {
            delay(3400)
            if (slide.intValue < slides - 1) slide.intValue++
        }
        // Extra pause after the last slide's turn, so onDone fires about 14.2 s after the screen
        // first composes.
        delay(600)
        onDone()
    }

    // The Column fills this Box and the mute toggle is declared after it, so the toggle draws on
    // top of the header. The system-bar insets padding applies to both.
    Box(
        Modifier
            .fillMaxSize()
            .background(MonaColors.paperWash)
            .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        // Header, slide area and status bar stack vertically. Only the slide area has a weight, so
        // the other two keep their natural height.
        Column(Modifier.fillMaxSize()) {
            Spacer(Modifier.height(44.dp))
            Text(
                "Setting things up",
                modifier = Modifier.fillMaxWidth(),
                color = MonaColors.Ink,
                fontFamily = display,
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-0.9).sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Here is what your assistant does",
                modifier = Modifier.fillMaxWidth(),
                color = MonaColors.Muted,
                fontFamily = body,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )

            // Weight 1 takes whatever height is left after the header texts and the status bar.
            // This keeps the bar at the bottom and centres each slide in the space between.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // Fades the new slide in while the old one fades out. The content lambda receives
                // the target index, so each slide is chosen from idx rather than by re-reading the
                // state.
                AnimatedContent(
                    targetState = slide.intValue,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "slides",
                ) { idx ->
                    when (idx) {
                        // Index 3, and anything higher, falls to the else branch and shows the
                        // home preview slide.
                        0 -> IntroSlide()
                        1 -> ScreeningSlide()
                        2 -> NotificationSlide()
                        else -> HomePreviewSlide()
                    }
                }
            }

            // Green bottom status bar — stays until onDone.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(MonaColors.Signal)
                    .padding(vertical = 18.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No progress value is passed, so the spinner is indeterminate and does not follow
                // the slideshow timer.
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    "Activating your assistant",
                    color = Color.White,
                    fontFamily = body,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Cosmetic mute toggle.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(20.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(MonaColors.Faint.copy(alpha = 0.35f))
                .clickable { muted = !muted },
            contentAlignment = Alignment.Center,
        ) {
            // The description names the action a tap would take, not the current state.
            Icon(
                if (muted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                contentDescription = if (muted) "Unmute" else "Mute",
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }
    }
}

// Slide 1 — avatar with a Mona badge + subcopy.
@Composable
private fun IntroSlide() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // BottomEnd alignment puts the badge over the lower-right edge of the avatar circle.
        Box(contentAlignment = Alignment.BottomEnd) {
            Image(
                painter = painterResource(R.drawable.avatar_male),
                contentDescription = null,
                modifier = Modifier
                    .size(150.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            // Declared after the avatar, so the badge draws on top of it.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(MonaColors.Signal),
                contentAlignment = Alignment.Center,
            ) { MonaMark(22.dp, Color.White) }
        }
        Spacer(Modifier.height(20.dp))
        Text(
            "Here is how your assistant works...",
            color = MonaColors.Ink,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}

// Slide 2 — full incoming-call mock (dark phone shell w/ caller bubble).
@Composable
private fun ScreeningSlide() {
    // The outer dark shape with 6 dp padding forms a bezel. The inner column is clipped to its own
    // rounded shape inside that padding.
    Box(
        Modifier
            .fillMaxWidth(0.72f)
            .height(400.dp)
            .clip(RoundedCornerShape(30.dp))
            .background(MonaColors.Ink)
            .padding(6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(25.dp))
                .background(Brush.verticalGradient(listOf(MonaColors.NightRaised, MonaColors.Night)))
                .padding(16.dp),
        ) {
            Text("Ongoing Call - 00:03", color = MonaColors.Muted, fontSize = 10.sp)
            Text("Unknown Call", color = MonaColors.Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Text("+91-9000000000", color = MonaColors.Muted, fontSize = 11.sp)
            Spacer(Modifier.height(20.dp))
            // The caller bubble takes 92% of the width, so it stops short of the right edge.
            // Mona's row below spans the full width beside the avatar.
            Box(Modifier.fillMaxWidth(0.92f).clip(RoundedCornerShape(12.dp)).background(MonaColors.Halo).padding(11.dp)) {
                Column {
                    Text("Unknown Caller", color = MonaColors.Muted, fontSize = 11.sp)
                    Text("Hello sir, airport cab, gate 1 pe hoon.", color = MonaColors.Ink, fontSize = 13.sp, lineHeight = 19.sp)
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 lets this bubble take the width left over after the spacer and the 50
                // dp avatar.
                Box(Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(MonaColors.Mist).padding(11.dp)) {
                    Text("Mona", color = MonaColors.Muted, fontSize = 11.sp)
                }
                Spacer(Modifier.width(8.dp))
                Image(
                    painter = painterResource(R.drawable.avatar_male),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

// Slide 3 — green incoming-notification card + copy.
@Composable
private fun NotificationSlide() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping the wrapper rounds the outer corners of the dark header row and the green body
        // together, as one card.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))) {
            Row(
                Modifier.fillMaxWidth().background(MonaColors.Ink).padding(horizontal = 16.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Incoming Call", color = Color.White, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                MonaMark(14.dp, Color.White)
                Spacer(Modifier.width(6.dp))
                Text("mona", color = Color.White, fontSize = 13.sp)
            }
            Column(Modifier.fillMaxWidth().background(MonaColors.Signal).padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A round placeholder with a text label stands where a caller image would go.
                    Box(
                        Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(MonaColors.Unknown),
                        contentAlignment = Alignment.Center,
                    ) { Text("TAXI", color = MonaColors.Ink, fontSize = 8.sp, fontWeight = FontWeight.Bold) }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("Airport Cab", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("+91-90000 00000", color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
                    }
                }
                Spacer(Modifier.height(14.dp))
                Text("Your airport ride is at gate 1.", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
            }
        }

        Spacer(Modifier.height(32.dp))
        // Three spans on one Text: the middle line uses the accent colour and the others the ink
        // colour. The embedded newlines force three lines.
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = MonaColors.Ink)) { append("Always know\n") }
                withStyle(SpanStyle(color = MonaColors.Signal)) { append("who is calling & why,\n") }
                withStyle(SpanStyle(color = MonaColors.Ink)) { append("then you decide") }
            },
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 31.sp,
        )
    }
}

// Slide 4 — centered icon + big feature headline, shown until onDone.
@Composable
private fun HomePreviewSlide() {
    // This slide stays on screen through the last timer wait and the pause before onDone.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.icon_phone_sparkle),
            contentDescription = null,
            modifier = Modifier.size(150.dp),
        )
        Spacer(Modifier.height(24.dp))
        Text("🇮🇳", fontSize = 30.sp)
        Spacer(Modifier.height(12.dp))
        Text(
            "India's First AI Assistant",
            color = MonaColors.Signal,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(
            "for Your Unknown Calls",
            color = MonaColors.Ink,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
