/*
 * A material3 modal bottom sheet with a header slot above a content slot, shown only while
 * showSheet is true. A dismiss request (a tap outside, a swipe down) calls onDismiss, and a back
 * press calls onBack through a back handler, for properties that turn the sheet's own back
 * dismissal off.
 */
package com.vellazo.core.designsystem.component.bottom_sheet

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import com.vellazo.core.designsystem.theme.backgroundColor

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SlottedBottomSheetModal(
    showSheet: Boolean,
    onDismiss: () -> Unit,
    onBack: () -> Unit,
    sheetState: SheetState,
    properties: ModalBottomSheetProperties,
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!showSheet) return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = backgroundColor(),
        properties = properties,
    ) {
        BackHandler(onBack = onBack)
        header()
        content()
    }
}
