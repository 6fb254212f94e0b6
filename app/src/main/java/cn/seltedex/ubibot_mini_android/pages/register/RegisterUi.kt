/*
 * Shows a minimal register screen with a title and one button that asks the caller to navigate
 * back to the login route.
 */
package cn.seltedex.ubibot_mini_android.pages.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavRoute

/**
 * Navigation is handed to onNavigate rather than held here; the button passes it the route string
 * of UbiNavRoute.login.
 */
@Composable
fun RegisterUi(
    onNavigate: (String) -> Unit,
){
    // Fills the screen and stacks the title above the button from the top-left corner.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Register page")
        Button(
            onClick = {
                onNavigate(UbiNavRoute.login.route)
            }
        ){
           Text("Back to login")
        }
    }
}
