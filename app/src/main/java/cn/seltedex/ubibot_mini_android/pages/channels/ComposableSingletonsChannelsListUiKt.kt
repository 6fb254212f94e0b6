/*
 * Supplies prebuilt composable lambdas for the channels list screen, a titled top bar and the
 * channel list.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.components.topbar.UbiAppTopBar

/**
 * Each lambda is built once here and shared by every use.
 */
object ComposableSingletonsChannelsListUiKt {

    /**
     * Looks up the title string during composition, so it follows the current resources and
     * locale.
     */
    internal val topBar: @Composable () -> Unit = {
        UbiAppTopBar(title = stringResource(R.string.channelsListUi_title_myChannels))
    }

    internal val channelsList: @Composable () -> Unit = {
        ChannelsListUi { }
    }
    
}
