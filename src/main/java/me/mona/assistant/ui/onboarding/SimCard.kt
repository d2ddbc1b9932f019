package me.mona.assistant.ui.onboarding

/** A SIM card: its slot, carrier and number. */
data class SimCard(val slot: Int, val carrier: String, val number: String)
