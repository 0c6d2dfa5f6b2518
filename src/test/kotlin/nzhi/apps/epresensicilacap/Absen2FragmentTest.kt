/*
 * Robolectric tests of the Presensi tab against a mock API. Before each test the API is reset and
 * given three locations, a dashboard is opened and its Presensi tab clicked. One test checks how
 * each row shows its status and what a check-in sends for the "1" and "4" answers. The other
 * grants location, fakes a GPS fix and follows special mode through the map screen.
 */
package nzhi.apps.epresensicilacap

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.recyclerview.widget.RecyclerView

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.activity.InputMapsActivity
import nzhi.apps.epresensicilacap.helper.getToday

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Absen2FragmentTest {
    private lateinit var dashboard: DashboardActivity

    @Before
    fun start() {
        MockApi.reset()
        // One entry for each jenis_absen. The regular one has already checked in at 07.41, the
        // scheduled one has done nothing yet, and the request one has a time but no check-out
        // status.
        MockApi.answer("newlokasiabsen", """{"response":"1","data":{"libur":"0","status_dinas":"1","schedule":[
            {"jenis_absen":"reguler","detail":"Kantor Dinas","addressOffice":"Jl. Sudirman 32",
             "status_absen_datang":"1","jam_datang":"07.41","status_absen_pulang":"0"},
            {"jenis_absen":"terjadwal","detail":"Pendopo","status_absen_datang":"0","status_absen_pulang":"0"},
            {"jenis_absen":"request","detail":"Rapat","status_absen_datang":"0","jam_datang":"09.00"}]}}""")
        dashboard = openDashboard()
        dashboard.findViewById<Button>(R.id.tab_presensi)!!.performClick()
    }

    /**
     * The row count is checked first, then the list is scrolled to the row. RecyclerView only has
     * view holders for rows it has laid out, so the test waits for that one too.
     */
    private fun row(position: Int): View {
        waitFor("location rows") { dashboard.findViewById<RecyclerView>(R.id.RVlokasi)?.adapter?.itemCount == 3 }
        val list = dashboard.findViewById<RecyclerView>(R.id.RVlokasi)!!
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun rowsShowTodaysLocationsAndCheckInSendsAbsent() {
        // A regular row that has checked in shows its time, hides check-in and offers check-out.
        val regular = row(0)
        assertEquals("07.41", regular.text(R.id.tvjammasuk))
        assertTrue(regular.shown(R.id.tvjammasuk) && !regular.shown(R.id.btnabsenmasuk) && regular.shown(R.id.btnabsenpulang))
        // A request row shows its verification label and neither button.
        val request = row(2)
        assertTrue(request.shown(R.id.tvverifikasi) && !request.shown(R.id.btnabsenmasuk) && !request.shown(R.id.btnabsenpulang))

        // Answers are set before the click that sends the request.
        MockApi.answer("sendabsen", """{"response":"1"}""")
        val scheduled = row(1)
        assertTrue(scheduled.shown(R.id.tvjenis) && scheduled.shown(R.id.btnabsenmasuk))
        assertEquals("Terjadwal", scheduled.text(R.id.tvjenis))
        scheduled.findViewById<Button>(R.id.btnabsenmasuk)!!.performClick()
        waitForMessage("Berhasil Absen").dismiss()
        // The success answer reloads the list, so the count goes from 1 (opening the tab) to 2.
        waitFor("reloaded list") { MockApi.requests.count { it.first == "newlokasiabsen" } == 2 }
        val sent = MockApi.fields("sendabsen")!!
        assertEquals(getToday(), sent["tanggal"])
        // The clock is sent as HH:MM:SS, for example 07:41:05.
        assertTrue(sent["jam"]!!.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertEquals("tok1", sent["loggedin_token"])

        // A "4" answer shows the no-schedule warning instead of success.
        MockApi.answer("sendabsen", """{"response":"4"}""")
        row(1).findViewById<Button>(R.id.btnabsenmasuk)!!.performClick()
        waitForMessage("Maaf, Anda tidak memiliki jadwal Dinas hari ini")
    }

    @Test
    fun specialModeOpensMapWithDevicePositionAndSendsRequest() {
        val app = RuntimeEnvironment.getApplication()
        // With the permission granted, openInputMaps skips asking and reads the last known
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val position = Location(LocationManager.GPS_PROVIDER)
        position.latitude = -7.7267
        position.longitude = 109.0092
        // The simulated fix becomes the GPS provider's last known location, which then goes into
        // the intent.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(position)
        // Waiting for the list first means the tab's opening request has finished before the
        // button is pressed.
        row(0)
        dashboard.findViewById<Button>(R.id.btnmodekhusus)!!.performClick()
        // Robolectric records the started activity without creating it, so the test builds
        // InputMapsActivity from that intent itself.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(InputMapsActivity::class.java.name, intent.component?.className)
        assertEquals(-7.7267, intent.getDoubleExtra("LATITUDE", 0.0), 0.0)
        assertEquals(109.0092, intent.getDoubleExtra("LONGITUDE", 0.0), 0.0)

        val maps = Robolectric.buildActivity(InputMapsActivity::class.java, intent).setup().get()
        // Spinner position 1 is expected to send jenis "pulang".
        maps.findViewById<Spinner>(R.id.spjenis)!!.setSelection(1)
        maps.findViewById<EditText>(R.id.edketerangan)!!.setText("Rapat di kecamatan")
        // Lets the posted spinner selection be delivered before sending.
        shadowOf(Looper.getMainLooper()).idle()
        // A "4" answer keeps the map open and shows the warning, so the same screen can send
        // again.
        MockApi.answer("sendinputmodekhusus", """{"response":"4"}""")
        maps.findViewById<Button>(R.id.btnkirim)!!.performClick()
        waitForMessage("Maaf, Anda tidak memiliki jadwal Dinas hari ini").dismiss()
        val sent = MockApi.fields("sendinputmodekhusus")!!
        assertEquals("-7.7267", sent["lat"])
        assertEquals("109.0092", sent["long"])
        assertEquals("pulang", sent["jenis"])
        assertEquals("Rapat di kecamatan", sent["keterangan"])

        MockApi.answer("sendinputmodekhusus", """{"response":"1"}""")
        maps.findViewById<Button>(R.id.btnkirim)!!.performClick()
        waitForMessage("Berhasil Input Absen").findViewById<Button>(R.id.cad_btn_ok)!!.performClick()
        // Confirming success on the map returns to DashboardActivity.
        assertEquals(DashboardActivity::class.java.name, shadowOf(maps).nextStartedActivity.component?.className)
    }
}
