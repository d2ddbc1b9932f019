/*
 * Renders PhoneScreen and LanguageScreen on their own, without MainActivity, and checks their
 * input rules through what each screen hands to its callback. createComposeRule hosts the content
 * directly, so no stored state or step order is involved.
 */
package me.mona.assistant

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import me.mona.assistant.ui.onboarding.LanguageScreen
import me.mona.assistant.ui.onboarding.PhoneScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the onboarding steps rest on, through the real step screens. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingRulesTest {
    @get:Rule val compose = createComposeRule()

    @Test fun phoneStepKeepsDigitsOnlyAndSendsAtExactlyTen() {
        var sent: String? = null
        compose.setContent { PhoneScreen { sent = it } }
        val field = compose.onNode(hasSetTextAction())
        // The dash is dropped, leaving nine digits, so Send OTP stays disabled.
        field.performTextInput("98765-4321")
        compose.onNodeWithText("Send OTP").assertIsNotEnabled()
        // Only the "0" fits, which makes ten digits. The "5" is refused, so the field never holds
        // more than ten digits.
        field.performTextInput("05")
        compose.onNodeWithText("Send OTP").assertIsEnabled().performClick()
        assertEquals("9876543210", sent)
    }

    @Test fun languageGridStopsAtThreeAndTheFirstPickIsPrimary() {
        var chosen: Pair<List<String>, String>? = null
        compose.setContent { LanguageScreen { codes, primary -> chosen = codes to primary } }
        // Hindi, the fourth pick, is ignored. The codes stay ta, en, bn, and the first pick, ta,
        // is primary when Continue is tapped without another choice.
        for (name in listOf("Tamil", "English", "Bengali", "Hindi")) compose.onNodeWithText(name).performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.onNodeWithText("Continue").performClick()
        assertEquals(listOf("ta", "en", "bn") to "ta", chosen)
    }
}
