/*
 * Lets the user choose an attendance location on a Google Map and an attendance kind, then submits
 * them with a note to the server. onCreate seeds the current and selected coordinates from the
 * launching intent, fills the spinner, wires the send button and requests the map asynchronously.
 * onMapReady marks the starting point, shows its geocoded address, and moves the marker on each
 * map tap. selectedLat, selectedLong and selectedStatusAbsent are written by these UI callbacks
 * and read by sendAbsent, which posts the request in a coroutine and shows a dialog for each
 * outcome on the UI thread.
 */
package nzhi.apps.epresensicilacap.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_input_lokasiabsen.*

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.bridge.RetrofitConfig
import nzhi.apps.epresensicilacap.helper.LoadingAlertDialog
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.converterResponse
import nzhi.apps.epresensicilacap.helper.getClockNow
import nzhi.apps.epresensicilacap.helper.getToday
import nzhi.apps.epresensicilacap.helper.msgFailureDefault
import nzhi.apps.epresensicilacap.helper.parseLatLongToAddress

class InputMapsActivity : FragmentActivity(), OnMapReadyCallback {
    lateinit var dialog : LoadingAlertDialog
    lateinit var userhelperSqlite : UserHelper_sqlite
    /**
     * Starting position passed in by the caller. It is only used to place the first marker and
     * address.
     */
    var latNow : Double? = null
    var longNow : Double? = null
    /**
     * Coordinates that will be submitted. Map taps overwrite them.
     */
    var selectedLat : Double? = null
    var selectedLong : Double? = null
    /**
     * Attendance kind last picked in the spinner. It is sent exactly as displayed.
     */
    var selectedStatusAbsent : String? = null
    var supportMapFragment : SupportMapFragment? = null
    /**
     * Spinner entries, in display order. The chosen text is what the server receives.
     */
    var statusAbsent : Array<String> = arrayOf("datang","pulang")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_lokasiabsen)

        userhelperSqlite = UserHelper_sqlite(this)
        dialog = LoadingAlertDialog(this)
        // A missing extra falls back to 0.0, so both values are non-null after this point.
        latNow = intent.getDoubleExtra("LATITUDE", 0.0)
        longNow = intent.getDoubleExtra("LONGITUDE", 0.0)
        // The selection starts at the passed-in location, so sending without tapping the map
        // submits that point.
        selectedLat = latNow
        selectedLong = longNow


        // INITIALIZE SUPPORT MAP FRAGMENT
        supportMapFragment = supportFragmentManager.findFragmentById(R.id.maps) as SupportMapFragment
        // The map arrives later through onMapReady. The marker and address views stay unset until
        // then.
        supportMapFragment?.getMapAsync(this)

        // SETUP SPINNER JENIS ABSENSI
        val adapterStatus = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            statusAbsent
        )
        spjenis.adapter = adapterStatus
        spjenis.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // The string template turns the adapter item into the plain text stored for
                // submission.
                selectedStatusAbsent = "${adapterStatus.getItem(pos)}"
            }
        }

        btnkirim.setOnClickListener {
            sendAbsent()
        }

    }
    /**
     * Runs once the map is usable. Both the initial marker and the tap handler are installed here.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        // The elvis fallbacks mirror the 0.0 defaults used for missing intent extras.
        var latlng = LatLng(latNow ?: 0.0, longNow ?: 0.0)
        var address = parseLatLongToAddress(
            this@InputMapsActivity,
            latNow,
            longNow
        )
        // Uses the first geocoder result for both the place name and the first address line.
        tvnamalokasi.text = address?.get(0)?.featureName
        tvalamatlok.text = address?.get(0)?.getAddressLine(0)

        googleMap?.addMarker(
            MarkerOptions()
                .position(latlng)
                .title("Lokasi Anda")
        )
        // MOVE CAMERA TO LAST KNOWN LOCATION
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18f))
        // Recentres on the same point without changing the zoom, so the zoom of 18 set above
        // remains.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latlng))
        googleMap?.setOnMapClickListener {
            val markerOptions = MarkerOptions()
            markerOptions.position(it)
            markerOptions.title("${it.latitude} : ${it.longitude}")
            // Clearing first removes the previous marker, including the initial one, so only the
            // tapped point stays marked.
            googleMap.clear()
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(it))
            googleMap.addMarker(markerOptions)

            // Reassigns the captured latlng, so later taps start from the newest point.
            latlng = it
            var address = parseLatLongToAddress(
                this@InputMapsActivity,
                latlng.latitude,
                latlng.longitude
            )
            // These two fields are what sendAbsent submits. Without them a tap would only move the
            // marker.
            selectedLat = latlng.latitude
            selectedLong = latlng.longitude
            tvnamalokasi.text = address?.get(0)?.featureName
            tvalamatlok.text = address?.get(0)?.getAddressLine(0)
        }
    }

    /**
     * Shows the loading dialog, sends the attendance request, then replaces the loading dialog
     * with a result dialog. The retry buttons call this method again, so each retry re-reads the
     * current selection and note.
     */
    fun sendAbsent(){
        dialog.show()
        // The request runs in a GlobalScope coroutine, so every view and dialog change is posted
        // back with runOnUiThread.
        GlobalScope.launch {
            try{
                // Passes the API key, the values stored under nip and loggedin_token, today's
                // date, the current time, the selected coordinates as decimal strings (for example
                // -7.72 becomes "-7.72"), the chosen kind and the typed note.
                val response = RetrofitConfig.apiService.sendInputAbsent(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    getToday(),
                    getClockNow(),
                    selectedLat.toString(),
                    selectedLong.toString(),
                    selectedStatusAbsent,
                    edketerangan.text.toString()
                )
                // The loading dialog is dismissed before any result dialog appears, so the two
                // never overlap.
                runOnUiThread {
                    dialog.dismiss()
                    // "1" means success and "4" means there is no duty schedule today. Any other
                    // code, or none, goes to the generic failure dialog.
                    if(response.response == "1"){
                        CustomAlertDialog(this@InputMapsActivity)
                            .setTitle("Sukses")
                            .setMessage("Berhasil Input Absen")
                            .setIsSingleButton(true)
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener{
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    // finishAffinity closes this activity and the others in its
                                    // task before the dashboard opens, so Back cannot return to
                                    // this form.
                                    finishAffinity()
                                    startActivity(Intent(this@InputMapsActivity, DashboardActivity::class.java))
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }
                            }).show()
                    }else if(response.response == "4"){
                        // This branch is informational only, so both buttons just close the
                        // dialog.
                        CustomAlertDialog(this@InputMapsActivity)
                            .setTitle("Peringatan")
                            .setMessage("Maaf, Anda tidak memiliki jadwal Dinas hari ini")
                            .setIsSingleButton(true)
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener{
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }
                            }).show()
                    }else{
                        // The server's code did not match a known outcome, so the user can retry
                        // with the same inputs or cancel.
                        CustomAlertDialog(this@InputMapsActivity)
                            .setTitle("Gagal")
                            .setMessage(msgFailureDefault.toString())
                            .setTextPositiveButton("Coba Lagi")
                            .setTextNegativeButton("Batal")
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener{
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    // Starts a fresh request, which shows the loading dialog
                                    // again.
                                    sendAbsent()
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }
                            }).show()
                    }
                }
            }catch (t : Throwable){
                // Catches every Throwable from the request, such as network or parsing errors.
                // converterResponse turns it into the message shown.
                runOnUiThread {
                    dialog.dismiss()
                    val conv = converterResponse(this@InputMapsActivity, t)
                    CustomAlertDialog(this@InputMapsActivity)
                        .setTitle("Terjadi Kesalahan")
                        .setMessage(conv.message.toString())
                        .setTextPositiveButton("Coba Lagi")
                        .setTextNegativeButton("Batal")
                        .setListener(object: CustomAlertDialog.CustomAlertDialogListener{
                            override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                                // Retrying from an exception follows the same path as retrying
                                // from a failure code.
                                sendAbsent()
                            }

                            override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                            }
                        }).show()
                }

            }
        }
    }
}
