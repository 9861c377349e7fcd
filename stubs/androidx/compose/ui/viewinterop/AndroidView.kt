/*
 * Stand-in for Android Compose's AndroidView, which the desktop Compose artifacts lack. It creates
 * the view once, with factory called on the context of the host view from LocalView, adds it to
 * that host, and removes it and calls onRelease on it when it leaves composition. It cannot draw
 * an Android view, so it leaves a box of the given modifier in its place.
 */
package androidx.compose.ui.viewinterop

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    onRelease: (T) -> Unit = {},
) {
    val host = LocalView.current as ViewGroup
    val view = remember {
        // Views need a Looper on the thread that creates them; the composing thread has none.
        if (Looper.myLooper() == null) Looper.prepare()
        factory(host.context)
    }
    DisposableEffect(view) {
        host.addView(view)
        onDispose {
            host.removeView(view)
            onRelease(view)
        }
    }
    Box(modifier)
}
