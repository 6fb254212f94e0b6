/*
 * Renders the detail screen for one channel. A view model is obtained for the "id" found in the
 * navigation arguments, and the screen shows a loading placeholder until that model's state holds
 * a channel. Once a channel is present, the top bar shows its label and a row of pill-shaped tabs
 * switches between the info and charts content. Both content views get the model's loadDataSync as
 * their update callback, so reloaded data comes back through the observed state. The selected tab
 * lives in local composition state, not in the view model.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.view

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiLoadingPlaceHolder
import cn.seltedex.ubibot_mini_android.components.topbar.UbiAppTopBar
import cn.seltedex.ubibot_mini_android.pages.PageHelper
import cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts.ChannelChartsUi
import cn.seltedex.ubibot_mini_android.pages.channels.tabs.info.ChannelInfoUi
import cn.seltedex.ubibot_mini_android.services.localActivityService
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle

/**
 * The "id" string serves both as the view model key and as the constructor argument, so each
 * distinct channel id gets its own model instance in the owning store, while returning to the same
 * id reuses the existing one. When arguments is null, both the key and the channel id are null.
 */
@Composable
fun ChannelViewUi(
    arguments: Bundle?,
    onNavigate: (route: String) -> Unit,
    onNavigateBack: () -> Unit,
    model: ChannelViewUiViewModel = viewModel(
        key = arguments?.getString("id"),
        factory = object : ViewModelProvider.Factory {
            // Builds a ChannelViewUiViewModel whatever modelClass is asked for. The cast holds
            // because viewModel is called with this parameter's declared type.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The id is read again at creation time. create runs only when the store has no
                // model for this key yet, so later argument changes under the same key do not
                // rebuild the model.
                val channelId = arguments?.getString("id")
                return ChannelViewUiViewModel(channelId) as T
            }
        },
    ),
) {
    //************************************************************************************************
    //** Variables
    //************************************************************************************************

    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    val localActivity = localActivityService.current

    // Delegating with by reads the State value, so this composable recomposes whenever the model
    // publishes a new state.
    val modelState by model.uiState()
    // A null channel means data is not available yet. It selects the placeholder branch below and
    // makes the top bar title an empty string.
    val channel = modelState.channel

    //************************************************************************************************
    //** Builder
    //************************************************************************************************

    // build
    Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                UbiAppTopBar(
                        title = channel?.displayLabel ?: "",
                        onNavigateBack = onNavigateBack,
                )
            },
    ) { innerPaddings ->
        Column(modifier = Modifier.padding(innerPaddings)) {
            // is data loaded
            if (channel != null) {
                // tabs
                var currentTab by remember { mutableStateOf(0) }
                // List position is the tab index that the when block below matches, with 0 for
                // info and 1 for charts. currentTab is remembered inside this loaded branch, so it
                // starts again at 0 if channel turns null and later becomes non-null.
                val tabs = listOf(
                    ChannelViewUiTabDefinition(R.string.channelViewUi_label_info, R.drawable.ic_list_24),
                    ChannelViewUiTabDefinition(R.string.channelViewUi_label_charts, R.drawable.ic_show_chart_24),
                )

                // build
                TabRow(
                    selectedTabIndex = currentTab,
                    modifier = Modifier.padding(vertical = 4.dp),
                    backgroundColor = Color.Transparent,
                    indicator = {},
                    divider = {},
                    tabs = {
                        Row(
                            modifier = Modifier
                                .horizontalScroll(rememberScrollState())
                                .fillMaxWidth()
                        ) {
                            // The loop iterates by index so that each tab's selection check and
                            // click handler compare against currentTab directly.
                            for (index in tabs.indices) {
                                val tab = tabs[index]
                                val selected = currentTab == index
                                val shape = RoundedCornerShape(8.dp)
                                // The selected tab is filled with the primary colour and drawn
                                // with white content. Unselected tabs stay transparent and use the
                                // content colour matching the theme background.
                                val tabBackgroundColor =
                                    if (selected) MaterialTheme.colors.primary else Color.Transparent
                                val foregroundColor =
                                    if (selected) Color.White else MaterialTheme.colors.contentColorFor(
                                        MaterialTheme.colors.background
                                    )
                                // Modifier order matters here. The outer 4dp padding comes before
                                // clickable, so that margin does not react to taps. Background and
                                // border are applied after it, and the 16dp by 8dp inner padding
                                // keeps the icon and text inside the rounded border.
                                Box(
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp, vertical = 4.dp)
                                        .clickable { -> currentTab = index }
                                        .background(tabBackgroundColor, shape)
                                        .border(
                                            BorderStroke(1.dp, UbiAppStyle.styleSheet.primaryBorderColor),
                                            shape
                                        )
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                ) {
                                    Row {
                                        Icon(
                                            painter = painterResource(tab.icon),
                                            contentDescription = stringResource(tab.label),
                                            tint = foregroundColor
                                        )
                                        // Puts a 6dp gap between the icon and the label. The same
                                        // label string also serves as the icon's content
                                        // description.
                                        Spacer(modifier = Modifier.size(6.dp))
                                        Text(
                                            stringResource(tab.label),
                                            style = TextStyle(fontSize = 18.sp),
                                            color = foregroundColor,
                                        )
                                    }
                                }
                            }
                        }
                    },
                )

                // tab content
                when (currentTab) {
                    // Passing loadDataSync as a function reference lets the child ask for a reload
                    // after it changes the channel. The refreshed channel then arrives here
                    // through modelState.
                    0 -> ChannelInfoUi(
                            channel = channel,
                            channelUpdatedAction = model::loadDataSync,
                    )
                    1 -> ChannelChartsUi(
                            channel = channel,
                            channelUpdatedAction = model::loadDataSync,
                    )
                    2, 3, 4 -> PageHelper.BuildEmptyView()
                    else -> {}
                }
            } else {
                // Shown for as long as the model state holds no channel.
                UbiLoadingPlaceHolder()
            }
        }
    }
}
