package cn.seltedex.ubibot_mini_android

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the app under Robolectric as Android would, prints the texts on screen and saves
 * a screenshot to target/screenshot.png. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val stub = AppHost.startStub()
        println("API stand-in at ${stub.endpoint()}")
        AppHost.setupStartupProvider()
        var top: ActivityScenario<out Activity> = ActivityScenario.launch(MainActivity::class.java)
        repeat(10) {
            rule.mainClock.advanceTimeBy(500)
            rule.waitForIdle()
            AppHost.launchStarted()?.let { top = it }
        }
        top.onActivity { activity ->
            println("== On screen (${activity.javaClass.simpleName}) ==")
            AppHost.texts(activity.window.decorView).forEach { println("  $it") }
            AppHost.screenshot(activity, File("target/screenshot.png"))
        }
        println("Screenshot: target/screenshot.png")
        stub.stop()
    }
}
