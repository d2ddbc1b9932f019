/*
 * Stores the user's settings in one Preferences DataStore and exposes them as a Flow of UserState,
 * filling in a default for any key that has never been written. Each setter runs its own edit on a
 * single key. String setters go through put, while boolean setters edit inline. The DataStore data
 * flow emits again after each edit, so collectors of state see every change.
 */
package me.mona.assistant.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** One DataStore per process for "mona_prefs". */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "mona_prefs")

/** All the user's voice/brain/onboarding settings, in one tidy flow. */
class Prefs(private val context: Context) {

    // Each emission maps the whole snapshot. A stored gender that valueOf rejects falls back to
    // MALE. Languages are split on commas with blanks dropped, so "hi,,en" gives [hi, en], and a
    // missing key gives [hi, en]. A stored empty string gives an empty list, not the default.
    val state: Flow<UserState> = context.dataStore.data.map { p ->
        UserState(
            phone = p[K.phone].orEmpty(),
            name = p[K.name].orEmpty(),
            gender = p[K.gender]?.let { runCatching { Gender.valueOf(it) }.getOrNull() } ?: Gender.MALE,
            languages = p[K.languages]?.split(",")?.filter(String::isNotBlank)
                ?: listOf("hi", "en"),
            primaryLanguage = p[K.primaryLanguage] ?: "hi",
            voiceId = p[K.voice] ?: "saavi",
            brain = p[K.brain] ?: "flash-lite",
            simLabel = p[K.sim] ?: "",
            onboarded = p[K.onboarded] ?: false,
            assistantOn = p[K.assistantOn] ?: true,
            whatsappAlerts = p[K.whatsappAlerts] ?: true,
            forwardingSet = p[K.forwardingSet] ?: false,
        )
    }

    suspend fun setPhone(v: String) = put(K.phone, v)
    suspend fun setName(v: String) = put(K.name, v)
    suspend fun setGender(v: Gender) = put(K.gender, v.name)
    // The list is comma-joined here and split back on commas in state, so a code containing a
    // comma would read back as two entries.
    suspend fun setLanguages(v: List<String>) = put(K.languages, v.joinToString(","))
    suspend fun setPrimaryLanguage(v: String) = put(K.primaryLanguage, v)
    suspend fun setVoice(v: String) = put(K.voice, v)
    suspend fun setBrain(v: String) = put(K.brain, v)
    suspend fun setSim(v: String) = put(K.sim, v)
    suspend fun setOnboarded(v: Boolean) { context.dataStore.edit { it[K.onboarded] = v } }
    suspend fun setAssistantOn(v: Boolean) { context.dataStore.edit { it[K.assistantOn] = v } }
    suspend fun setWhatsappAlerts(v: Boolean) { context.dataStore.edit { it[K.whatsappAlerts] = v } }
    suspend fun setForwardingSet(v: Boolean) { context.dataStore.edit { it[K.forwardingSet] = v } }

    // Every call is a separate atomic edit. Calling two setters makes two writes and two emissions
    // of state, not one combined change.
    private suspend fun put(key: Preferences.Key<String>, v: String) {
        context.dataStore.edit { it[key] = v }
    }

    // These strings are the names stored on disk. Renaming one makes existing values unreachable,
    // so state would return that field's default.
    private object K {
        val phone = stringPreferencesKey("phone")
        val name = stringPreferencesKey("name")
        val gender = stringPreferencesKey("gender")
        val languages = stringPreferencesKey("languages")
        val primaryLanguage = stringPreferencesKey("primary_language")
        val voice = stringPreferencesKey("voice")
        val brain = stringPreferencesKey("brain")
        val sim = stringPreferencesKey("sim")
        val onboarded = booleanPreferencesKey("onboarded")
        val assistantOn = booleanPreferencesKey("assistant_on")
        val whatsappAlerts = booleanPreferencesKey("whatsapp_alerts")
        val forwardingSet = booleanPreferencesKey("forwarding_set")
    }
}
