/*
 * Drives LoginActivity under Robolectric against MockApi's local HTTP server and checks four
 * cases: blank fields are refused, a successful login stores the user and opens DashboardActivity,
 * refusal codes show their messages, and an HTTP 500 shows the default failure text. Each test
 * first resets MockApi's shared answers and recorded requests, then builds a fresh activity. It
 * fills both fields and clicks the button through login(). The app's requests run off the main
 * thread, so results are polled with waitFor or waitForMessage, which idle the main looper until
 * the condition holds or ten seconds pass.
 */
package nzhi.apps.epresensicilacap

import android.widget.Button
import android.widget.EditText

import okhttp3.mockwebserver.MockResponse

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.msgFailureDefault

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: LoginActivity

    @Before
    fun start() {
        // MockApi is one object shared by every test in this class loader, so answers and requests
        // left by an earlier test must be cleared before the activity can send anything.
        MockApi.reset()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun login(nip: String, phone: String) {
        activity.findViewById<EditText>(R.id.edNIP)!!.setText(nip)
        activity.findViewById<EditText>(R.id.ednotel)!!.setText(phone)
        activity.findViewById<Button>(R.id.btn_login)!!.performClick()
    }

    @Test
    fun emptyFieldsAreRefused() {
        // A NIP of only a space must get the same error as an empty one, so the check has to treat
        // whitespace as empty.
        login(" ", "0812")
        assertEquals("Tidak boleh kosong", activity.findViewById<EditText>(R.id.edNIP)!!.error)
        login("1987", "")
        assertEquals("Tidak boleh kosong", activity.findViewById<EditText>(R.id.ednotel)!!.error)
        // The dispatcher records every request it receives, so zero means neither refused attempt
        // reached the server.
        assertEquals(0, MockApi.requests.size)
    }

    @Test
    fun successStoresUserAndOpensDashboard() {
        MockApi.answer("login", """{"response":"1","data":{"nip":"1987","nama":"Sari","foto":"",
            "skpd":"Dinas Kominfo","loggedin_token":"tok1","lat":"-7.7","long":"109.0"}}""")
        login("1987", "0812")
        val user = UserHelper_sqlite(activity)
        // The user is saved only after the response arrives on another thread, so the test polls
        // until the stored nip appears.
        waitFor("stored user") { user.getobject("nip") != null }
        assertEquals("1987", user.getobject("nip"))
        assertEquals("tok1", user.getobject("loggedin_token"))
        // Peeking leaves the intent queued, so the next line can still take it with
        // nextStartedActivity.
        waitFor("dashboard") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // These are the URL-decoded form fields of the last login request, which checks what the
        // activity sent.
        val sent = MockApi.fields("login")!!
        assertEquals("1987", sent["nip"])
        assertEquals("0812", sent["telp"])
        assertEquals(AppConfig.api_key, sent["api_key"])
    }

    @Test
    fun refusedLoginsShowTheirMessages() {
        MockApi.answer("login", """{"response":"13"}""")
        login("1987", "0812")
        // The first dialog is dismissed before the second attempt.
        waitForMessage("Maaf, Anda tidak diijinkan Login Melalui Perangkat Ini. Silakan Hubungi Admin OPD Anda").dismiss()

        MockApi.answer("login", """{"response":"0"}""")
        login("1987", "0812")
        waitForMessage("Maaf, NIP/No HP Anda tidak ditemukan dalam database eSimpeg. Anda bisa menghubungi kantor BKPPD untuk info lebih lanjut")
        // After a refusal nothing is written to the local user store.
        assertNull(UserHelper_sqlite(activity).getobject("nip"))
    }

    @Test
    fun serverErrorShowsConverterMessage() {
        MockApi.answer("login", MockResponse().setResponseCode(500))
        login("1987", "0812")
        waitForMessage(msgFailureDefault)
    }
}
