/*
 * Returns the activity's default ViewModelProvider.Factory on each call, wrapped as a function
 * object.
 */
package me.mona.assistant

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
