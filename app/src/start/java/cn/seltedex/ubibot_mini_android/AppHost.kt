package cn.seltedex.ubibot_mini_android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer
import java.io.File
import java.nio.file.Paths

/**
 * The host's part of starting the app under Robolectric, as Android would: the API stand-in with the
 * `ubi.endpoint` setting, the androidx.startup provider, the launcher activity and every activity the app
 * starts. Used by the start (AppStart) and the tests.
 */
object AppHost {
    private var stub: ApiStubServer? = null

    /** Starts the API stand-in on a free port with [dataFile] and points the app at it. */
    fun startStub(dataFile: String = System.getProperty("stub.data", "../stubs/data.json")): ApiStubServer {
        stub?.stop()
        return ApiStubServer.start(Paths.get(dataFile), 0).also {
            stub = it
            System.setProperty("ubi.endpoint", it.endpoint())
        }
    }

    /** What the manifest's InitializationProvider does on a device (WorkManager, Glance). */
    fun setupStartupProvider() {
        Robolectric.setupContentProvider(
            androidx.startup.InitializationProvider::class.java, "cn.seltedex.ubibot_mini_android.androidx-startup"
        )
    }

    /** The activity the app started last (Robolectric records it), launched as Android would; null if none. */
    fun launchStarted(): ActivityScenario<Activity>? =
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            ?.let { ActivityScenario.launch(it) }

    /** The texts on screen: Compose semantics and plain text views. */
    fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
