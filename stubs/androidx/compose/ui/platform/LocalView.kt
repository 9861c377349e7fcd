/*
 * Stand-in for Android Compose's LocalView, which the desktop Compose artifacts lack: the
 * composition local through which the host hands in its Android view, as ComposeView does.
 */
package androidx.compose.ui.platform

import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
