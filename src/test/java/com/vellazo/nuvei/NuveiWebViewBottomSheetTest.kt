/*
 * Drives NuveiWebViewBottomSheet through a SheetHost under Robolectric and checks what each state
 * shows. For Loaded, the title is the URL's host, and the WebView loads the URL with JavaScript
 * and DOM storage on and file and content access off. Loading shows spinners and no WebView. Page
 * progress follows the WebView client's callbacks, and the close icon and a back press both reach
 * onBack. URLs with no readable host fall back to the loading title. Each test builds its own host
 * with show, so no state carries between tests.
 */
package com.vellazo.nuvei

import android.view.MotionEvent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class NuveiWebViewBottomSheetTest {
    private val url = "https://pay.example.com/checkout?session=7"

    /**
     * Returns the host so a test can change its state and reach its WebView after composition.
     */
    private fun ComposeUiTest.show(state: NuveiBottomSheetState) =
        SheetHost(state).also { host -> setContent { host.Sheet() } }

    /**
     * Counts only indeterminate progress indicators, so both the header's bar and the spinner are
     * counted.
     */
    private fun ComposeUiTest.progressBars() =
        onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().size

    private fun ComposeUiTest.loadingTexts() = onAllNodesWithText("Loading...").fetchSemanticsNodes().size

    @Test
    fun loadedShowsHostAsTitleAndLoadsUrlInLockedDownWebView() = runComposeUiTest {
        val host = show(NuveiBottomSheetState.Loaded(url))

        onNodeWithText("pay.example.com").assertExists()
        val webView = host.webView!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        with(webView.settings) {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            assertFalse(allowFileAccess)
            assertFalse(allowContentAccess)
        }

        // A drag is one click, not one per touch event.
        var clicks = 0
        webView.setOnClickListener { clicks++ }
        // DOWN, MOVE and UP all arrive at the same point (1, 1) with time 0; the single click
        // comes from the UP ending the gesture.
        runOnUiThread {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
                webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
            }
        }
        assertEquals(1, clicks)

        // Another URL replaces the page and the title.
        host.state = NuveiBottomSheetState.Loaded("https://other.example.com/pay")
        onNodeWithText("other.example.com").assertExists()
        assertEquals("https://other.example.com/pay", shadowOf(host.webView!!).lastLoadedUrl)
    }

    @Test
    fun loadingShowsSpinnerAndNoWebView() = runComposeUiTest {
        val host = show(NuveiBottomSheetState.Loading)

        // The header's bar and the spinner; the title and the text under the spinner.
        assertEquals(2, progressBars())
        assertEquals(2, loadingTexts())
        assertNull(host.webView)
    }

    @Test
    fun pageProgressFollowsTheWebViewClient() = runComposeUiTest {
        val host = show(NuveiBottomSheetState.Loaded(url))
        val webView = host.webView!!
        // Before the page finishes, the overlay's text is the only "Loading..." because the title
        // already shows the host.
        assertEquals(2, progressBars())
        assertEquals(1, loadingTexts())

        runOnUiThread { webView.webViewClient.onPageFinished(webView, url) }
        assertEquals(0, progressBars())
        assertEquals(0, loadingTexts())

        // A new page starting, such as a redirect, brings back both progress indicators and the
        // overlay text.
        runOnUiThread { webView.webViewClient.onPageStarted(webView, "$url&redirect=1", null) }
        assertEquals(2, progressBars())
        assertEquals(1, loadingTexts())
    }

    @Test
    fun closeIconAndBackPressEachCallOnBack() = runComposeUiTest {
        val host = show(NuveiBottomSheetState.Loaded(url))
        val webView = host.webView!!

        onNodeWithContentDescription("Close").performClick()
        waitForIdle()
        assertEquals(NuveiBottomSheetState.Hidden, host.state)
        assertTrue(onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty())
        assertNull(host.webView)
        // Leaving composition removes the WebView from the host view and destroys it through
        // onRelease.
        assertTrue(shadowOf(webView).wasDestroyCalled())

        host.state = NuveiBottomSheetState.Loaded(url)
        onNodeWithContentDescription("Close").assertExists()
        // The back press goes through the host's navigation event dispatcher, on the UI thread, as
        // a real one would.
        runOnUiThread { host.pressBack() }
        waitForIdle()
        assertEquals(NuveiBottomSheetState.Hidden, host.state)
        assertTrue(onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun urlsWithoutAHostOrMalformedGiveTheLoadingTitle() = runComposeUiTest {
        val host = show(NuveiBottomSheetState.Loaded("/checkout/7"))
        // The cases are a relative path, a URI with no host, and a host containing a space; the
        // URL is passed as the assertion message to name the failing case.
        for (url in listOf("/checkout/7", "about:blank", "https://pay example.com/")) {
            host.state = NuveiBottomSheetState.Loaded(url)
            // The title beside the overlay's text.
            assertEquals(url, 2, loadingTexts())
        }
    }
}
