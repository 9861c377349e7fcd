/*
 * The design system's colours and text styles: light content on a dark background, with the
 * primary colour set apart from the white used for text, icons and progress tracks.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val white = Color(0xFFFFFFFF)

@Composable
fun backgroundColor(): Color = Color(0xFF141A26)

/** The colour for content drawn on [backgroundColor]: white unless the caller gives another. */
@Composable
fun onBackgroundColor(color: Color = white): Color = color

@Composable
fun primaryColor(): Color = Color(0xFF3D8BFF)

@Composable
fun H5Font(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)

enum class LucraFont(val textStyle: TextStyle) {
    PageTitle(TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)),
}
