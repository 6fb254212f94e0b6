/*
 * Builds the body of a selection sheet as a lambda over LazyListScope, which a lazy list owned by
 * the caller runs. Each option becomes one full-width row labelled by onDisplayLabel. Padding
 * comes after clickable in the modifier chain, so the 16 dp padding lies inside the tap area and
 * the whole row responds.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One clickable row per option; a click selects the option, then closes the sheet.
 */
internal fun <T> selectListContent(
    options: List<T>,
    close: () -> Unit,
    onSelectItem: (T) -> Unit,
    onDisplayLabel: @Composable (T) -> String
): LazyListScope.() -> Unit = {
    items(options) { option ->
        Text(
            text = onDisplayLabel(option),
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The handler receives the option object itself, not its label or position.
                    onSelectItem(option)
                    close()
                }
                .padding(16.dp)
        )
    }
}
