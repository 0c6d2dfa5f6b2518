package nzhi.apps.epresensicilacap

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView

import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A local HTTP server with the test's JSON answers, which AppConfig.HOST points at. Robolectric
 * keeps one class loader for these tests, so this object and RetrofitConfig are built once.
 */
object MockApi {
    private val answers = ConcurrentHashMap<String, MockResponse>()
    /** Each request as its path with its form fields. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.removePrefix("/")
                requests.add(path to request.body.readUtf8().split("&").filter { it.isNotEmpty() }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") })
                return answers[path] ?: MockResponse().setResponseCode(404)
            }
        }
        start()
        System.setProperty("epresensi.host", url("/").toString())
    }

    fun reset() {
        answers.clear()
        requests.clear()
    }

    fun answer(path: String, json: String) {
        answers[path] = MockResponse().setBody(json)
    }

    fun answer(path: String, response: MockResponse) {
        answers[path] = response
    }

    fun fields(path: String): Map<String, String>? = requests.lastOrNull { it.first == path }?.second
}

/** Runs the main looper until done() holds; the app's requests run on other threads. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun Dialog.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

fun View.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

/** Waits for a shown CustomAlertDialog with this message. */
fun waitForMessage(message: String): Dialog {
    waitFor("dialog \"$message\"") { latestDialog()?.findViewById<TextView>(R.id.cad_tv_message)?.text?.toString() == message }
    return latestDialog()!!
}

/** Stores a signed-in user as LoginActivity does, and opens the dashboard. */
fun openDashboard(): DashboardActivity {
    UserHelper_sqlite(RuntimeEnvironment.getApplication())
        .saveuser("1987", "Sari", "", "tok1", "", "Dinas Kominfo", "0", "0")
    return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
}
