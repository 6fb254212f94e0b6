/*
 * Holds the fixed list of navigation tabs, each with a route built from its index, and looks up a
 * tab by that index.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiTags

object UbiNavTabs {

    val all = listOf(
        Tab.make(0, tag = UbiTags.UbiNavTabs_Channels, title = R.string.ubiNavTabs_title_channels, icon = R.drawable.ic_sensors_24),
        Tab.make(3, tag = UbiTags.UbiNavTabs_Me, title = R.string.ubiNavTabs_title_me, icon = R.drawable.ic_person_24),
    )

    @Suppress("UNUSED")
    @JvmName("getAllTabs") // the property `all` already takes the JVM name getAll
    fun getAll(): List<Tab> {
        return all
    }

    fun whichTab(page: Int): Tab? {
        // Matches the index field, not list position; with indices 0 and 3, whichTab(1) returns
        // null and whichTab(3) returns the Me tab.
        return all.firstOrNull { page == it.index }
    }

    data class Tab(
        val index: Int,
        val route: String,
        val tag: String,
        val title: Int,
        val icon: Int,
    ) {
        companion object {
            fun make(index: Int, basePath: String = "authed_page/tabs/{index}", tag: String, title: Int, icon: Int = R.drawable.logo_portrait): Tab {
                // Replaces every {index} in basePath, so index 3 gives authed_page/tabs/3; the
                // icon falls back to logo_portrait when omitted.
                return Tab(index, basePath.replace("{index}", index.toString()), tag, title, icon)
            }
        }
    }
}
