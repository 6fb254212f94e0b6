package cn.seltedex.ubibot_mini_android.pages.authed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.pages.account.MeUi
import cn.seltedex.ubibot_mini_android.pages.channels.ChannelsListUi
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavRoute
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavTabs
import cn.seltedex.ubibot_mini_android.pages.test.TestUi

@Composable
fun AuthedUi(
    onNavigate: (url: String) -> Unit
) {
    // This controller only switches between tabs. Routes outside the tabs go through onNavigate.
    val navController = rememberNavController()
    val scaffoldState = rememberScaffoldState()

    Scaffold(
        modifier = Modifier.testTag(UbiTags.AuthedUi),
        bottomBar = {
            AuthedUiBottomBar(
                navController.currentBackStackEntryAsState(),
                onChangeTab = {
                    navController.navigate(it) {
                        // Pop up to the start destination of the graph to
                        // avoid building up a large stack of destinations
                        // on the back stack as users select items
                        popUpTo(navController.graph.findStartDestination().id) {
                            // Keeps the popped tab's state so that restoreState can bring it back
                            // when that tab is reselected.
                            saveState = true
                            // The start destination stays on the stack, so back from any other tab
                            // returns to it.
                            inclusive = false
                        }
                        // Avoid multiple copies of the same destination when
                        // reselecting the same item
                        launchSingleTop = true
                        // Restore state when reselecting a previously selected item
                        restoreState = true
                    }
                }
            )
        },
        scaffoldState = scaffoldState,
    ) {
        // When applying the modifier to your NavHost or any other composable,
        // it's important to pass the PaddingValues that are received from the
        // Scaffold. Otherwise, your content will be drawn behind the navigation
        // bar.
        NavHost(
            navController = navController,
            startDestination = UbiNavTabs.all.firstOrNull { it.index == 0 }!!.route,
            modifier = Modifier
                .padding(it)
                .fillMaxSize()
        ) {
            // Each tab index maps to a fixed screen. Any index outside 0 to 3 still gets a route,
            // showing a placeholder.
            UbiNavTabs.all.forEach { tab ->
                when (tab.index) {
                    0 -> composable(route = tab.route) {
                        // BackHandler is enabled by default, so this empty handler consumes system
                        // back while the channels tab is shown; back does not leave this screen
                        // from here.
                        BackHandler(onBack = ::onBackDefaultHandler)
                        // A channel with no channelId does nothing. The detail route goes out
                        // through onNavigate, not this tab-local navController.
                        BuildGraphForChannels { channel -> channel.channelId?.let { onNavigate(UbiNavRoute.channelInfo.url(it)) } }
                    }
                    1 -> composable(route = tab.route) { ComposableSingletons.AuthedUiLambdas.inboxDestination(it) }
                    2 -> composable(route = tab.route) {
                        BackHandler(onBack = ::onBackDefaultHandler)
                        BuildGraphForTest(onNavigate)
                    }
                    3 -> composable(route = tab.route) { ComposableSingletons.AuthedUiLambdas.meDestination(it) }
                    else -> composable(route = tab.route) { ComposableSingletons.AuthedUiLambdas.emptyDestination(it) }
                }
            }
        }
    }
}

@Composable
fun BuildGraphForChannels(onNavigateChannel: (channel: UbiChannel) -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ChannelsListUi(onNavigateChannel = onNavigateChannel)
    }
}

@Composable
fun BuildGraphForInbox() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Text(text = "Inbox")
    }
}

@Composable
fun BuildGraphForTest(onNavigate: (url: String) -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TestUi(onNavigate = onNavigate)
    }
}

@Composable
fun BuildGraphForMe() {
    MeUi(modifier = Modifier.fillMaxSize())
}

@Composable
fun BuildGraphForEmpty() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) { Text("Unknown empty graph") }
}

// Back handler for the tab destinations; the handlers using it are disabled.
fun onBackDefaultHandler() {}
