/*
 * Three fixed composable lambdas, each rendering a single text label in a RowScope content slot
 * such as a button's, created once and reused on every recomposition.
 */
package cn.seltedex.ubibot_mini_android.pages.test

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas only emit constant text, so they hold no state.
 */
internal object ComposableSingletonsTestUi {
  // Button content
  val channelInfoButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Channel Info")
  }

  // Button content
  val authedPageButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Authed Page")
  }

  // Button content
  val signOutButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Sign out")
  }
}
