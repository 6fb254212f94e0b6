/*
 * Shows UbiSystemLineChartView in an Android Studio preview, filling the canvas and fed with mock
 * channel feeds parsed from fixed JSON.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Fixed 1000x200 dp canvas; showBackground is off, so the Surface below supplies the background
 * colour.
 */
@Preview(showBackground = false, widthDp = 1000, heightDp = 200)
@Composable
fun UbiSystemLineChartViewPreview() {
    Surface(
        color = MaterialTheme.colors.background,
        elevation = 0.dp
    ) {
        // MockOne builds its data on every recomposition, and it sets the request window to the
        // calendar day of the mock start.
        UbiSystemLineChartView(
            modifier = Modifier.fillMaxSize(),
            channelFeeds = UbiChannelFeeds.MockOne()
        )
    }
}
