/*
 * The caller's and the host's part around NuveiWebViewBottomSheet, for the tests and the example:
 * the caller holds the state and moves it to Hidden on back; the host provides the Android view
 * that the sheet's WebView joins and the dispatcher that back presses come through.
 */
package com.vellazo.nuvei

import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.backhandler.LocalCompatNavigationEventDispatcherOwner
import androidx.compose.ui.platform.LocalView
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import org.robolectric.RuntimeEnvironment

class SheetHost(initial: NuveiBottomSheetState) : NavigationEventDispatcherOwner {
    var state by mutableStateOf(initial)
    val view = FrameLayout(RuntimeEnvironment.getApplication())
    override val navigationEventDispatcher = NavigationEventDispatcher()
    private val backInput = DirectNavigationEventInput().also { navigationEventDispatcher.addInput(it) }

    /** The WebView that the sheet added to the host view, if any. */
    val webView: WebView? get() = view.getChildAt(0) as WebView?

    @OptIn(InternalComposeUiApi::class)
    @Composable
    fun Sheet() {
        CompositionLocalProvider(
            LocalView provides view,
            LocalCompatNavigationEventDispatcherOwner provides this,
        ) {
            NuveiWebViewBottomSheet(state, onBack = { state = NuveiBottomSheetState.Hidden })
        }
    }

    fun pressBack() = backInput.backCompleted()
}
