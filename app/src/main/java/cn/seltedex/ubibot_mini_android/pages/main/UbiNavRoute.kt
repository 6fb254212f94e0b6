/*
 * Defines navigation destinations as lambdas that build a path from an optional id. Passing the
 * literal {id} gives the template used as the route, while passing a real id gives a concrete
 * link.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import android.net.Uri

class UbiNavRoute(val parent: UbiNavRoute? = null, val pattern: (String?) -> String) {

    /**
     * Pattern lambdas that ignore their argument return the same fixed text here.
     */
    val route: String
        get() = pattern("{id}")

    fun url(id: String? = null): String {
        return uri(id).toString()
    }

    fun uri(id: String? = null): Uri {
        // A null id is put into parameterized patterns as the text null, so channelInfo.url()
        // gives authed/channels/null/info.
        return Uri.parse(pattern(id))
    }

    val hasParams: Boolean
        get() = route.contains("{id}", true)

    companion object {
        val pending = UbiNavRoute {
            "Pending"
        }
        var Boarding = UbiNavRoute {
            "boarding"
        }
        val login = UbiNavRoute {
            "login"
        }
        val register = UbiNavRoute {
            "register"
        }
        val authed = UbiNavRoute {
            "authed"
        }
        @Suppress("unused")
        val Test = UbiNavRoute {
            "authed/test"
        }

        // channel
        val channelInfo = UbiNavRoute {
            "authed/channels/$it/info"
        }
        val ChannelCharts = UbiNavRoute {
            "authed/channels/$it/charts"
        }
        val ChannelRules = UbiNavRoute {
            "authed/channels/$it/rules"
        }
    }
}
