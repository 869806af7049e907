/*
 * Checks display settings on a MainViewModel built directly on the app's LocalAuthStore.
 * updateDisplaySettings keeps the exact font and layout scales and labels each one with a preset.
 * A second view model on the same store then reads both the scales and the labels back.
 */
package com.quadenix.teacher

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.ui.FontSizePreference
import com.quadenix.teacher.ui.LayoutDensityPreference
import com.quadenix.teacher.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisplaySettingsRulesTest {
    /**
     * The rule clears the stored preferences before each test, so the first view model starts with
     * no saved scales.
     */
    @get:Rule val server = StubServerRule()

    @Test
    fun scalesAreLabelledByTheNearestPresetAndRestoredFromTheStore() {
        val store = LocalAuthStore(ApplicationProvider.getApplicationContext<Context>())
        val viewModel = MainViewModel(EssayApiRepository(), store)

        viewModel.updateDisplaySettings(0.87f, 0.95f)
        assertEquals(FontSizePreference.Compact, viewModel.state.fontSizePreference)
        assertEquals(LayoutDensityPreference.Standard, viewModel.state.layoutDensityPreference)

        // 1.0 lies nearer the large preset (1.04) than the standard one (0.94); the scale itself stays.
        viewModel.updateDisplaySettings(1.0f, 1.1f)
        assertEquals(FontSizePreference.Large, viewModel.state.fontSizePreference)
        assertEquals(LayoutDensityPreference.Comfortable, viewModel.state.layoutDensityPreference)

        // A new view model on the same store acts as a restart. The exact 1.0 and 1.1 come back,
        // not the preset values, and the labels match the ones set before.
        val restarted = MainViewModel(EssayApiRepository(), store).state
        assertEquals(1.0f, restarted.fontScale, 0.0001f)
        assertEquals(1.1f, restarted.layoutDensityScale, 0.0001f)
        assertEquals(FontSizePreference.Large, restarted.fontSizePreference)
        assertEquals(LayoutDensityPreference.Comfortable, restarted.layoutDensityPreference)
    }
}
