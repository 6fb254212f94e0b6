/*
 * Keeps objects in one shared map keyed by name and reified type, so get finds only what bind
 * stored under both.
 */
package cn.seltedex.ubibot_mini_android.services

import kotlin.reflect.KClass

object UbiInjectService {
    val dict: MutableMap<Pair<String, KClass<*>>, Any> = mutableMapOf()

    inline fun <reified T : Any> bind(name: String, any: T?) {
        dict[Pair(name, T::class)] = any as Any
    }

    inline fun <reified T : Any> get(name: String): T {
        return dict[Pair(name, T::class)] as T
    }
}
