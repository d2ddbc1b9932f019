package me.mona.assistant

/** Screens the main activity switches between. */
internal enum class Step {
    /**
     * Used as the AnimatedContent target, so each change of step animates a screen switch.
     */
    SPLASH, CALL_DETAIL, PHONE, OTP, NAME, GENDER, LANGUAGE, VOICE, CALLER_ID, SIM, ACTIVATING, CONGRATS, HOME, SETTINGS
}
