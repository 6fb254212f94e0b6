/*
 * Renders the signed-in account's profile page: a scaffold holding a pull-to-refresh box that
 * shows either the account or a loading placeholder while no account is present. MeUi reads the
 * account from the view model's uiState flow, so each value the model emits recomposes the page,
 * and pulling to refresh calls the model's loadDataSync. The account goes to BuildAvatarRow for
 * the avatar and last-login text, and to BuildInfoList for the info sections. The info rows send
 * privacy, delete-account and sign-out taps back to the same model instance.
 */
package cn.seltedex.ubibot_mini_android.pages.account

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
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.components.account.UbiAccountAvatar
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiLoadingPlaceHolder
import cn.seltedex.ubibot_mini_android.domains.UbiAccount
import cn.seltedex.ubibot_mini_android.pages.PageHelper
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

@Composable
fun MeUi(
    modifier: Modifier = Modifier,
    model: MeUiViewModel = viewModel()
) {
    // The scaffold state is remembered so it survives recomposition; here it is only handed to
    // Scaffold.
    val state = rememberScaffoldState()
    // collectAsState subscribes to the model's flow, and reading .value below makes this body
    // recompose on each new state.
    val uiState = model.uiState.collectAsState()

    // for preview
    val account = if (LocalInspectionMode.current) {
        UbiAccount.MockOne()
    } else {
        // Outside inspection mode this is null until the model holds an account, which selects the
        // placeholder branch below.
        uiState.value.account
    }

    // The test tag lets UI tests locate this page through UbiTags.MeUi.
    Scaffold(
        modifier = modifier.testTag(UbiTags.MeUi),
        scaffoldState = state,
    ) { innerPaddings ->

        PageHelper.BuildPullRefreshBox(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPaddings),
            onRefresh = model::loadDataSync
        ) {
            // also returns the non-null account, so the elvis branch runs only when account is
            // null and shows the loading placeholder.
            account?.also { account ->
                Column(
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BuildAvatarRow(account)
                    Spacer(Modifier.size(32.dp))
                    BuildInfoList(account, model)
                }
            } ?: run {
                UbiLoadingPlaceHolder()
            }
        }
    }
}

/**
 * Builds four sections separated by BuildInfoListSpacer: version, contact details with a privacy
 * link, delete account, and sign out. Rows given a value only display text, while rows given
 * onNavigate forward the tap to the model.
 */
@Composable
private fun BuildInfoList(account: UbiAccount, model: MeUiViewModel) {

    // P0. --------version section-------
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PageHelper.BuildInfoListSection {
            ComposableSingletonsMeUiKt.versionRow()
        }

        PageHelper.BuildInfoListSpacer()

        // P1. ------------spec--------
        PageHelper.BuildInfoListSection {
            // Email and mobile are displayed as-is from the account, with a divider between each
            // row in the section.
            PageHelper.BuildInfoListRow(
                label = stringResource(R.string.meUi_label_email),
                value = account.email
            )
            PageHelper.BuildInfoListDivider()
            PageHelper.BuildInfoListRow(
                label = stringResource(R.string.meUi_label_mobile),
                value = account.mobile
            )

            PageHelper.BuildInfoListDivider()

            // action trigger
            PageHelper.BuildInfoListRow(
                label = stringResource(R.string.meUi_btn_privacy),
                onNavigate = { model.onClickPrivacy() },
            )
        }

        PageHelper.BuildInfoListSpacer()

        // P2. -----------delete account-----------
        PageHelper.BuildInfoListSection {
            PageHelper.BuildInfoListRow(
                label = stringResource(R.string.meUi_btn_deleteAccount),
                labelStyle = LocalTextStyle.current.plus(TextStyle(color = MaterialTheme.colors.error)),
                onNavigate = { model.onClickDeleteAccount() }
            )
        }

        PageHelper.BuildInfoListSpacer()

        // P3. -----------sign out-----------
        PageHelper.BuildInfoListSection {
            // The tap calls model.signout() directly, and whatever follows signing out is decided
            // by the model.
            PageHelper.BuildInfoListRow(
                label = stringResource(R.string.meUi_btn_signOut),
                onNavigate = { model.signout() }
            )
        }
    }
}

/**
 * Places the avatar in a fixed 72dp box, with the display label and last-login line in a column
 * 16dp to its right.
 */
@Composable
private fun BuildAvatarRow(account: UbiAccount) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(72.dp),
            contentAlignment = Alignment.TopStart
        ) {
            UbiAccountAvatar(account = account)
        }

        // A null lastLoginTime yields "N/A"; otherwise the shared dateFormatYMD formatter produces
        // the text that fills the argument of meUi_label_lastLogin.
        val lastLoginTimeString = account.lastLoginTime?.run {
            UbiConstantService.dateFormatYMD.format(this)
        } ?: "N/A"

        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = account.displayLabel)
            Text(
                text = stringResource(
                    R.string.meUi_label_lastLogin,
                    lastLoginTimeString
                )
            )
        }
    }
}

@Composable
@Preview
fun MeUiPreview() {
    // Under preview, LocalInspectionMode is true, so MeUi renders the mock account instead of
    // waiting for uiState; the default viewModel() argument is still evaluated.
    UbiBotConnectTheme {
        MeUi()
    }
}
