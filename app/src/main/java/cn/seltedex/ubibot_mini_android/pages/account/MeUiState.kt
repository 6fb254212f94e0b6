/*
 * Carries the account screen's state: a single account that may be null.
 */
package cn.seltedex.ubibot_mini_android.pages.account

import cn.seltedex.ubibot_mini_android.domains.UbiAccount

data class MeUiState(val account: UbiAccount?)
