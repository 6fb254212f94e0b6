/*
 * Renders a Compose screen for configuring a home-screen app widget. While the view model reports
 * loading it shows only a loading label; otherwise it shows a title, a read-only channel picker,
 * an error line and an add button. The chosen channel lives in the view model as expectChannelId.
 * The dropdown sets it through updateExpectChannelId, and it is read back both to label the text
 * field and to pass to onSubmit. Picking a channel clears any shown error, and a failed submit,
 * including one with no channel chosen, is reported to the model through showError instead of
 * propagating.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle

/**
 * Widget Configure UI.
 * @param appWidgetId Current Widget Id.
 * @param onSubmit On Submit handler.
 * @param modifier Layout modifier.
 * @param model UI View Model.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UbiAppWidgetConfigureUi(
    context: Context,
    modifier: Modifier = Modifier,
    appWidgetId: Int,
    onSubmit: (channelId: String) -> Unit,
    model: UbiAppWidgetConfigureUiViewModel = viewModel(),
) {
    // Collect the current UI state from the view model
    val uiState by model.uiState.collectAsState()

    // State to handle the dropdown expansion for channel selection
    var channelsExpanded by remember {
        // Menu open state is held locally with remember rather than in the view model, so it
        // survives recomposition but starts collapsed whenever this composable re-enters
        // composition.
        mutableStateOf(false)
    }

    // Loading indicator displayed when data is still being loaded
    AnimatedVisibility(visible = model.loading) {
        // This block and the next one test model.loading with opposite conditions, so flipping
        // that flag animates from the loading label to the form.
        Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(text = stringResource(R.string.widgetConfigureUi_label_loading))
        }
    }

    // Main content layout, displayed when not loading
    AnimatedVisibility(visible = !model.loading) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = stringResource(R.string.widgetConfigureUi_title),
                    style = UbiAppStyle.styleSheet.textStyle_WidgetConfigureTitle)
            }

            // Spacer of the horizontal gap defined in the style sheet
            Spacer(modifier = modifier.size(UbiAppStyle.styleSheet.ubiHorizontalGap))

            // Dropdown menu for selecting a channel
            ExposedDropdownMenuBox(
                expanded = channelsExpanded,
                onExpandedChange = { channelsExpanded = it },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Looks up the selected channel by id. When expectChannelId is null or matches no
                // channel in the list, channel is null and the empty label is shown instead; with
                // duplicate ids the first match wins.
                val channel = model.channels.firstOrNull { it.channelId == model.expectChannelId }
                val channelName = channel?.name
                    ?: stringResource(R.string.widgetConfigureUi_label_empty)

                // TextField showing the currently selected channel name
                TextField(value = channelName,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    label = { Text(text = "Channel") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = channelsExpanded) },
                    colors = ExposedDropdownMenuDefaults.textFieldColors())
                // Dropdown menu that appears when the channels are expanded
                ExposedDropdownMenu(expanded = channelsExpanded,
                    onDismissRequest = { channelsExpanded = false }) {
                    for (channel in model.channels) {
                        // Unnamed channels fall back to their id in angle brackets, so a channel
                        // with id 42 and a null name is listed as <42>.
                        val displayChannelId = channel.channelId
                        val displayChannelName = channel.name
                            ?: "<$displayChannelId>"

                        // The click first stores the choice in the model, then clears any earlier
                        // error such as the missing-channel one, then collapses the menu.
                        DropdownMenuItem(onClick = {
                            // Update the selected channel when clicked
                            model.updateExpectChannelId(expectChannelId = displayChannelId)
                            model.hideError()
                            channelsExpanded = false
                        }, modifier = modifier) {
                            Text(text = displayChannelName)
                        }
                    }
                }
            }

            // Error handling display
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Nothing is drawn while errorMessage is null; otherwise its toString text is
                // shown in the theme's error colour.
                model.errorMessage?.also {
                    Text(text = it.toString(), color = MaterialTheme.colors.error)
                }

                Spacer(modifier = modifier.size(UbiAppStyle.styleSheet.ubiHorizontalGap))

                // Submit button
                Button(
                    onClick = {
                        try {
                            // With no channel chosen, expectChannelId is null and Kotlin's error()
                            // throws an IllegalStateException whose message is the UbiError's
                            // string form. With a channel, its id goes to onSubmit, and anything
                            // onSubmit throws lands in the same catch.
                            onSubmit(model.expectChannelId ?: error(UbiError(UbiError.Type.InvalidParams)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The exception is handed to the model, and the error line above reads
                            // model.errorMessage to display it.
                            model.showError(e)
                        }
                    },
                ) {
                    Text(text = stringResource(R.string.widgetConfigureUi_btn_addWidget))
                }
            }
        }
    }
}
