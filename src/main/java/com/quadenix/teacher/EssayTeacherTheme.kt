package com.quadenix.teacher

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal val BrandPrimary = Color(0xFF1E5AA8)
internal val BrandInk = Color(0xFF1F2937)
internal val BrandMuted = Color(0xFF6B7280)
internal val BrandSurfaceMuted = Color(0xFFEAF1FB)
internal val BrandSelectedSurface = Color(0xFFD6E4F7)
internal val BrandDangerInk = Color(0xFFB42318)

private val LocalLayoutDensityScale = staticCompositionLocalOf { 1f }

/**
 * A layout size in dp, scaled by the layout density the user chose.
 */
@Composable
internal fun layoutDp(value: Int): Dp = (value * LocalLayoutDensityScale.current).dp

/**
 * The brand colours on Material 3, with the chosen font size applied to every text and the layout
 * density to every layoutDp size.
 */
@Composable
internal fun EssayTeacherTheme(
    fontScale: Float,
    layoutDensityScale: Float,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = BrandPrimary,
            onPrimary = Color.White,
            primaryContainer = BrandSelectedSurface,
            onPrimaryContainer = BrandInk,
            secondaryContainer = BrandSurfaceMuted,
            onSurface = BrandInk,
            onSurfaceVariant = BrandMuted,
            error = BrandDangerInk,
        ),
    ) {
        CompositionLocalProvider(
            LocalDensity provides Density(density.density, density.fontScale * fontScale),
            LocalLayoutDensityScale provides layoutDensityScale,
            content = content,
        )
    }
}
