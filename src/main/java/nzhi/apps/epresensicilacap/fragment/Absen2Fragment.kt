/*
 * Lists today's attendance locations and sends check-ins. Creating the view loads the stored user,
 * then requests today's locations and passes the schedule to LocationAdapter. The adapter calls
 * sendAbsent back through its listener. Each request runs in a coroutine and then moves to the UI
 * thread. There it closes the loading dialog, checks the fragment is still added and branches on
 * the response code. Failures open a dialog whose retry reruns the same request. The special-mode
 * button opens the map only after the location permission is granted, going through
 * onRequestPermissionsResult when it has to ask.
 */
package nzhi.apps.epresensicilacap.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.activity.InputMapsActivity
import nzhi.apps.epresensicilacap.adapter.LocationAdapter
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.bridge.RetrofitConfig
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.LoadingAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.converterResponse
import nzhi.apps.epresensicilacap.helper.getClockNow
import nzhi.apps.epresensicilacap.helper.getToday
import nzhi.apps.epresensicilacap.helper.logout
import nzhi.apps.epresensicilacap.helper.msgFailureDefault

/**
 * Today's attendance locations with their check-in and check-out buttons, and the way into
 * special-mode attendance on the map.
 */
class Absen2Fragment : Fragment(), LocationAdapter.LocationAdapterListener {
    /**
     * The lateinit fields are set in onCreateView; reading them before then throws.
     */
    lateinit var rootView: View
    lateinit var loading: LoadingAlertDialog
    lateinit var userhelperSqlite: UserHelper_sqlite
    lateinit var locationAdapter: LocationAdapter

    /**
     * This must match the code checked in onRequestPermissionsResult.
     */
    val REQUEST_PERMISSION_LOCATION = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The database helper and loading dialog must exist before requestLocations, which uses
        // both.
        rootView = layoutInflater.inflate(R.layout.fragment_absen, container, false)
        userhelperSqlite = UserHelper_sqlite(requireContext())
        loading = LoadingAlertDialog(requireContext())

        // The adapter starts with no list and is filled only by a "1" answer.
        locationAdapter = LocationAdapter(null, this)
        rootView.findViewById<RecyclerView>(R.id.RVlokasi).layoutManager = LinearLayoutManager(requireContext())
        rootView.findViewById<RecyclerView>(R.id.RVlokasi).adapter = locationAdapter

        rootView.findViewById<Button>(R.id.btnmodekhusus).setOnClickListener {
            openInputMaps()
        }

        // This runs every time the view is created. DashboardActivity builds a new fragment on
        // each Presensi click, so each visit reloads the list.
        requestLocations()
        return rootView
    }

    private fun requestLocations() {
        loading.show()
        // GlobalScope does not end with the fragment. When the answer arrives the fragment may
        // already be gone, which is why both UI blocks check isAdded.
        GlobalScope.launch {
            try {
                // getobject gives null when no user is stored, and that null is passed to the API
                // call as it is.
                val response = RetrofitConfig.apiService.getAbsentLocation(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    getToday()
                )

                // activity is read when the answer arrives. If the fragment is detached by then,
                // activity is null and the block is skipped.
                activity?.runOnUiThread {
                    loading.dismiss()
                    // The dialog is closed before this check so it closes even after leaving. The
                    // code after the check needs requireContext, which throws once the fragment is
                    // detached.
                    if (!isAdded) return@runOnUiThread
                    // "1" fills the list with data.schedule, which may be null; "9" signs out. Any
                    // other code is appended to the default message, so "3" shows
                    // msgFailureDefault + " :3".
                    when (response.response) {
                        "1" -> locationAdapter.changeList(response.data?.schedule)
                        "9" -> activity?.let { logout(it) }
                        else -> showFailure(msgFailureDefault + " :" + response.response) { requestLocations() }
                    }
                }
            } catch (e: Throwable) {
                // Network, HTTP and parsing errors all land here. converterResponse turns them
                // into the message shown with a retry.
                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    showFailure(converterResponse(requireActivity(), e).message.toString()) { requestLocations() }
                }
            }
        }
    }

    /**
     * Called by LocationAdapter through its listener. The request carries only the user, today's
     * date and the current clock, with nothing from the row that was pressed.
     */
    override fun sendAbsent() {
        loading.show()
        GlobalScope.launch {
            try {
                val response = RetrofitConfig.apiService.sendAbsent(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    getToday(),
                    getClockNow()
                )

                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    when (response.response) {
                        "1" -> {
                            // Reloads the locations so the row just checked in shows its new
                            // status, while the success dialog is open.
                            requestLocations()
                            CustomAlertDialog(requireContext())
                                .setTitle("Sukses")
                                .setMessage("Berhasil Absen")
                                .setIsSingleButton(true)
                                .show()
                        }
                        "4" -> CustomAlertDialog(requireContext())
                            .setTitle("Peringatan")
                            .setMessage("Maaf, Anda tidak memiliki jadwal Dinas hari ini")
                            .setIsSingleButton(true)
                            .show()
                        "9" -> activity?.let { logout(it) }
                        else -> showFailure(msgFailureDefault + " :" + response.response) { sendAbsent() }
                    }
                }
            } catch (e: Throwable) {
                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    showFailure(converterResponse(requireActivity(), e).message.toString()) { sendAbsent() }
                }
            }
        }
    }

    /**
     * Coba Lagi closes the dialog and calls retry, which is the same request again. Batal only
     * closes the dialog.
     */
    private fun showFailure(message: String, retry: () -> Unit) {
        CustomAlertDialog(requireContext())
            .setTitle("Gagal")
            .setMessage(message)
            .setTextPositiveButton("Coba Lagi")
            .setTextNegativeButton("Batal")
            .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                    customAlertDialog.dismiss()
                    retry()
                }

                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                    customAlertDialog.dismiss()
                }
            })
            .show()
    }

    /**
     * Opens the map with the device's last known position, once ACCESS_FINE_LOCATION is granted.
     * Without a known position InputMapsActivity gets no extras.
     */
    private fun openInputMaps() {
        // Without permission this asks and returns. A grant comes back through
        // onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION_LOCATION)
            return
        }
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider's last fix is read, and it can be null when no fix exists.
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val intent = Intent(requireContext(), InputMapsActivity::class.java)
        if (location != null) {
            intent.putExtra("LATITUDE", location.latitude)
            intent.putExtra("LONGITUDE", location.longitude)
        }
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this fragment's request code with a granted first result reopens the map. A denial,
        // or an empty result after a cancelled request, does nothing.
        if (requestCode == REQUEST_PERMISSION_LOCATION && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openInputMaps()
        }
    }
}
