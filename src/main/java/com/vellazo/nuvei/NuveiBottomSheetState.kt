/*
 * Sealed states for a bottom sheet: hidden, loading, or loaded with a URL.
 */
package com.vellazo.nuvei

sealed interface NuveiBottomSheetState {
    data object Hidden : NuveiBottomSheetState
    data object Loading : NuveiBottomSheetState
    data class Loaded(val url: String) : NuveiBottomSheetState
}
