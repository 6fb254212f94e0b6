/*
 * Shows a pull-to-refresh screen for one channel: a centred avatar, a section with the channel's
 * id, name and firmware, and a section with one row per sensor field showing its formatted last
 * value. ChannelInfoUi takes the channel and sensor text from a ChannelInfoUiViewModel through
 * model.uiState(), while the avatar row uses the channel parameter directly. Pulling down runs the
 * caller's channelUpdatedAction. A changed channel from the caller produces a different model key
 * and so a model built from that channel. BuildAvatarRow is a private helper that only centres the
 * avatar.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.components.UbiChannelAvatar
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.pages.PageHelper

/**
 * The model is keyed by the channel's data, so a reloaded channel that changed gets a new model
 * built from it, while an unchanged one reuses the existing model.
 */
@Composable
fun ChannelInfoUi(modifier: Modifier = Modifier,
                  channel: UbiChannel,
                    model: ChannelInfoUiViewModel = viewModel<ChannelInfoUiViewModel>(
                        key = channel.toString(),
                        factory = object : ViewModelProvider.Factory {
                            // ViewModelProvider calls this only when its store holds no model
                            // under the key, so the channel captured here seeds just the first
                            // model for each distinct key.
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                @Suppress("UNCHECKED_CAST")
                                return ChannelInfoUiViewModel(channel) as T
                            }
                        }
                    ),
                  channelUpdatedAction: suspend () -> Unit
) {

    // The rows below read state.value, so the text they show comes from the model's current
    // channel and fields rather than from the channel parameter.
    val state = model.uiState()

    Scaffold { innerPaddings ->
        PageHelper.BuildPullRefreshBox(modifier.fillMaxSize().padding(innerPaddings),
            onRefresh = channelUpdatedAction) {

            // The column is given its own scroll state so a long list of sensor fields can scroll
            // inside the refresh box.
            Column(modifier= Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {

                BuildAvatarRow(channel)

                Spacer(Modifier.size(32.dp))

                PageHelper.BuildInfoListSection(caption = stringResource(R.string.channelInfoUi_label_channelInfo)) {
                    PageHelper.BuildInfoListRow(label = stringResource(R.string.channelInfoUi_label_channelId),
                        value = state.value.channel.channelId)
                        PageHelper.BuildInfoListDivider()
                    PageHelper.BuildInfoListRow(label = stringResource(R.string.channelInfoUi_label_channelName),
                        value = state.value.channel.name)
                        PageHelper.BuildInfoListDivider()
                    PageHelper.BuildInfoListRow(label = stringResource(R.string.channelInfoUi_label_firmware),
                        value = state.value.channel.firmware)
                }

                PageHelper.BuildInfoListSpacer()

                PageHelper.BuildInfoListSection(caption = stringResource(R.string.channelInfoUi_label_sensorsInfo)) {
                    // Every field gets a row followed by a divider, so unlike the channel section
                    // the last row also has one. An empty field list leaves only the caption.
                    for (i in 0..<state.value.fields.count()) {
                        val field = state.value.fields[i]
                        // A field with a null name gets an empty label rather than being skipped.
                        val fieldLabel = field.name ?: ""
                        val fieldValue = field.getLastValueFormatted()
                        PageHelper.BuildInfoListRow(label = fieldLabel, value = fieldValue)
                        PageHelper.BuildInfoListDivider()
                    }
                }

                PageHelper.BuildInfoListSpacer()
            }
        }
    }
}

@Composable
private fun BuildAvatarRow(channel: UbiChannel) {

    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // This spacer and the one after the box have equal weight, so they split the leftover
        // width evenly and centre the 72dp avatar. On a 360dp row each spacer gets 144dp.
        Spacer(
            modifier = Modifier
                .weight(1f)
        )

        Box(
            modifier = Modifier
                .size(72.dp)
        ) {
            UbiChannelAvatar(channel = channel)
        }

        Spacer(
            modifier = Modifier
                .weight(1f)
        )
    }
}
