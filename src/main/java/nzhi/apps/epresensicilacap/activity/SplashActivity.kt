/*
 * Gates app launch behind a Play in-app update check and then routes the user to login or the
 * dashboard. onCreate sets up a fullscreen window, the SQLite user helper and the update manager,
 * then calls checkInAppUpdate. When no immediate update is needed, Delay waits one second and
 * picks the next screen by whether a stored "nip" value exists. onResume re-enters an update
 * already in progress, and onRestart repeats the check. onActivityResult repeats it after a non-OK
 * result for a matching request code. checkUpdate and checkDeveloperOption form a second path that
 * scrapes the store page for a version, then checks developer settings before calling Delay.
 */
package nzhi.apps.epresensicilacap.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite

class SplashActivity : AppCompatActivity() {

    /**
     * Created in onCreate. Delay dereferences it with !!, so setting it to null through the setter
     * before the one-second timer fires would throw.
     */
    private var userHelper_sqlite: UserHelper_sqlite? = null
    fun getUserHelper_sqlite(): UserHelper_sqlite?{
        return userHelper_sqlite
    }
    fun setUserHelper_sqlite(userHelper_sqlite: UserHelper_sqlite?){
        this.userHelper_sqlite = userHelper_sqlite
    }

    /**
     * Null until onCreate; every use goes through ?. so calls made before onCreate do nothing.
     */
    private var appUpdate: AppUpdateManager? = null
    /**
     * Request code passed to each startUpdateFlowForResult call in this class.
     */
    private var REQUEST_CODE: Int = 1711

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Translucent navigation, fullscreen and no title together give the splash layout the
        // whole screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // requestFeature must come before setContentView, or the platform throws, which is why the
        // window is configured first.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        // Built before checkInAppUpdate so that Delay, which the no-update paths reach, can read
        // from it.
        userHelper_sqlite = UserHelper_sqlite(this@SplashActivity.application)

        val versi = findViewById<TextView>(R.id.tversi)
        // Hard-coded display text; it matches the string checkUpdate compares against the scraped
        // store version.
        versi.text = "Versi 1.9.13"

        appUpdate = AppUpdateManagerFactory.create(this@SplashActivity)

        checkInAppUpdate()
    }

    /**
     * On success, an immediate update starts only when an update is available, IMMEDIATE is
     * allowed and the store's version code is not 38. For example, available code 39 starts the
     * flow, while code 38 or no update falls through to Delay. On failure, a single-button dialog
     * shows the error and its button reruns this method.
     */
    fun checkInAppUpdate() {
        appUpdate?.appUpdateInfo?.addOnSuccessListener { it ->
            Log.d("R3SPONSE", "device 38 | playstore ${it.availableVersionCode()}")
            // The safe call makes the comparison false for a null result, which leads to Delay.
            if (it?.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                if (38 != it.availableVersionCode()) {
                    Log.d("R3SPONSE", "ADA UPDATE")
                    // No Delay is scheduled on this branch, so navigation waits for the update
                    // flow; a non-OK result comes back through onActivityResult.
                    appUpdate?.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, this@SplashActivity,
                        REQUEST_CODE
                    )
                } else {
                    Delay()
                }
            } else {
                Delay()
            }
        }
        appUpdate?.appUpdateInfo?.addOnFailureListener {
            Log.d("R3SPONSE", it.message.toString())
            // The negative callback is empty because the dialog shows one button; retrying
            // registers both listeners again.
            CustomAlertDialog(this@SplashActivity)
                .setTitle("Terjadi Kesalahan")
                .setMessage(it.message.toString())
                .setTextPositiveButton("Coba Lagi")
                .setIsSingleButton(true)
                .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                    override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                        customAlertDialog.dismiss()
                        checkInAppUpdate()
                    }

                    override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                    }
                })
                .show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate too and on every return to the foreground, so an immediate update
        // the user left midway is resumed.
        inProgressUpdate()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results whose request code equals AppConfig.APP_CODE are handled; a null code
        // ignores every result.
        val code = AppConfig.APP_CODE
        if (code != null) {
            if (requestCode == code) {
                // A cancelled or failed update reruns the whole check, which can start the flow
                // again; RESULT_OK needs no action here.
                if (resultCode != RESULT_OK) {
                    Log.e("R3SPONSE", "Update flow failed! Result code: $resultCode")
                    checkInAppUpdate()
                }
            }
        }
    }

    fun inProgressUpdate() {
        appUpdate?.appUpdateInfo?.addOnSuccessListener {
            // Only this availability state restarts the flow; every other state is ignored.
            if (it?.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdate?.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, this@SplashActivity,
                    REQUEST_CODE
                )
            }
        }
    }

    /**
     * Reads the developer-settings flag. A nonzero value shows a dialog whose two buttons both
     * dismiss it and finish the activity, while zero proceeds to Delay.
     */
    internal fun checkDeveloperOption(context: Context) {
        var isMock = false
        // At or above JELLY_BEAN the flag is read (both branches do the same read); below it
        // isMock stays false and the check passes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isMock = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
        } else {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){
                isMock = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
            }
        }

        if (isMock){
            CustomAlertDialog(this)
                .setMessage("Smartphone anda terdeteksi menggunakan GPS Palsu")
                .setTextPositiveButton("Baik")
                .setIsSingleButton(true)
                .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                    override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                        customAlertDialog.dismiss()
                        finish()
                    }

                    override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                        customAlertDialog.dismiss()
                        finish()
                    }
                })
                .show()
        }else{
            Delay()
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a Looper thread such as
     * the main thread. After 1000 ms a null "nip" entry opens LoginActivity and any value opens
     * DashboardActivity, and finish removes the splash from the back stack.
     */
    private fun Delay() {
        Handler().postDelayed(Runnable {
            val data = userHelper_sqlite!!.getobject("nip")
            if(data == null){
                startActivity(Intent(applicationContext, LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(applicationContext, DashboardActivity::class.java))
                finish()
            }
        }, 1000)
    }

    internal fun checkUpdate(){
        // Runs on GlobalScope, so it is not tied to the activity's lifecycle. The network call
        // stays off the main thread and every dialog goes through runOnUiThread.
        GlobalScope.launch {
            // Stays empty when no matching element is found, which then counts as a different
            // version and shows the update dialog.
            var newVersion: String?=""
            try {
                val document = Jsoup.connect("https://play.google.com/store/apps/details?id=$packageName&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()

                if (document != null) {
                    // For each element whose own text contains "Current Version", every sibling's
                    // text is assigned in turn, so the last sibling of the last match wins.
                    val element = document.getElementsContainingOwnText("Current Version")
                    for (ele in element) {
                        if(ele.siblingElements() != null){
                            val sibElemets = ele.siblingElements()
                            for(sibElemet in sibElemets){
                                newVersion = sibElemet.text()
                            }
                        }
                    }

                }

                Log.d("V3RSION", "1.9.13 $newVersion")

                // cancel() only marks this coroutine's job as cancelled; runOnUiThread is not a
                // suspension point, so the code after it still runs.
                if("1.9.13" != newVersion) {
                    cancel()
                    runOnUiThread {
                        CustomAlertDialog(this@SplashActivity)
                            .setMessage("Versi Baru E-Presensi Cilacap Telah Tersedia, Silakan Melakukan Update Terbaru Melalui Playstore Anda")
                            .setTextPositiveButton("Update")
                            .setTextNegativeButton("Tidak Sekarang")
                            .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    // Opens the store listing through the market scheme; this
                                    // branch schedules no navigation, so the splash stays open.
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=${packageName}")
                                        )
                                    )
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    runOnUiThread(Runnable {
                                        customAlertDialog.dismiss()
                                        // Declining skips the update and moves on to the
                                        // developer-settings check, which leads to Delay when the
                                        // flag is off.
                                        checkDeveloperOption(baseContext)
                                    })
                                }

                            })
                            .show()
                    }
                }else{
                    cancel()
                    runOnUiThread(Runnable {
                        checkDeveloperOption(baseContext)
                    })
                }

            } catch (e: Exception) {
                // Network or parse failures show a retry dialog whose button launches a fresh
                // checkUpdate coroutine.
                cancel()
                Log.d("R3SPONSE", e.message.toString())
                runOnUiThread {
                    CustomAlertDialog(this@SplashActivity)
                        .setTitle("Terjadi Kesalahan")
                        .setMessage(e.message.toString())
                        .setTextPositiveButton("Coba Lagi")
                        .setIsSingleButton(true)
                        .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                            override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                                checkUpdate()
                            }

                            override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                            }
                        })
                        .show()
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()

        // Returning from a stopped state repeats the full update check, as onCreate did.
        checkInAppUpdate()
    }
}
