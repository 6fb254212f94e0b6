/*
 * Draws one row of a channel list: an avatar, a tappable header with the channel's label and
 * serial, and a wrapping grid of field chips. The row's view model supplies the field list as
 * observable state, and the row redraws whenever that state changes. A null list shows a loading
 * label, an empty list shows a no-fields label, and any other list shows one chip per field.
 * Tapping the header hands the channel to the caller's navigation callback. Tapping a chip shows a
 * snackbar with that field's name and latest value.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.components.UbiChannelAvatar
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.domains.UbiChannelField
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Takes its data from the view model's state and sends taps to the callback the caller passes in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChannelsListRowUi(
    modifier: Modifier = Modifier,
    channel: UbiChannel,
    onNavigateChannel: (channel: UbiChannel) -> Unit,
    model : ChannelsListRowUiViewModel = viewModel(
        key = channel.toString(),
        factory = object : ViewModelProvider.Factory {
            // Keyed by the channel's data so every row, and a reloaded channel that changed, gets its
            // own view model from the shared store. Without the key, all rows would reuse the first
            // model created and show one channel's fields.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory builds this one class whatever class is asked for. The unchecked
                // cast holds because the viewModel call above asks for ChannelsListRowUiViewModel.
                return ChannelsListRowUiViewModel(channel) as T
            }
        }
    ),
) {
    // Reading the state flow through collectAsState redraws the row each time the model sends new
    // state, for example when the fields finish loading.
    val uiState by model.uiState.collectAsState()
    val fields = uiState.fields
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .defaultMinSize(minHeight = 120.dp)
            .padding(6.dp)
            .fillMaxWidth(),
    ) {
        // The fixed 56 dp box keeps every avatar the same size, so the text columns line up from
        // row to row.
        Box(Modifier.size(56.dp)) {
            UbiChannelAvatar(channel=channel)
        }
        Spacer(Modifier.size(6.dp))

        // Weight with fill set to true gives this column all the width left after the avatar box
        // and the spacer.
        Column(Modifier.weight(1f, true)) {
            // Only this header row is clickable. Taps on field chips below show their own snackbar
            // and do not navigate.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onNavigateChannel.invoke(channel) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()) {
                    // Long labels are cut to one line with an ellipsis, so every header keeps the
                    // same height.
                    Text(
                        text = channel.displayLabel,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 20.dp),
                        style = MaterialTheme.typography.caption +
                                UbiAppStyle.styleSheet.textStyle_UbiChannelListRow_Title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = "${channel.fullSerial}",
                        style = MaterialTheme.typography.caption
                                +
                                UbiAppStyle.styleSheet.textStyle_UbiChannelListRow_Subtitle,
                        maxLines = 1,
                    )
                }
                // The chevron is decorative. A null content description makes screen readers skip
                // it.
                Icon(
                    painterResource(R.drawable.ic_chevron_right_24),
                    contentDescription = null,
                    tint = contentColorFor(MaterialTheme.colors.background)
                )
            }
            FlowRow(
                horizontalArrangement = Arrangement.Start
            ) {
                // null fields mean they are still being loaded
                fields?.let {
                    // An empty list is told apart from null, so a channel with no fields does not
                    // look as if it is still loading.
                    if (it.isEmpty()){
                        Text(stringResource(R.string.channelsListRowUi_label_noFields))
                    }
                    else{
                        // Each chip takes 33% of the row's maximum width, so up to three fit on a
                        // line. For example, five fields wrap into a line of three and a line of
                        // two.
                        it.forEach { field ->
                            UbiChannelFieldUi(field = field, modifier = Modifier.fillMaxWidth(.33f))
                        }
                    }
                } ?: Text(stringResource(R.string.channelsListRowUi_label_loadingFields))
            }
        }
    }
}

/**
 * Shows one field as an icon and its formatted latest value. Tapping the chip shows the name and
 * value in a snackbar.
 */
@Composable
fun UbiChannelFieldUi(
    field: UbiChannelField,
    modifier: Modifier = Modifier
) {
    // This scope belongs to the composition, so a running snackbar call is cancelled when the chip
    // leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable {
                // The message is the name, a colon and the value. A field named Temperature with
                // the value 21.5 would show "Temperature: 21.5".
                coroutineScope.launch(Dispatchers.IO) {
                    UbiDialog.showSnackbar(
                        "${field.name}: ${field.getLastValueFormatted()}"
                    )
                }
            }
            .padding(4.dp)
    ) {
        Box(Modifier.size(18.dp)) {
            // The field's name serves as the icon's accessibility description.
            Image(
                painter = painterResource(field.iconImage),
                contentDescription = "${field.name}",
                modifier = Modifier.fillMaxSize()
            )
        }
        // The value takes the space left after the 18 dp icon and is cut with an ellipsis, so each
        // chip stays within its third of the row.
        Text(
            text = field.getLastValueFormatted(),
            modifier = Modifier
                .padding(start = 6.dp)
                .weight(1f, true),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.body1 +
                    TextStyle(
                        fontSize = 16.sp
                    ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
