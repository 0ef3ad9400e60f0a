/*
 * Builds view models through their public no-argument constructor, then binds each to the given
 * EventViewModel; the requested class must extend BaseViewModel or the cast throws.
 */
package com.xiaomi.account.frame

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventViewModelFactory(private val eventViewModel: EventViewModel):ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = modelClass.getConstructor().newInstance()
        (viewModel as BaseViewModel).bindViewModel(eventViewModel)
        return viewModel as T
    }
}
