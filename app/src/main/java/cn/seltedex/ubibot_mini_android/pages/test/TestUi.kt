/*
 * Shows a test screen of three buttons and a text row inside a Scaffold. Two buttons pass route
 * strings to the caller's onNavigate callback, so the caller performs the navigation, and the
 * third asks the view model to log out.
 */
package cn.seltedex.ubibot_mini_android.pages.test

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavRoute

@Composable
fun TestUi(
    context: Context = LocalContext.current,
    modifier: Modifier = Modifier,
    model: TestUiViewModel = viewModel(),
    onNavigate: (String) -> Unit,
) {
    val uiState by model.uiState.collectAsState()
    // The caller's modifier goes to the inner Column along with the Scaffold's padding, not to the
    // Scaffold itself.
    Scaffold(
        modifier = Modifier,
    ) { innerPadding ->
        Column(modifier = modifier.padding(innerPadding)) {
            Row {
                // Builds the channel info route for the fixed id "20262" through
                // UbiNavRoute.channelInfo.url.
                Button(onClick = {
                    onNavigate(UbiNavRoute.channelInfo.url("20262"))
                }, content = ComposableSingletonsTestUi.channelInfoButtonLabel)
            }
            Row {
                Button(onClick = {
                    onNavigate(UbiNavRoute.authed.route)
                }, content = ComposableSingletonsTestUi.authedPageButtonLabel)
            }
            Row {
                // Only calls the model; this screen starts no navigation after logout.
                Button(onClick = {
                    model.logout()
                }, content = ComposableSingletonsTestUi.signOutButtonLabel)
            }
            // The row is fixed at 200dp, whatever the text's size.
            Row(modifier = Modifier.height(200.dp)) {
                Text(text = "no more UbiAppWidgetPreview()")
            }
        }
    }
}
