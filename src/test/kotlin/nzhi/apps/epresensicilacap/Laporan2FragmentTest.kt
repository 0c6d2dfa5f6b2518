/*
 * Robolectric tests of the Laporan tab with a mock API. Before each test the per-date report is
 * answered with HTTP 500 and the dashboard is opened on Laporan, so every test begins with an
 * error dialog. chooseType and chooseThisYear select the report type and year through the screen's
 * own controls. The tests cover the retry and row kinds of the per-date report and the month and
 * year checks of the per-month report. They also cover an ended session, a late failure after
 * leaving, and the month order of the per-year report.
 */
package nzhi.apps.epresensicilacap

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.LocalDate
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.fragment.Laporan2Fragment
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.msgFailureDefault

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Laporan2FragmentTest {
    private lateinit var dashboard: DashboardActivity

    @Before
    fun start() {
        MockApi.reset()
        // The first per-date request fails, so each test starts by handling or dismissing the
        // failure dialog.
        MockApi.answer("laporanpertanggal", MockResponse().setResponseCode(500))
        dashboard = openDashboard()
        dashboard.findViewById<Button>(R.id.tab_laporan)!!.performClick()
    }

    /**
     * childCount counts the rows laid out, which for three short rows is all of them.
     */
    private fun rows(count: Int): List<View> {
        waitFor("$count report rows") { dashboard.findViewById<RecyclerView>(R.id.RVlaporan)?.childCount == count }
        val list = dashboard.findViewById<RecyclerView>(R.id.RVlaporan)!!
        return (0 until count).map { list.getChildAt(it) }
    }

    /**
     * The OK button only becomes visible once a type is chosen, so the wait shows the selection
     * took effect.
     */
    private fun chooseType(position: Int) {
        waitFor("report type spinner") { dashboard.findViewById<Spinner>(R.id.splist) != null }
        dashboard.findViewById<Spinner>(R.id.splist)!!.setSelection(position)
        waitFor("type $position") { dashboard.findViewById<Button>(R.id.btnok)!!.isShown }
    }

    /**
     * Accepts the year dialog as it opens, and the per-year test expects that to be the current
     * year.
     */
    private fun chooseThisYear() {
        dashboard.findViewById<LinearLayout>(R.id.LLTahun)!!.performClick()
        latestDialog()!!.findViewById<Button>(R.id.button1)!!.performClick()
    }

    @Test
    fun opensPerDateAndAsksAgainAfterHttpError() {
        val error = waitForMessage(msgFailureDefault)
        val sent = MockApi.fields("laporanpertanggal")!!
        // The default range runs from seven days ago to today.
        assertEquals(LocalDate.now().minusDays(7).toString(), sent["tanggal_awal"])
        assertEquals(LocalDate.now().toString(), sent["tanggal_akhir"])
        assertEquals("1987", sent["nip"])
        assertEquals("tok1", sent["loggedin_token"])

        // The answer is set before retrying. It has a normal day, a holiday (libur 1) and a permit
        // day with kode_ijin.
        MockApi.answer("laporanpertanggal", """{"response":"1","data":{"absensi":[
            {"tanggal":"2026-12-01","jam_datang":"07.20","jam_pulang":"16.05","mode_datang":"Finger","mode_pulang":"Face","libur":0},
            {"tanggal":"2026-12-05","jam_datang":"00.00","jam_pulang":"00.00","libur":1},
            {"tanggal":"2026-12-04","jam_datang":"00.00","jam_pulang":"00.00","libur":0,"kode_ijin":"CT","ijin":"Cuti Tahunan"}]}}""")
        assertEquals("Coba Lagi", error.text(R.id.cad_btn_ok))
        error.findViewById<Button>(R.id.cad_btn_ok)!!.performClick()
        val (normal, holiday, permit) = rows(3)
        // Two per-date requests were made: the failed one and the retry.
        assertEquals(2, MockApi.requests.count { it.first == "laporanpertanggal" })

        // Dates are shown as day, short Indonesian month and year, so 2026-12-01 becomes 01 Des
        // 2026.
        assertEquals("01 Des 2026", normal.text(R.id.tvtanggal))
        assertEquals("07.20", normal.text(R.id.tvjammasuk))
        assertEquals("16.05", normal.text(R.id.tvjampulang))
        assertNotNull(normal.findViewById<TextView>(R.id.tvjammasuk)!!.compoundDrawablesRelative[0])
        assertNotNull(normal.findViewById<TextView>(R.id.tvjampulang)!!.compoundDrawablesRelative[0])

        // A holiday row hides LL2 and shows its label in the second layout.
        assertEquals(false, holiday.shown(R.id.LL2))
        assertEquals("05 Des 2026", holiday.text(R.id.tvtanggal2))
        assertEquals("Hari Libur", holiday.text(R.id.tvjampulang2))

        // A permit row shows the ijin text where the holiday label would go.
        assertEquals("04 Des 2026", permit.text(R.id.tvtanggal2))
        assertEquals("Cuti Tahunan", permit.text(R.id.tvjampulang2))
    }

    @Test
    fun perMonthNeedsMonthAndYearAndEndedSessionSignsOut() {
        waitForMessage(msgFailureDefault).dismiss()
        // Beranda asks for this month's report too.
        waitFor("Beranda's request") { MockApi.fields("laporanperbulan") != null }
        // Type 2 is the per-month report, with a month spinner and a year field.
        chooseType(2)
        val month = dashboard.findViewById<Spinner>(R.id.spbulan)!!
        month.setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()
        dashboard.findViewById<Button>(R.id.btnok)!!.performClick()
        // Without a year the button only shows a toast.
        assertEquals("Pilih tahun terlebih dahulu", ShadowToast.getTextOfLatestToast())
        chooseThisYear()
        // Month 0 counts as no month chosen.
        month.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        dashboard.findViewById<Button>(R.id.btnok)!!.performClick()
        assertEquals("Pilih bulan terlebih dahulu", ShadowToast.getTextOfLatestToast())
        // Neither check sent anything; the single per-month request is Beranda's.
        assertEquals(1, MockApi.requests.count { it.first == "laporanperbulan" })

        MockApi.answer("laporanperbulan", """{"response":"9"}""")
        month.setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()
        dashboard.findViewById<Button>(R.id.btnok)!!.performClick()
        waitFor("login") { shadowOf(dashboard).peekNextStartedActivity() != null }
        // The sent bulan equals the spinner position, so position 3 sends "3".
        assertEquals("3", MockApi.fields("laporanperbulan")!!["bulan"])
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertNull(UserHelper_sqlite(dashboard).getobject("nip"))
    }

    @Test
    fun failureAfterLeavingDoesNotCrash() {
        waitForMessage(msgFailureDefault).dismiss()
        val laporan = dashboard.supportFragmentManager.findFragmentById(R.id.container) as Laporan2Fragment
        chooseType(3)
        chooseThisYear()
        // The 300 ms header delay makes the failure arrive after the tab has changed.
        MockApi.answer("laporanpertahun", MockResponse().setResponseCode(500).setHeadersDelay(300, TimeUnit.MILLISECONDS))
        val crashes = CopyOnWriteArrayList<Throwable>()
        // Exceptions thrown on background threads are collected here instead of stopping the run,
        // and the old handler is restored in finally.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            dashboard.findViewById<Button>(R.id.btnok)!!.performClick()
            // Switching to Beranda while the per-year request is pending detaches
            // Laporan2Fragment.
            dashboard.findViewById<Button>(R.id.tab_beranda)!!.performClick()
            dashboard.supportFragmentManager.executePendingTransactions()
            // Waits until the failure has closed the loading dialog, then 200 ms more for anything
            // that would crash after it.
            waitFor("the failed request") { !laporan.loading.isShowing }
            Thread.sleep(200)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun perYearListsMonthsInOrder() {
        waitForMessage(msgFailureDefault).dismiss()
        chooseType(3)
        chooseThisYear()
        // Months come as unordered string keys. As strings "10" < "12" < "2", but the rows must
        // follow month number: 2, 10, 12.
        MockApi.answer("laporanpertahun", """{"response":"1","data":{"12":{"hadir":9,"tanpa_keterangan":3},
            "2":{"hadir":18,"tanpa_keterangan":1},"10":{"hadir":21,"tanpa_keterangan":0}}}""")
        dashboard.findViewById<Button>(R.id.btnok)!!.performClick()
        val months = rows(3).map { listOf(it.text(R.id.tvnamabulan), it.text(R.id.tvjmlhadirtaun), it.text(R.id.tvjmlabsentaun)) }
        assertEquals(listOf(listOf("Februari", "18", "1"), listOf("Oktober", "21", "0"), listOf("Desember", "9", "3")), months)
        // The year sent is the one the dialog preset, which is the current calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), MockApi.fields("laporanpertahun")!!["tahun"])
    }
}
