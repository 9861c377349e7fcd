/*
 * Shows a modal bottom sheet that hosts a WebView, driven by a NuveiBottomSheetState. Hidden
 * animates the sheet closed, Loading shows a spinner, and Loaded opens the state's URL in a
 * WebView. The WebViewClient callbacks write a shared pageLoading flag, which both the header's
 * progress bar and a full-size overlay read. Any non-Hidden state sets showSheet to true, and only
 * the completed hide in dismissSheet sets it back to false. Every close path calls onBack, so the
 * caller must move the state to Hidden for the sheet to go away.
 */
package com.vellazo.nuvei

import android.view.MotionEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.vellazo.core.designsystem.component.LoadingIcon
import com.vellazo.core.designsystem.component.bottom_sheet.SlottedBottomSheetModal
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.LucraFont
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.white
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun NuveiWebViewBottomSheet(
    state: NuveiBottomSheetState,
    onBack: () -> Unit
) {
    val showSheet = remember { mutableStateOf(false) }
    // Recomputed only when state changes, and the title comes from the URI's host. A URL with no
    // host part, such as a relative path, yields null and falls back to "Loading...". A malformed
    // URL makes the URI constructor throw, which is caught and falls back to the same text.
    val pageTitle = remember(state) {
        when (state) {
            is NuveiBottomSheetState.Loaded -> {
                try {
                    java.net.URI(state.url).host ?: "Loading..."
                } catch (_: Exception) {
                    "Loading..."
                }
            }
            else -> "Loading..."
        }
    }
    // Not keyed to state, so the flag carries across state changes. It starts true so the progress
    // bar shows before the first onPageStarted.
    val pageLoading = remember { mutableStateOf(true) }
    // Skipping the partial state makes the sheet open fully expanded rather than at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // The assignment runs during composition on every recomposition in a non-Hidden state. The
    // Hidden effect is keyed on Unit, so it runs once each time the Hidden branch enters
    // composition.
    when (state) {
        NuveiBottomSheetState.Hidden -> LaunchedEffect(Unit) {
            // The hide is launched in the remembered scope rather than the effect's own scope.
            // Because of that, it keeps running if this effect leaves composition before the
            // animation ends.
            scope.dismissSheet(sheetState, showSheet)
        }
        else -> showSheet.value = true
    }

    // Both dismissal and back call onBack, and neither hides the sheet directly. Hiding happens
    // only after the caller switches the state to Hidden.
    SlottedBottomSheetModal(
        showSheet = showSheet.value,
        onDismiss = onBack,
        onBack = onBack,
        sheetState = sheetState,
        properties = ModalBottomSheetProperties(false),
        header = { Header(title = pageTitle, isLoading = pageLoading.value, onDismiss = onBack) },
        content = {
            Column(Modifier.fillMaxWidth()) {
                when (state) {
                    NuveiBottomSheetState.Hidden -> {
                        // Keep sheet closed - intentionally empty
                    }
                    NuveiBottomSheetState.Loading -> {
                        LoadingIndicator()
                    }
                    is NuveiBottomSheetState.Loaded -> key(state.url) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The factory runs only when the view is first created. Keyed on the
                            // url, a later Loaded state with a different url makes a new WebView
                            // that loads it; a WebView leaving composition is destroyed.
                            AndroidView(
                                factory = { context ->
                                    WebView(context).apply {
                                        setBackgroundColor(android.graphics.Color.TRANSPARENT)
                                        // These callbacks write Compose state, which recomposes
                                        // the header's progress bar and the overlay below on each
                                        // page start and finish, including redirects.
                                        webViewClient = object : WebViewClient() {
                                            override fun onPageStarted(
                                                view: WebView?,
                                                url: String?,
                                                favicon: android.graphics.Bitmap?
                                            ) {
                                                super.onPageStarted(view, url, favicon)
                                                pageLoading.value = true
                                            }

                                            override fun onPageFinished(
                                                view: WebView?,
                                                url: String?
                                            ) {
                                                super.onPageFinished(view, url)
                                                pageLoading.value = false
                                            }
                                        }
                                        // JavaScript and DOM storage are turned on for the hosted
                                        // page, while file and content URI access are turned off.
                                        // The safe browsing setter is gated to API 26 and above,
                                        // where it first exists.
                                        settings.apply {
                                            javaScriptEnabled = true
                                            domStorageEnabled = true
                                            allowFileAccess = false
                                            allowContentAccess = false
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                safeBrowsingEnabled = true
                                            }
                                        }

                                        // Asking the parent not to intercept keeps the sheet's
                                        // drag handling from taking vertical scrolls meant for the
                                        // page. performClick, once per tap as the finger lifts,
                                        // keeps accessibility click handling intact. The listener
                                        // returns the WebView's own onTouchEvent result, so the
                                        // normal touch handling still runs.
                                        setOnTouchListener { v, event ->
                                            // Ensure the WebView receives touch events
                                            v.parent?.requestDisallowInterceptTouchEvent(true)
                                            if (event.action == MotionEvent.ACTION_UP) v.performClick()
                                            v.onTouchEvent(event)
                                        }

                                        loadUrl(state.url)
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                onRelease = { it.destroy() }
                            )

                            // Drawn after the WebView in the Box, so it covers the page until
                            // onPageFinished clears the flag.
                            if (pageLoading.value) {
                                LoadingIndicator()
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * invokeOnCompletion runs when the hide finishes or is cancelled. showSheet is cleared only if the
 * sheet is really no longer visible, so a cancelled hide leaves the modal shown.
 */
private fun CoroutineScope.dismissSheet(
    sheetState: SheetState,
    showSheet: MutableState<Boolean>,
) {
    this.launch {
        sheetState.hide()
    }.invokeOnCompletion {
        if (sheetState.isVisible.not()) {
            showSheet.value = false
        }
    }
}

/**
 * Fills the space it is given with the background color, so when it is drawn as the overlay it
 * fully covers the WebView underneath.
 */
@Composable
private fun LoadingIndicator() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LoadingIcon()
        Spacer(modifier = Modifier.size(16.dp))
        Text(
            text = "Loading...",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            color = onBackgroundColor(white),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = H5Font(),
        )
    }
}

/**
 * The close icon sits at the top start. The title is centred with 60dp of horizontal padding,
 * which keeps it clear of the icon's 16dp padding, 18dp size and 16dp padding (50dp in total) on
 * either side.
 */
@Composable
private fun Header(
    title: String,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Close icon at the top start
            Image(
                painter = painterResource(LucraIcons.closeIcon),
                contentDescription = "Close",
                modifier = Modifier
                    .padding(16.dp)
                    .size(18.dp)
                    .clickable(onClick = onDismiss),
                colorFilter = ColorFilter.tint(Color.White),
            )

            // An empty title or the "about:blank" placeholder page leaves the header with only the
            // close icon.
            if (title.isNotEmpty() && title != "about:blank") {
                // Centered title
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 60.dp)
                        .align(Alignment.Center),
                    color = onBackgroundColor(white),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LucraFont.PageTitle.textStyle
                )
            }
        }

        // A 2dp bar under the header, shown only while pageLoading is true. It is the only loading
        // cue on the header while the overlay covers the content.
        if (isLoading) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = primaryColor(),
                trackColor = onBackgroundColor(),
                strokeCap = StrokeCap.Square,
                gapSize = 0.dp
            )
        }
    }
}
