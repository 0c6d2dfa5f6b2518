// Starts the app on its host here, Robolectric, with the attendance API stand-in (stubs/ApiServer.kt)
// on the port that AppConfig.HOST names, and does the host's part and no more: it launches
// the manifest's launcher activity, does what Android does and Robolectric does not (starts the
// PicassoProvider, starts each activity that the showing one asks for), runs the main looper past
// SplashActivity's delay, then prints which activity is showing with its visible texts and saves
// the screen as target/screen.png. README gives the command.
package nzhi.apps.epresensicilacap

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.PicassoProvider

import java.io.File
import java.net.URL
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import nzhi.apps.epresensicilacap.bridge.AppConfig

import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        ApiServer.load().start(URL(AppConfig.HOST).port)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        launcher.setClassName(app, app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name)
        var activity = launch(launcher)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The system's own screens, such as the permission request, have no component here.
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component == null) break
            activity = launch(next)
        }

        println("Showing: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png (${bitmap.width}x${bitmap.height})")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf("${view.javaClass.simpleName}: " + view.text.ifEmpty { "[${view.hint ?: ""}]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
