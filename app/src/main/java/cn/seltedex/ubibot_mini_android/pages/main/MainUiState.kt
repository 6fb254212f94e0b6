/*
 * Holds the main screen's state for four overlay kinds: alert, confirm, loading and bottom sheet.
 * Each is a showing flag paired with a nullable request.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import cn.seltedex.ubibot_mini_android.base.UbiAlert
import cn.seltedex.ubibot_mini_android.base.UbiBottomSheet
import cn.seltedex.ubibot_mini_android.base.UbiConfirm
import cn.seltedex.ubibot_mini_android.base.UbiLoading

/**
 * The defaults mean nothing is showing and there is no request; all fields are val, so a change
 * needs a new instance, such as one made with copy.
 */
data class MainUiState(
    val alertShowing: Boolean = false,
    val alertRequest: UbiAlert? = null,

    val confirmShowing: Boolean = false,
    val confirmRequest: UbiConfirm? = null,

    val loadingShowing: Boolean = false,
    val loadingRequest: UbiLoading? = null,

    val bottomSheetShowing: Boolean = false,
    val bottomSheetRequest: UbiBottomSheet? = null
)
