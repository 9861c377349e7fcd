/*
 * The example: a caller opens the sheet on the URL given as -Durl=..., the page finishes loading,
 * a PNG of the sheet goes to target/, and the close icon hides the sheet. Run it with
 * mvn -B test -Dtest=NuveiExample -Durl=https://...
 */
package com.vellazo.nuvei

import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Robolectric supplies the Android classes the WebView needs, and the Compose test rule from
 * runComposeUiTest drives composition and idling in the same JVM.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class NuveiExample {
    @Test
    fun run() = runComposeUiTest {
        // Without -Durl the run still works, on the fallback checkout URL.
        val url = System.getProperty("url") ?: "https://www.example.com/checkout"
        // The host starts in Loading and is then switched to Loaded, so the run passes through the
        // state change rather than opening straight on the page.
        val host = SheetHost(NuveiBottomSheetState.Loading)
        setContent { host.Sheet() }
        host.state = NuveiBottomSheetState.Loaded(url)
        waitForIdle()

        // Texts come in tree order, so the first one printed is the sheet's title, the URL's host
        // for a Loaded state.
        val texts = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        println("Title shown: ${texts.first()}")
        val webView = host.webView!!
        println("WebView loaded: ${shadowOf(webView).lastLoadedUrl}")
        // The shadow WebView only records the URL it was asked to load, so the page-finished
        // callback is driven by hand, on the UI thread as WebView callbacks expect.
        runOnUiThread { webView.webViewClient.onPageFinished(webView, url) }
        waitForIdle()

        // The modal sheet composes as its own root above the host's, so the last root is captured.
        val sheet = onAllNodes(isRoot()).let { it[it.fetchSemanticsNodes().size - 1] }
        val png = Image.makeFromBitmap(sheet.captureToImage().asSkiaBitmap())
            .encodeToData(EncodedImageFormat.PNG)!!.bytes
        File("target/nuvei-sheet.png").writeBytes(png)
        println("Saved target/nuvei-sheet.png")

        onNodeWithContentDescription("Close").performClick()
        waitForIdle()
        println("State after close: ${host.state}")
        // Prints false once onBack has moved the state to Hidden and the sheet, with its close
        // icon, has left composition.
        println("Sheet shown: ${onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isNotEmpty()}")
    }
}
