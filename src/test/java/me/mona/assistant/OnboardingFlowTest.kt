/*
 * Runs MainActivity's onboarding end to end, checking each step's enable rules and what the app
 * pushes to the voice line as the user goes. At the end it checks the exact UserState held in
 * Prefs. A second test checks that the OTP step rejects a wrong code, clears the field and then
 * accepts the real one. Both tests start from freshInstall. sendCodeTo reads the sent code from
 * WhatsAppStub so the flow can type it in.
 */
package me.mona.assistant

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.role.RoleManager
import android.content.Intent
import android.telephony.SubscriptionManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import me.mona.assistant.data.Gender
import me.mona.assistant.data.UserState
import me.mona.assistant.net.VoiceLine.OwnerConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import stubs.WhatsAppStub

/** Drives MainActivity's onboarding steps as a new user does, from the phone step on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingFlowTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = freshInstall()

    private val field get() = compose.onNode(hasSetTextAction())
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Splash → phone step → types [number] and sends; returns the code WhatsApp delivered. */
    private fun sendCodeTo(number: String): String {
        compose.waitForText("What's your number?")
        field.performTextInput(number)
        click("Send OTP")
        compose.waitForText("Sent on WhatsApp to +91-$number")
        // Messages are looked up by number with "91" in front. single() fails unless exactly one
        // message was sent, and the first run of six digits is taken as the code.
        return Regex("""\d{6}""").find(WhatsAppStub.messagesTo("91$number").single())!!.value
    }

    @Test fun newUserOnboardsToHomeAndStaysOnboarded() {
        // The call screening role is made available and a phone-state permission is granted, so
        // the caller ID and SIM steps can run.
        shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
        shadowOf(app as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Two active SIMs are set up. Slot index 1 with carrier Airtel is expected to appear as
        // "SIM 2: Airtel", the label stored at the end.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Jio").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Airtel").buildSubscriptionInfo(),
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            field.performTextInput(sendCodeTo("9876543210"))
            compose.waitForText("What's your name?")
            // Continue stays disabled until a name is typed, and later Next stays disabled until a
            // gender is picked.
            compose.onNodeWithText("Continue").assertIsNotEnabled()
            field.performTextInput("Asha Rao")
            click("Continue")
            compose.waitForText("Nice to meet you, Asha")
            compose.onNodeWithText("Next").assertIsNotEnabled()
            click("Female"); click("Next")
            // After the gender step the voice line must hold the full name with voice "saavi" and
            // brain "flash-lite", the values freshInstall stored.
            compose.waitForOwner(OwnerConfig("Asha Rao", "saavi", "flash-lite"), "9876543210")
            compose.waitForText("Which languages?")
            // Tamil then English are picked and confirmed, then English is chosen as primary. This
            // gives languages ["ta", "en"] and primary "en".
            click("Tamil"); click("English"); click("Confirm")
            click("English"); click("Continue")
            compose.waitForText("Pick a voice")
            click("Cleo"); click("Confirm")
            // Picking Cleo must update the owner's voice on the voice line.
            compose.waitForOwner(OwnerConfig("Asha Rao", "cleo", "flash-lite"), "9876543210")
            compose.waitForText("Let Equal pick up")
            // The name typed here, "Asha", replaces "Asha Rao" as the owner name, both on the
            // voice line and in Prefs.
            field.performTextInput("Asha")
            click("Make Equal my caller ID")
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.action)
                assertEquals(RoleManager.ROLE_CALL_SCREENING, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME))
                // Returning RESULT_OK to the role request acts as the user granting it, which is
                // what moves the flow on to the SIM step.
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, null)
            }
            compose.waitForText("Which SIM?")
            compose.waitForOwner(OwnerConfig("Asha", "cleo", "flash-lite"), "9876543210")
            click("SIM 2: Airtel"); click("Activate On This SIM")
            compose.waitForText("Activating your assistant")
            compose.waitForText("You're all set")
            click("Go to home")
            compose.waitForText("Test call")
        }
        // Prefs can be written after home shows, so the test waits for onboarded before comparing.
        compose.waitUntil(5_000) { storedUser().onboarded }
        val expected = UserState(
            phone = "9876543210", name = "Asha", gender = Gender.FEMALE, languages = listOf("ta", "en"),
            primaryLanguage = "en", voiceId = "cleo", simLabel = "SIM 2: Airtel", onboarded = true,
        )
        assertEquals(expected, storedUser())
        // A second launch must land straight on home, so the stored onboarded flag skips the flow.
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText("Test call") }
    }

    @Test fun otpStepRejectsAWrongCodeThenAcceptsTheSentOne() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val sent = sendCodeTo("9123456780")
            // This device has no page for notification access: the auto-fill link does nothing.
            shadowOf(app as Application).checkActivities(true)
            click("Fill this in automatically")
            // The wrong code is chosen so it can never equal the sent one.
            field.performTextInput(if (sent == "000000") "111111" else "000000")
            compose.waitForText("That code doesn't match", substring = true)
            // A rejected code must clear the field.
            assertEquals("", field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
            field.performTextInput(sent)
            compose.waitForText("What's your name?")
        }
    }
}
