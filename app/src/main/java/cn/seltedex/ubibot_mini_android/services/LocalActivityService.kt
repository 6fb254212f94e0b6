/*
 * Hands a ComponentActivity to composables through a static composition local.
 */
package cn.seltedex.ubibot_mini_android.services

import androidx.activity.ComponentActivity
import androidx.compose.runtime.staticCompositionLocalOf

val localActivityService = staticCompositionLocalOf<ComponentActivity> {
  // Reading it with no value provided higher in the tree throws IllegalStateException.
  error("CompositionLocal for localActivityService not present.")
}
