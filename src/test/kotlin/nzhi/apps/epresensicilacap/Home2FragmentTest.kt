/*
 * Robolectric tests of the Beranda tab with a mock API. Before each test the API is reset,
 * PicassoProvider is started and the monthly report is answered. today() then fills in today's
 * data with or without a holiday. The tests check the figures shown, the request fields and the
 * holiday notice. They also check a missing total and a late answer after leaving the tab, and
 * that an ended session and a confirmed logout both return to login and clear the stored user.
 */
package nzhi.apps.epresensicilacap

import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.squareup.picasso.PicassoProvider

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.fragment.Home2Fragment
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.model.ResponseTodayModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Home2FragmentTest {

    @Before
    fun start() {
        MockApi.reset()
        // Robolectric does not start content providers by itself, so PicassoProvider is set up by
        // hand for each test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Beranda also asks for this month's report, which is answered here so it does not fail.
        MockApi.answer("laporanperbulan", """{"response":"1"}""")
    }

    /**
     * libur "1" makes the day a holiday and anything else a working day. The other figures are the
     * same in every test.
     */
    private fun today(libur: String) = MockApi.answer("datahariini", """{"response":"1","data":{"libur":"$libur",
        "jam_server":1797500000,"jam_datang":"07.32","jam_kerja_datang":"07.30","jam_kerja_pulang":"16.00",
        "terlambat_menit":"2.31","pulangcepat_menit":"0","hadir":"7","total":"9","tanpa_keterangan":"2"}}""")

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun showsTodaysAttendance() {
        today("0")
        val dashboard = openDashboard()
        waitFor("today's data") { dashboard.findViewById<TextView>(R.id.tvnama)?.text?.toString() == "Sari" }
        assertEquals("1987", dashboard.text(R.id.tvnip))
        assertEquals("Dinas Kominfo", dashboard.text(R.id.tvuptd))
        assertEquals("07.32", dashboard.text(R.id.tvjammasuk))
        // The data has no jam_pulang, and the screen shows 00.00 for it.
        assertEquals("00.00", dashboard.text(R.id.tvjampulang))
        assertEquals("Jam Kerja : 07.30 - 16.00 WIB", dashboard.text(R.id.tvjamkerja))
        // From terlambat_menit "2.31" the screen shows 2.4 minutes.
        assertEquals("Terlambat 2.4 menit", dashboard.text(R.id.tvdescmasuk))
        assertEquals("7", dashboard.text(R.id.tvtotalhadir))
        assertEquals("2", dashboard.text(R.id.tvtotalabsen))
        // hadir 7 of total 9 is 77.7 percent, and the bar shows 77, so the fraction is dropped.
        assertEquals(77, dashboard.findViewById<ProgressBar>(R.id.viewprogress)!!.progress)
        val sent = MockApi.fields("datahariini")!!
        assertEquals("1987", sent["nip"])
        assertEquals("tok1", sent["loggedin_token"])
    }

    @Test
    fun noTotalAndAnswerAfterLeavingDoNotCrash() {
        // There is no total here, and the bar stays at 0 instead of failing on a zero divisor.
        MockApi.answer("datahariini", """{"response":"1","data":{"libur":"0","hadir":"0"}}""")
        val dashboard = openDashboard()
        waitFor("today's data") { dashboard.findViewById<TextView>(R.id.tvnama)?.text?.toString() == "Sari" }
        assertEquals(0, dashboard.findViewById<ProgressBar>(R.id.viewprogress)!!.progress)

        // An answer posted just before another tab replaced Beranda runs after its view is gone.
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.container) as Home2Fragment
        // Switching tabs and idling detaches Beranda before setData is called by hand.
        dashboard.findViewById<Button>(R.id.tab_laporan)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        home.loadingAlertDialog.show()
        // Even on a detached fragment setData must close the loading dialog without throwing.
        home.setData(ResponseTodayModel("1"))
        assertFalse(home.loadingAlertDialog.isShowing)
    }

    @Test
    fun holidayShowsNotice() {
        today("1")
        openDashboard()
        waitForMessage("Hari ini adalah jadwal libur anda.")
    }

    @Test
    fun endedSessionAndLogoutBothSignOut() {
        // A "9" answer ends the session: login opens and the stored nip is gone.
        MockApi.answer("datahariini", """{"response":"9"}""")
        val ended = openDashboard()
        waitFor("login") { shadowOf(ended).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(ended).nextStartedActivity.component?.className)
        assertNull(UserHelper_sqlite(ended).getobject("nip"))

        today("0")
        val dashboard = openDashboard()
        waitFor("today's data") { dashboard.findViewById<TextView>(R.id.tvnama)?.text?.toString() == "Sari" }
        // Logout first asks for confirmation; only pressing Ya signs out.
        dashboard.findViewById<TextView>(R.id.tvlogout)!!.performClick()
        val ask = waitForMessage("Apakah anda yakin ingin keluar?")
        assertEquals("Ya", ask.text(R.id.cad_btn_ok))
        ask.findViewById<TextView>(R.id.cad_btn_ok)!!.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertNull(UserHelper_sqlite(dashboard).getobject("nip"))
    }
}
