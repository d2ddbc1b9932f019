/*
 * Supplies CreationExtras for ViewModel creation: the producer's result if the producer is present
 * and returns non-null, otherwise the activity's defaults.
 */
package me.mona.assistant

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivityViewModelExtras(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
