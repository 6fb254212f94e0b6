/*
 * Lays out the terms screen as a full-size column whose only flexible child is the body, so the
 * title, link and button stay on screen while the body scrolls. The caller supplies the locale
 * choice, the context, a coroutine scope and the TermsActivity. The composable keeps no state of
 * its own beyond the body's scroll position and hands both clicks to OpenPrivacyAction and
 * OnAgreeAction.
 */
package cn.seltedex.ubibot_mini_android

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import kotlinx.coroutines.CoroutineScope

/**
 * Terms screen: title, scrollable body, privacy link and the agree button. The link opens the
 * privacy page (the CN one for zh locales); agreeing stores the flag and finishes the activity.
 */
@Composable
fun TermsContent(
    isZhCn: Boolean,
    context: Context,
    scope: CoroutineScope,
    activity: TermsActivity
) {
    // One gap value serves as both the outer vertical padding and the spacing between the four
    // children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                horizontal = UbiAppStyle.styleSheet.ubiHorizontalGap,
                vertical = UbiAppStyle.styleSheet.ubiVerticalGap
            ),
        verticalArrangement = Arrangement.spacedBy(UbiAppStyle.styleSheet.ubiVerticalGap),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.termsAndPrivacy_title),
            style = UbiAppStyle.styleSheet.textStyle_TermsActivityTitle
        )
        // The body takes the height left over and scrolls when it is longer.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(R.string.termsAndPrivacy_body),
                style = UbiAppStyle.styleSheet.textStyle_TermsActivityBody
            )
        }
        // OpenPrivacyAction is called while this composes, and its result becomes the click
        // handler, so isZhCn and context are captured at that time.
        Text(
            text = stringResource(R.string.termsAndPrivacy_link),
            modifier = Modifier.clickable(onClick = OpenPrivacyAction(isZhCn, context)),
            style = UbiAppStyle.styleSheet.textStyle_Clickable
        )
        // The scope and activity are handed to OnAgreeAction so that the click can run coroutine
        // work and then close the activity that hosts this screen.
        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = OnAgreeAction(scope, activity),
            content = ComposableSingletonsTermsActivityKt.agreeButtonLabel
        )
    }
}
