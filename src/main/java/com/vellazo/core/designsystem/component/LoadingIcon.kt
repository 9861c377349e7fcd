/*
 * The design system's spinner, shown while something loads.
 */
package com.vellazo.core.designsystem.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.primaryColor

/**
 * Draws an indeterminate spinner in the primary colour at a fixed 40 dp; it takes no modifier, so
 * callers position it by what they wrap it in.
 */
@Composable
fun LoadingIcon() {
    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = primaryColor())
}
