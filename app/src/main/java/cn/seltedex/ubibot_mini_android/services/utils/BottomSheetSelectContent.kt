/*
 * Wraps a list of options and two callbacks into a callable composable for a bottom sheet.
 * Invoking it with a close action lays out a full-width box, at most 400 dp tall, on the theme
 * background. The box holds a lazy list whose items come from selectListContent.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * onDisplayLabel is composable, so labels are computed during composition.
 */
class BottomSheetSelectContent<T>(
    private val options: List<T>,
    private val onSelectItem: (T) -> Unit,
    private val onDisplayLabel: @Composable (T) -> String
) {

    @Composable
    operator fun invoke(close: () -> Unit) {
        Box(
            // The sheet's content scrolls already: a bounded height keeps the lazy list measurable in it.
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 400.dp)
                .background(color = MaterialTheme.colors.background),
            contentAlignment = Alignment.TopStart
        ) {
            // fillMaxSize takes the box's bounded height, so the list scrolls inside at most 400
            // dp and passes close and both callbacks on to selectListContent.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = selectListContent<T>(options, close, onSelectItem, onDisplayLabel)
            )
        }
    }
}
