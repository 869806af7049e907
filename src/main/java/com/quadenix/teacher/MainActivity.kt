/*
 * Starts the Compose UI drawing edge to edge, builds a MainViewModel backed by a LocalAuthStore,
 * and passes the view model's font and layout density scales to the theme that wraps
 * EssayTeacherScreen.
 */
package com.quadenix.teacher

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.ui.MainViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // remember keeps one factory across recompositions, and applicationContext keeps the
            // store from holding this activity.
            val factory = remember {
                MainViewModel.factory(authStore = LocalAuthStore(applicationContext))
            }
            // The factory runs only when this activity's view model store has no MainViewModel
            // yet, so the same instance is kept across configuration changes.
            val viewModel: MainViewModel = viewModel(factory = factory)
            val state = viewModel.state
            EssayTeacherTheme(
                fontScale = state.fontScale,
                layoutDensityScale = state.layoutDensityScale
            ) {
                EssayTeacherScreen(viewModel)
            }
        }
    }
}
