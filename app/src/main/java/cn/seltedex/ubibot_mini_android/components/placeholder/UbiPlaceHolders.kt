/*
 * Provides two full-screen placeholders that each center a single child: a spinner while content
 * loads, and a text for when there is nothing to show.
 */
package cn.seltedex.ubibot_mini_android.components.placeholder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * MainActivity shows this until its terms check sets ready.
 */
@Composable
fun UbiLoadingPlaceHolder() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun UbiEmptyDataPlaceHolder() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The label is fixed English, not a string resource, so it does not follow the locale.
        Text(text = "No data")
    }
}
