/*
 * Returns the activity's ViewModelStore, so ViewModels kept there live as long as that activity.
 */
package me.mona.assistant

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
