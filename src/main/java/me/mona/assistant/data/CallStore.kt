package me.mona.assistant.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Three minutes, in milliseconds. */
private const val LIVE_WINDOW_MS = 180_000L

/** Ten minutes, in milliseconds. */
private const val PLACEHOLDER_WINDOW_MS = 600_000L

/**
 * The delegate gives one DataStore per process for "mona_calls". Only one instance per file may be
 * active.
 */
private val Context.callStore: DataStore<Preferences> by preferencesDataStore(name = "mona_calls")
