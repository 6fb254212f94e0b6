/*
 * Builds the login screen in Compose. LoginUi reads the view model's uiState and the server held
 * by UbiConstantService, and asks the view model once to determine the server. It passes those
 * values, with callbacks, to the stateless LoginBox, which lays out the logo, the username and
 * password fields, the login button, three links and the region label. Text edits go back through
 * updateUsername and updatePassword, and the new state redraws the fields. The register, privacy
 * and forgot sheets and the region change run as coroutines on the IO dispatcher from a scope tied
 * to this composition.
 */
package cn.seltedex.ubibot_mini_android.pages.login

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme
import cn.seltedex.ubibot_mini_android.ui.theme.ubiRoundedBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reading uiState.value and server.value inside the composable body means a new username, password
 * or server makes the screen recompose. LaunchedEffect keyed on Unit runs determineServer only
 * when LoginUi first enters composition, not on every recomposition.
 */
@Composable fun LoginUi(
    modifier: Modifier  = Modifier,
    context: Context  = LocalContext.current,
    loginUiViewModel: LoginUiViewModel = viewModel(),
    onNavigate: (String) -> Unit
){
    // current context of the composition
    val context = LocalContext.current

    // coroutineScope for coroutine
    val coroutineScope = rememberCoroutineScope()

    // uiState
    val uiState = loginUiViewModel.uiState()

    // observe UbiConstantService.server
    val server = UbiConstantService.server

    // LaunchedEffect
    LaunchedEffect(Unit) {
        // determine server
        loginUiViewModel.determineServer()
    }

    // BACK button handler (disabled)
    BackHandler(enabled = false) {}

    // content
    Box(
        modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first in the Box, so it sits behind the form; FillBounds stretches the image to
        // the screen without keeping its aspect ratio.
        Image(
            painter = painterResource(R.drawable.login_background_portrait) ,
            contentDescription = null,
            modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // Arrangement.Center centres LoginBox and the trailing Spacer as one group, so the box
        // sits above the true centre by half the spacer height. For example, a 10dp gap gives a
        // 40dp spacer and lifts the box by 20dp.
        Column(
            modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // LoginBox keeps no state of its own, so fields change only when these callbacks
            // update the view model and uiState comes back with the new text.
            LoginBox(
                server       = server.value,
                username     = uiState.value.username,
                onUsernameChanged = { name -> loginUiViewModel.updateUsername(name) },
                password     = uiState.value.password,
                onPasswordChanged = { pass -> loginUiViewModel.updatePassword(pass) },
                onClickLogin = {
                    loginUiViewModel.login()
                },
                onClickRegister = { coroutineScope.launch(Dispatchers.IO) {
                    // Launched from rememberCoroutineScope, so the coroutine is cancelled if
                    // LoginUi leaves the composition.
                    LoginUiRegisterSheet().show()
                } },
                onClickPrivacy  = { coroutineScope.launch(Dispatchers.IO) {
                    // Same IO launch pattern as the register sheet.
                    LoginUiPrivacySheet().show()
                } },
                onClickForgot   = { coroutineScope.launch(Dispatchers.IO) {
                    // Same IO launch pattern as the register sheet.
                    LoginUiForgotSheet().show()
                } },
                onClickChangeRegion = { coroutineScope.launch(Dispatchers.IO) {
                    // Receives the composition's LocalContext value and runs on Dispatchers.IO
                    // rather than the main thread.
                    loginUiViewModel.changeRegion(context)
                } }
            )
            Spacer(modifier.height(UbiAppStyle.styleSheet.ubiVerticalGap * 4))
        }
    }
}

/**
 * The same modifier parameter is the base for the outer column, the card box, the inner column and
 * the rows, so anything a caller passes is applied at each of those levels.
 */
@Composable fun LoginBox(
    modifier: Modifier = Modifier,
    server: UbiServer?,
    username: String,
    onUsernameChanged: (String) -> Unit,
    password: String,
    onPasswordChanged: (String) -> Unit,
    onClickLogin: () -> Unit,
    onClickRegister: () -> Unit,
    onClickPrivacy: () -> Unit,
    onClickForgot: () -> Unit,
    onClickChangeRegion: () -> Unit
){
    Column(
        modifier.fillMaxWidth().padding(vertical = UbiAppStyle.styleSheet.ubiVerticalGap),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            Logo()
        }
        // Half the standard vertical gap separates the logo from the card.
        Spacer(modifier.height(UbiAppStyle.styleSheet.ubiVerticalGap / 2))
        // The order of modifiers matters here. Padding comes first, so the border is inset from
        // the screen edges. Clip comes before background, so the 50%-alpha fill follows the
        // rounded shape instead of showing square corners.
        Box(
            modifier = modifier
                .padding(
                    horizontal = UbiAppStyle.styleSheet.ubiHorizontalGap,
                    vertical = UbiAppStyle.styleSheet.ubiVerticalGap
                )
                .border(
                    border = BorderStroke(
                        width = 1.dp,
                        color = MaterialTheme.colors.background
                    ),
                    shape = MaterialTheme.shapes.ubiRoundedBox
                )
                .clip(
                    shape = MaterialTheme.shapes.ubiRoundedBox
                )
                .background(MaterialTheme.colors.background.copy(alpha = 0.5f))
        ) {
            // spacedBy places one ubiVerticalGap between each pair of children, in addition to the
            // column's own vertical padding.
            Column(
                modifier = modifier.padding(
                    vertical = UbiAppStyle.styleSheet.ubiVerticalGap
                ),
                verticalArrangement = Arrangement.spacedBy(UbiAppStyle.styleSheet.ubiVerticalGap),
                horizontalAlignment = Alignment.Start
            ){
                RowUsername(
                    username = username,
                    onUsernameChanged = onUsernameChanged
                )
                RowPassword(
                    password = password,
                    onPasswordChanged = onPasswordChanged
                )
                // The button fills the row width minus 20dp on each side.
                Row (
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ){
                    // The test tag lets UI tests find the button; a tap only calls onClickLogin,
                    // and any validation or result handling happens in the view model.
                    Button(
                        modifier = Modifier
                            .testTag(UbiTags.LoginUi_btn_login)
                            .padding(vertical = 8.dp, horizontal = 0.dp)
                            .fillMaxWidth()
                        ,
                        shape = RoundedCornerShape(18.dp),
                        onClick = onClickLogin,
                    ) {
                        Text(text = stringResource(R.string.login_btn_login))
                    }
                }
                // The two weight(1f) spacers share all leftover width equally, which pins register
                // to the left, privacy to the centre and forgot to the right. Because the weights
                // use up the space, Arrangement.Center has no visible effect.
                Row (
                    modifier = modifier
                        .padding(horizontal = 28.dp)
                        .fillMaxWidth()
                    ,
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ){
                    // Only the text's own bounds respond to taps, not the space around it.
                    Text(
                        text = stringResource(R.string.login_btn_register),
                        modifier = Modifier.clickable(onClick = onClickRegister)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.login_btn_privacy),
                        modifier = Modifier.clickable(onClick = onClickPrivacy)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.login_btn_forgot),
                        modifier = Modifier.clickable(onClick = onClickForgot)
                    )
                }
                // Fixed 8dp gap between the link row and the region row.
                Spacer(Modifier.size(8.dp))
                Row(
                    modifier = modifier
                        .padding(horizontal = 28.dp)
                        .fillMaxWidth()
                    ,
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.login_label_region)
                    )
                    Spacer(Modifier.size(8.dp))
                    // When server is null the label shows the literal "N/A", and tapping it still
                    // calls onClickChangeRegion.
                    val text = server?.endPointLabel ?: "N/A"
                    // plus merges the two styles, so 16sp replaces only the font size of
                    // textStyle_Clickable and keeps its other attributes.
                    val style = UbiAppStyle.styleSheet.textStyle_Clickable.plus(
                        TextStyle(
                            fontSize = 16.sp
                        )
                    )
                    Text(
                        text = text,
                        modifier = Modifier.clickable(onClick = onClickChangeRegion),
                        style = style
                    )
                }
            }
        }
    }
}

/**
 * A controlled single-line field: it always shows the username parameter and sends each edit to
 * onUsernameChanged without changing anything itself.
 */
@Composable
fun RowUsername(
    modifier: Modifier = Modifier,
    username: String,
    onUsernameChanged: (String) -> Unit
){
    Row(
        verticalAlignment = Alignment.Top
    ) {
        OutlinedTextField(
            modifier = modifier
                .testTag(UbiTags.LoginUi_username)
                .fillMaxWidth()
                .padding(
                    horizontal = UbiAppStyle.styleSheet.ubiHorizontalGap,
                    vertical = 0.dp
                ),
            value = username,
            label = { Text(text = stringResource(R.string.login_placeholder_username)) },
            leadingIcon = {},
            singleLine = true,
            onValueChange = onUsernameChanged
        )
    }
}

/**
 * PasswordVisualTransformation masks the characters on screen only; onPasswordChanged still
 * receives the plain text that was typed.
 */
@Composable
fun RowPassword(
    modifier: Modifier = Modifier,
    password: String,
    onPasswordChanged: (String) -> Unit
){
    Row(
        verticalAlignment = Alignment.Top
    ) {
        OutlinedTextField(
            modifier = modifier
                .testTag(UbiTags.LoginUi_password)
                .fillMaxWidth()
                .padding(
                    horizontal = UbiAppStyle.styleSheet.ubiHorizontalGap,
                    vertical = 0.dp
                ),
            value = password,
            label = { Text(text = stringResource(R.string.login_placeholder_password)) },
            leadingIcon = {},
            singleLine = true,
            onValueChange = onPasswordChanged,
            visualTransformation = PasswordVisualTransformation()
        )
    }
}

// logo
@Composable fun Logo(
    modifier: Modifier = Modifier
){
    // The width is fixed at 120dp, and Fit keeps the image's aspect ratio, so the height follows
    // from the drawable's proportions.
    Image(
        modifier = modifier.width(120.dp),
        painter = painterResource(R.drawable.logo_portrait),
        contentDescription = null,
        contentScale = ContentScale.Fit
    )
}

@Preview
@Composable
fun LoginUiPreview() {
    UbiBotConnectTheme {

    }
}
