/*
 * Renders the signed-in bottom navigation bar, with one item per tab in UbiNavTabs.all, each with
 * an icon, a bold label and a 1dp line along its top edge. Which item is highlighted is worked out
 * on each recomposition from the current back stack entry through isTabSelected. Clicks do not
 * navigate here; they pass the tab's full route to onChangeTab, and the caller does the
 * navigation.
 */
package cn.seltedex.ubibot_mini_android.pages.authed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy

import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavTabs
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle

@Composable
fun AuthedUiBottomBar(
    backStackEntryState: State<NavBackStackEntry?>,
    modifier: Modifier = Modifier,
    onChangeTab: (String) -> Unit,
) {
    BottomNavigation(
        modifier = modifier
            .height(72.dp)
            .testTag(UbiTags.AuthedUi_AuthedUiBottomBar),
        backgroundColor = UbiAppStyle.styleSheet.bottomBarBackgroundColor,
        contentColor = UbiAppStyle.styleSheet.bottomBarTextColor
    ) {
        // Reading the State's value inside this content lambda makes the bar recompose, and so
        // re-evaluate selection, whenever the back stack entry changes.
        val backStackEntry = backStackEntryState.value
        val currentDestination: NavDestination? = backStackEntry?.destination


        UbiNavTabs.all.forEach { tab ->
            BottomNavigationItem(
                modifier = Modifier
                    .background(Color.Transparent)
                    .drawBehind {
                        // 1dp border line along the top edge of the item
                        val strokeWidth = 1.dp.toPx()
                        // The line is centred on y, so offsetting by half the stroke keeps it
                        // fully inside the item; at density 2 the stroke is 2px, y is 1px and the
                        // line covers 0 to 2px.
                        val y = strokeWidth / 2

                        drawLine(
                            color = UbiAppStyle.styleSheet.bottomBarBorderColor,
                            start = Offset(x = 0f, y = y),
                            end = Offset(x = this.size.width, y = y),
                            strokeWidth = strokeWidth
                        )
                    }
                    .testTag(tab.tag),
                icon = {
                    Icon(
                        painterResource(tab.icon),
                        contentDescription = stringResource(tab.title),
                        modifier = Modifier.size(32.dp)
                    )
                },
                label = { Text(stringResource(tab.title) , fontWeight = FontWeight.Bold ) },
                selected = isTabSelected(tab, currentDestination),
                onClick = remember(onChangeTab, tab) {
                    {
                        // The click lambda is remembered with onChangeTab and tab as keys, so the
                        // same instance is reused until either one changes.
                        onChangeTab(tab.route)
                    }
                },
                selectedContentColor = UbiAppStyle.styleSheet.bottomBarSelectedColor,
                unselectedContentColor = UbiAppStyle.styleSheet.bottomBarTextColor
            )
        }
    }
}

fun isTabSelected(tab: UbiNavTabs.Tab, currentDestination: NavDestination?): Boolean {
    // With no destination yet, for example before the first entry exists, no tab shows as
    // selected.
    if (currentDestination == null) return false

    // Query arguments are stripped, so a route such as "home?id={id}" becomes "home"; a route
    // without "?" is kept whole.
    val baseRoute = tab.route.substringBefore("?")
    // The hierarchy holds the destination and each of its parent graphs, so a tab whose route
    // names a nested graph stays selected while any screen inside that graph is shown.
    return currentDestination.hierarchy.any { it.route == baseRoute }
}
