/*
 * Runs the login screen. It checks that the two input fields are filled, then sends them to the
 * remote login call together with the API key and a device id. On success it stores the returned
 * profile locally and opens the dashboard. The device id is read in checkPhoneStatePermission,
 * either at once if READ_PHONE_STATE is already held or after the grant callback runs that check
 * again. A login sent before the grant therefore carries a null id. The network call runs in a
 * GlobalScope coroutine, and each outcome switches back to the UI thread to dismiss the loading
 * dialog and show its result.
 */
package nzhi.apps.epresensicilacap.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.bridge.RetrofitConfig
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.IMEIUtil
import nzhi.apps.epresensicilacap.helper.LoadingAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.converterResponse

class LoginActivity : AppCompatActivity() {

    val TAG = this::class.java.simpleName
    /**
     * Set only once READ_PHONE_STATE is held. Until then it stays null and is passed to the login
     * call as null.
     */
    var imeiDevice: String? = null
    /**
     * Request code that onRequestPermissionsResult compares against to recognise this activity's
     * phone-state request.
     */
    val REQUEST_PERMISSION_PHONE_STATE = 1

    lateinit var userhelperSqlite: UserHelper_sqlite
    lateinit var loading: LoadingAlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        userhelperSqlite = UserHelper_sqlite(this)
        loading = LoadingAlertDialog(this)
        // The check runs before the click listener is attached, so if permission was granted
        // earlier, the device id is already set before the first tap.
        checkPhoneStatePermission()

        btn_login.setOnClickListener {
            // isBlank is true for empty text as well, so a field holding only spaces is rejected
            // too. Validation stops at the first empty field and moves focus there.
            if (edNIP.text.isNullOrEmpty() || edNIP.text.isBlank()) {
                edNIP.error = "Tidak boleh kosong"
                edNIP.requestFocus()
                return@setOnClickListener
            }
            if (ednotel.text.isNullOrBlank() || ednotel.text.isNullOrEmpty()) {
                ednotel.error = "Tidak boleh kosong"
                ednotel.requestFocus()
                return@setOnClickListener
            }

            val nip = edNIP.text.toString()
            val phone = ednotel.text.toString()
            // Both values are passed exactly as typed, without trimming.
            login(nip, phone)
        }
    }

    private fun login(nip: String, phone: String) {
        loading.show()
        // The coroutine runs off the main thread, so every dialog and navigation step below goes
        // through runOnUiThread.
        GlobalScope.launch {
            try {
                val response = RetrofitConfig.apiService.login(
                    nip, phone, AppConfig.api_key, imeiDevice
                )
                // Only the response code is logged; the model carries the session token
                Log.d("BlaBla", response.response.toString())
                // "1" is success and "13" means this device is not allowed. Any other code, or a
                // missing one, falls to the not-found message.
                if (response.response == "1") {
                    this@LoginActivity.runOnUiThread {
                        loading.dismiss()
                        // Any field missing from response.data, or a null data object, is stored
                        // as an empty string. The third argument is always passed empty.
                        userhelperSqlite.saveuser(
                            response.data?.nip ?: "",
                            response.data?.name ?: "",
                            "" ,
                            response.data?.token ?: "",
                            response.data?.photo ?: "",
                            response.data?.skpd ?: "",
                            response.data?.latitude ?: "",
                            response.data?.longitude ?: ""
                        )
                        val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
                        // finish() is not called, so LoginActivity stays on the back stack beneath
                        // the dashboard.
                        startActivity(intent)
                    }
                } else if (response.response == "13") {
                    this@LoginActivity.runOnUiThread {
                        loading.dismiss()
                        CustomAlertDialog(this@LoginActivity)
                            .setTitle("Login Gagal")
                            .setMessage("Maaf, Anda tidak diijinkan Login Melalui Perangkat Ini. Silakan Hubungi Admin OPD Anda")
                            .setIsSingleButton(true)
                            .show()
                    }
                } else {
                    this@LoginActivity.runOnUiThread {
                        loading.dismiss()
                        CustomAlertDialog(this@LoginActivity)
                            .setTitle("Login Gagal")
                            .setMessage("Maaf, NIP/No HP Anda tidak ditemukan dalam database eSimpeg. Anda bisa menghubungi kantor BKPPD untuk info lebih lanjut")
                            .setIsSingleButton(true)
                            .show()
                    }
                }

            } catch (e: Throwable) {
                // Any exception thrown by the API call or by the response handling above lands
                // here. converterResponse turns it into an object whose message is shown in the
                // dialog.
                Log.e(TAG, e.stackTraceToString())
                this@LoginActivity.runOnUiThread {
                    loading.dismiss()
                    val failure = converterResponse(this@LoginActivity, e)
                    CustomAlertDialog(this@LoginActivity)
                        .setTitle("Login Gagal")
                        .setMessage(failure.message.toString())
                        .setIsSingleButton(true)
                        .show()
                }
            }
        }
    }

    private fun checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this@LoginActivity, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {

            // Request the permission
            ActivityCompat.requestPermissions(
                this@LoginActivity,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                REQUEST_PERMISSION_PHONE_STATE
            )
        } else {
            // Permission has already been granted
            imeiDevice = IMEIUtil.getDeviceId(this@LoginActivity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            // With a single requested permission, index 0 is READ_PHONE_STATE. On a grant, running
            // the check again takes its granted branch and reads the device id. On a denial
            // nothing happens, imeiDevice stays null and no new request is made.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                // Permission granted, you can now use READ_PHONE_STATE

                checkPhoneStatePermission()
            }
        }
    }


}
