/*
 * Builds the settings screen from a UserState and reports every change through callbacks instead
 * of changing that state itself. The caller has to turn each callback into a new UserState before
 * the screen shows the change. SettingsScreen lays out a fixed header and a scrolling column of
 * SectionCard groups, with KeyValue rows, BrainPicker and NameField as helpers. Only a few things
 * are held locally: whether the screening role is held (checked again after the role request
 * returns), which voice sample is playing through one shared MediaPlayer that is released on
 * dispose, whether the brain menu is open, and a name draft that is saved on Done or when focus is
 * lost.
 */
package me.mona.assistant.ui.home

import android.media.MediaPlayer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.Brain
import me.mona.assistant.data.Brains
import me.mona.assistant.data.Languages
import me.mona.assistant.data.UserState
import me.mona.assistant.data.Voices
import me.mona.assistant.net.ElevenLabs
import me.mona.assistant.net.OpenRouter
import me.mona.assistant.ui.components.VoiceOrb
import me.mona.assistant.ui.onboarding.hasScreeningRole
import me.mona.assistant.ui.onboarding.screeningRoleIntent
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display

/**
 * Every switch, chip and card shows its value from user and passes the requested value to a
 * callback; nothing changes on screen until the caller recomposes with an updated UserState, so
 * each callback must store the change and supply the new state.
 */
@Composable
fun SettingsScreen(
    user: UserState,
    onBack: () -> Unit,
    onToggleAssistant: (Boolean) -> Unit,
    onToggleWhatsappAlerts: (Boolean) -> Unit,
    onChangeVoice: (String) -> Unit,
    onChangeBrain: (String) -> Unit,
    onChangeName: (String) -> Unit,
    onChangePrimaryLanguage: (String) -> Unit,
) {
    val context = LocalContext.current
    // roleHeld is computed once when this screen enters composition and is refreshed only when the
    // launcher result arrives, so a role change made elsewhere while the screen stays composed is
    // not shown.
    var roleHeld by remember { mutableStateOf(hasScreeningRole(context)) }
    // The result code is ignored and the role is checked again instead, so a cancelled request
    // just leaves roleHeld as it was.
    val roleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        roleHeld = hasScreeningRole(context)
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MonaColors.paperWash)
                .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        // The header row sits outside the scrolling column, so the back arrow and title stay in
        // place while the cards scroll.
        Row(
            modifier = Modifier.fillMaxWidth().background(MonaColors.Paper)
                .padding(horizontal = 20.dp).padding(top = 14.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MonaColors.Ink, modifier = Modifier.size(24.dp).clickable(onClick = onBack))
            Spacer(Modifier.width(16.dp))
            Text("Settings", fontFamily = display, fontWeight = FontWeight.Bold, fontSize = 26.sp, color = MonaColors.Ink, letterSpacing = (-0.8).sp)
        }
        HorizontalDivider(color = MonaColors.Hairline)

        // weight(1f) gives the scroll area whatever height the header and divider leave, so
        // scrolling works within the remaining space rather than the whole screen.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(22.dp))

            SectionCard("Assistant") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Screen unknown calls", fontSize = 15.sp, color = MonaColors.Ink)
                        Text(if (user.assistantOn) "On" else "Off", fontSize = 13.sp, color = MonaColors.Muted)
                    }
                    // The switch only reports the flipped value; it moves only once
                    // user.assistantOn changes in the next UserState.
                    Switch(checked = user.assistantOn, onCheckedChange = onToggleAssistant, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MonaColors.Signal))
                }
                Spacer(Modifier.height(14.dp))
                Row(
                    modifier =
                        Modifier.fillMaxWidth().clickable {
                            val intent = screeningRoleIntent(context)
                            // When screeningRoleIntent returns null, tapping the row does nothing
                            // and shows no feedback.
                            if (intent != null) roleLauncher.launch(intent)
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Default caller ID", fontSize = 15.sp, color = MonaColors.Ink)
                        Text(
                            if (roleHeld) "Mona is handling unknown calls" else "Tap to make Mona your caller ID app",
                            fontSize = 13.sp,
                            color = if (roleHeld) MonaColors.Signal else MonaColors.Muted,
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("WhatsApp alerts", fontSize = 15.sp, color = MonaColors.Ink)
                        // The alert text always puts the +91 prefix before user.phone as stored,
                        // so a phone already holding a country code would show it twice.
                        Text(
                            if (user.whatsappAlerts) "Who called and why, sent to +91 ${user.phone}" else "Only a notification on this phone",
                            fontSize = 13.sp, color = MonaColors.Muted, lineHeight = 18.sp,
                        )
                    }
                    Switch(checked = user.whatsappAlerts, onCheckedChange = onToggleWhatsappAlerts, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MonaColors.Signal))
                }
                // The whole SIM row, including its spacer, is left out when simLabel is empty or
                // only whitespace.
                if (user.simLabel.isNotBlank()) {
                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        Text("Active SIM", fontSize = 15.sp, color = MonaColors.Ink, modifier = Modifier.weight(1f))
                        Text(user.simLabel, fontSize = 14.sp, color = MonaColors.Muted)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            SectionCard("Voice") {
                // previewingId holds the id of the voice sample currently buffering or playing and
                // is set back to an empty string when playback stops, finishes or fails; the Stop
                // and PlayArrow icons are chosen by comparing against it.
                var previewingId by remember { mutableStateOf("") }
                // One MediaPlayer serves all the voice cards; remember keeps the same instance
                // across recompositions, and each preview reuses it through reset().
                val player = remember { MediaPlayer() }
                // With key Unit the effect is never restarted, so release() runs once, when the
                // Voice card leaves composition; the player must not be used after that.
                DisposableEffect(Unit) { onDispose { player.release() } }

                // Tapping the sample that is playing stops it; otherwise the new sample replaces it.
                fun preview(id: String, url: String) {
                    // Any exception from reset, setDataSource or prepareAsync, such as a bad URL
                    // or a call in the wrong player state, is caught here and clears previewingId
                    // so no card keeps showing Stop.
                    runCatching {
                        if (previewingId == id) {
                            player.stop()
                            player.reset()
                            previewingId = ""
                            // This return leaves preview itself, because runCatching is inline, so
                            // the new-sample steps below are skipped.
                            return
                        }
                        // reset() returns the player to its idle state, which setDataSource
                        // requires; without it, switching from a sample that is prepared or
                        // playing would throw IllegalStateException and land in onFailure.
                        player.reset()
                        player.setDataSource(url)
                        // Clears the playing marker when a sample finishes on its own, so the icon
                        // goes back to PlayArrow.
                        player.setOnCompletionListener { previewingId = "" }
                        // prepareAsync() buffers off the UI thread; start() follows once the source
                        // is ready, unless the sample was stopped meanwhile.
                        player.setOnPreparedListener { if (previewingId == id) it.start() }
                        player.prepareAsync()
                        // Set right after prepareAsync so the prepared listener's id check passes.
                        // If voice A is tapped and then voice B before A is ready, reset discards
                        // A's preparation and previewingId becomes B, so only B starts.
                        previewingId = id
                    }.onFailure { previewingId = "" }
                }

                // Voices.ALL sets the number of equal-width cards; each card takes weight(1f) of
                // the row.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    for (v in Voices.ALL) {
                        // selected and previewing are independent: the border marks the chosen
                        // voice, while the icon shows playback for whichever sample was tapped.
                        val selected = user.voiceId == v.id
                        val previewing = previewingId == v.id
                        // Tapping anywhere on the card chooses the voice; the preview icon has its
                        // own clickable, which takes the tap first, so previewing does not also
                        // select the voice.
                        Column(
                            modifier =
                                Modifier.weight(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .border(
                                        if (selected) 2.dp else 1.dp,
                                        if (selected) MonaColors.Signal else MonaColors.Hairline,
                                        RoundedCornerShape(12.dp),
                                    )
                                    .clickable { onChangeVoice(v.id) }
                                    .padding(vertical = 12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The orb is drawn from the voice's two colours, so each card shows
                            // its own orb.
                            VoiceOrb(start = v.orbStart, end = v.orbEnd, modifier = Modifier.size(34.dp))
                            Spacer(Modifier.height(8.dp))
                            Text(v.name, fontSize = 12.sp, color = MonaColors.Ink)
                            Spacer(Modifier.height(6.dp))
                            Icon(
                                imageVector = if (previewing) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                                contentDescription = "Preview ${v.name}",
                                tint = if (previewing) MonaColors.Signal else MonaColors.Muted,
                                modifier =
                                    Modifier.size(22.dp).clip(CircleShape).clickable {
                                        preview(v.id, v.previewUrl)
                                    },
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            SectionCard("Primary language") {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Only codes in user.languages become chips; if primaryLanguage is not among
                    // them, no chip is highlighted.
                    for (s in user.languages) {
                        val selected = user.primaryLanguage == s
                        Box(
                            modifier =
                                Modifier.clip(CircleShape)
                                    .border(1.dp, if (selected) MonaColors.Signal else MonaColors.Hairline, CircleShape)
                                    .clickable { onChangePrimaryLanguage(s) }
                                    .padding(horizontal = 16.dp, vertical = 9.dp),
                        ) {
                            // The chip shows the name looked up for code s, but the callback
                            // receives the code itself.
                            Text(Languages.byCode(s).name, fontSize = 14.sp, color = if (selected) MonaColors.Signal else MonaColors.Ink)
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            SectionCard("Engines") {
                // The picker gets the current Brain from user.brainOption and reports back only
                // the id of the entry the user picks.
                BrainPicker(user.brainOption, onChangeBrain)
                Spacer(Modifier.height(8.dp))
                KeyValue("Voice", "ElevenLabs - ${user.voice.name}")
                Spacer(Modifier.height(8.dp))
                // Combines both key checks into one line; for example, OpenRouter configured and
                // ElevenLabs not shows "OpenRouter OK - ElevenLabs missing".
                KeyValue("Keys", "${if (OpenRouter.configured) "OpenRouter OK" else "OpenRouter missing"} - ${if (ElevenLabs.configured) "ElevenLabs OK" else "ElevenLabs missing"}")
            }

            Spacer(Modifier.height(16.dp))

            SectionCard("Account") {
                // A blank phone shows "-" rather than a bare "+91 " prefix.
                KeyValue("Mobile", if (user.phone.isBlank()) "-" else "+91 ${user.phone}")
                Spacer(Modifier.height(14.dp))
                NameField(user.name, onChangeName)
            }

            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Draws an uppercase caption above a rounded, bordered card; content runs in ColumnScope so
 * callers can use weight inside the card.
 */
@Composable
private fun SectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column {
        Text(
            title.uppercase(),
            fontSize = 11.sp,
            color = MonaColors.Faint,
            letterSpacing = 1.sp,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        // clip comes before background so the fill follows the rounded corners; the border is
        // drawn with the same shape so the outline matches.
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MonaColors.Card)
                    .border(1.dp, MonaColors.Hairline, RoundedCornerShape(16.dp))
                    .padding(16.dp),
        ) { content() }
    }
}

/**
 * A label and value on one line; the key takes all spare width through weight, which pushes the
 * value to the right edge.
 */
@Composable
private fun KeyValue(
    key: String,
    value: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(key, fontSize = 15.sp, color = MonaColors.Ink, modifier = Modifier.weight(1f))
        Text(value, fontSize = 13.sp, color = MonaColors.Muted)
    }
}

/**
 * A tappable row that shows the current brain and opens a menu of all brains; picking one reports
 * its id and closes the menu.
 */
@Composable
private fun BrainPicker(
    brain: Brain,
    onChange: (String) -> Unit,
) {
    // open is local to this picker: tapping the row sets it, and dismissing the menu or choosing
    // an item clears it.
    var open by remember { mutableStateOf(false) }
    Column {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { open = true }
                    .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Brain", fontFamily = body, fontSize = 14.sp, color = MonaColors.Muted)
            Spacer(Modifier.weight(1f))
            Text(brain.name, fontFamily = body, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = MonaColors.Ink)
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Filled.ArrowDropDown, "Change brain", tint = MonaColors.Muted, modifier = Modifier.size(20.dp))
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, modifier = Modifier.background(MonaColors.Card)) {
            // Entries come from Brains.ALL, and the current one is found by comparing ids rather
            // than objects, so a Brain rebuilt with the same id still shows as selected.
            for (b in Brains.ALL) {
                DropdownMenuItem(
                    text = {
                        Text(
                            "${b.name} · ${b.speed}",
                            fontFamily = body,
                            fontSize = 14.sp,
                            color = if (b.id == brain.id) MonaColors.Signal else MonaColors.Ink,
                            fontWeight = if (b.id == brain.id) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        onChange(b.id)
                        open = false
                    },
                )
            }
        }
    }
}

/**
 * An inline name editor that keeps its own draft and calls onSave only with a trimmed, non-empty
 * value that differs from current.
 */
@Composable
private fun NameField(
    current: String,
    onSave: (String) -> Unit,
) {
    // Keyed on current, so when a saved name comes back through the caller, the draft resets to
    // it; a change in current also throws away any unsaved edit.
    var draft by remember(current) { mutableStateOf(current) }
    // focused keeps the previous focus state so onFocusChanged can tell an actual loss of focus
    // from its first callback.
    var focused by remember { mutableStateOf(false) }
    // Trims the draft before comparing. For example, with current "x", a draft of "  y " saves
    // "y"; a draft that is blank, or "x " that trims to current, puts the draft back to current
    // instead.
    fun save() {
        val v = draft.trim()
        if (v.isNotEmpty() && v != current) onSave(v) else draft = current
    }
    Column {
        Text("Name", fontSize = 15.sp, color = MonaColors.Ink)
        Spacer(Modifier.height(8.dp))
        BasicTextField(
            value = draft,
            onValueChange = { draft = it.take(40) },
            modifier =
                Modifier.fillMaxWidth()
                    .onFocusChanged {
                        // Saves only when focus goes from focused to unfocused; the first callback
                        // after attachment reports unfocused while focused is still false, so it
                        // does not save.
                        if (focused && !it.isFocused) save()
                        focused = it.isFocused
                    },
            singleLine = true,
            textStyle = TextStyle(fontFamily = body, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = MonaColors.Ink),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { save() }),
            cursorBrush = SolidColor(MonaColors.Signal),
            decorationBox = { inner ->
                Box(
                    modifier =
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(MonaColors.Mist)
                            .border(1.dp, if (focused) MonaColors.Signal else MonaColors.Hairline, RoundedCornerShape(12.dp))
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    // The placeholder is drawn in the same Box as the text field, under the
                    // cursor, and disappears as soon as the draft has any character.
                    if (draft.isEmpty()) Text("Your name", fontFamily = body, fontSize = 15.sp, color = MonaColors.Faint)
                    inner()
                }
            },
        )
        Spacer(Modifier.height(6.dp))
        // The preview line uses the live draft, so it changes as the user types, before anything
        // is saved.
        Text("Callers hear \"$draft की असिस्टेंट\".", fontFamily = body, fontSize = 12.sp, color = MonaColors.Faint)
    }
}
