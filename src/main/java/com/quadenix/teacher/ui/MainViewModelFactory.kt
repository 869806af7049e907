/*
 * Supplies ViewModelProvider with a MainViewModel built from the given repository and auth store.
 */
package com.quadenix.teacher.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore

class MainViewModelFactory(
    private val repository: EssayApiRepository,
    private val authStore: LocalAuthStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws IllegalArgumentException unless MainViewModel is assignable to the requested
        // class, which keeps the unchecked cast below valid.
        require(modelClass.isAssignableFrom(MainViewModel::class.java))
        return MainViewModel(repository = repository, authStore = authStore) as T
    }
}
