/*
 * Shows the signed-in user's attendance summary for today and fetches it again on each view
 * creation and on each swipe-to-refresh. requestData shows the loading dialog. It reads nip and
 * loggedin_token from UserHelper_sqlite and calls two API methods in a background coroutine. It
 * then passes the today model to setData on the UI thread. setData closes the dialog and branches
 * on the response code: "9" clears the stored user and goes back to login, "1" fills the views,
 * and any other code shows an error dialog that finishes the activity.
 */
package nzhi.apps.epresensicilacap.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.Picasso
import java.math.RoundingMode
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.bridge.RetrofitConfig
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.LoadingAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.getDate
import nzhi.apps.epresensicilacap.helper.getToday
import nzhi.apps.epresensicilacap.model.ResponseTodayModel

class Home2Fragment : Fragment() {
    /**
     * The three lateinit fields are assigned in onCreateView, and requestData and setData read
     * them, so they must be set before requestData runs.
     */
    lateinit var rootView: View
    lateinit var userhelperSqlite: UserHelper_sqlite
    lateinit var loadingAlertDialog: LoadingAlertDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to container. The fields below must be
        // assigned before requestData, because it uses loadingAlertDialog and userhelperSqlite
        // straight away.
        rootView = layoutInflater.inflate(R.layout.fragment_home, container, false)
        userhelperSqlite = UserHelper_sqlite(activity?.applicationContext)
        loadingAlertDialog = LoadingAlertDialog(requireContext())
        // The request runs on every onCreateView, so a fragment whose view is recreated fetches
        // the data again.
        requestData()

        //kode gestur refresh
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            // The refresh spinner is stopped at once, and the loading dialog shown by requestData
            // serves as the progress indicator.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            requestData()
        }

        rootView.findViewById<TextView>(R.id.tvlogout).setOnClickListener {
            CustomAlertDialog(requireContext())
                .setTitle("Keluar Aplikasi")
                .setMessage("Apakah anda yakin ingin keluar?")
                .setTextPositiveButton("Ya")
                .setTextNegativeButton("Tidak")
                .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                    override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                        // Logout deletes the stored "user_member" record, then finishAffinity
                        // closes this task's activities before LoginActivity starts, the same
                        // steps as response "9".
                        userhelperSqlite.delete("user_member")
                        activity?.finishAffinity()
                        startActivity(Intent(requireContext(), LoginActivity::class.java))
                    }

                    override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                        customAlertDialog.dismiss()
                    }
                })
                .show()
        }
        return rootView
    }

    private fun requestData() {
        loadingAlertDialog.show()
        // GlobalScope is not tied to the fragment's lifecycle, so the coroutine can finish after
        // the view is gone, which is why setData checks view first.
        GlobalScope.launch {
            try {
               // getToday() is split on "-", and parts 1 and 0 are passed to reportByMonth in that
               // order, so the format of getToday decides what each part holds.
               val  today = getToday().split("-")
               // the monthly report is requested first; its result is not used here
               RetrofitConfig.apiService.reportByMonth(AppConfig.api_key, userhelperSqlite.getobject("nip"), userhelperSqlite.getobject("loggedin_token"), today[1], today[0])
               val model = RetrofitConfig.apiService.getDataToday(userhelperSqlite.getobject("nip"), getToday(), userhelperSqlite.getobject("loggedin_token"), AppConfig.api_key)
                Log.d("R3SPONSE", model.toString())
                // When the fragment is detached, activity is null, so the result is dropped and
                // setData is not called.
                activity?.runOnUiThread {
                    setData(model)
                }
            } catch (e: Throwable) {
                // Any failure in either call or in the logging only closes the dialog and logs the
                // message, so the views keep whatever they showed before.
                loadingAlertDialog.dismiss()
                Log.d("R3SPONSE", e.message.toString())
            }
        }
    }


    internal fun setData(responseToday: ResponseTodayModel?) {
        loadingAlertDialog.dismiss()
        // The answer can come after another tab has replaced this one and its view is gone.
        if (view == null) return

        // A null model or a null response code falls through to the else branch.
        when (responseToday?.response) {
            "9" -> {
                userhelperSqlite.delete("user_member")
                activity?.finishAffinity()
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            "1" -> {
                // The builder is null when the fragment has no context, and each safe call below
                // then does nothing.
                val picassoBuilder = context?.let {
                    Picasso.Builder(it)
                }

                picassoBuilder?.listener { _, _, exception -> exception!!.printStackTrace() }
                Log.d("R3SPONSE", responseToday.data?.photo.toString())

                val pic = picassoBuilder?.build()

                pic?.load(responseToday.data?.photo)
                    ?.into(view!!.findViewById<ImageView>(R.id.fotoProfil))
                Picasso.get().load(responseToday.data?.photo).into(view!!.findViewById<ImageView>(R.id.fotoProfil))
                view!!.findViewById<TextView>(R.id.tvnama).text =
                    userhelperSqlite.getobject("nama")
                view!!.findViewById<TextView>(R.id.tvnip).text =
                    userhelperSqlite.getobject("nip")
                view!!.findViewById<TextView>(R.id.tvuptd).text =
                    userhelperSqlite.getobject("skpd")
                // A missing jamServer is passed to getDate as 0L.
                view!!.findViewById<TextView>(R.id.tvjamserver).text =
                    "Jam Server : " + getDate(responseToday.data?.jamServer ?: 0L)
                // Each missing time shows as "00.00" instead of being left blank.
                val jamDatang: String = responseToday.data?.jamDatang ?: "00.00"
                view!!.findViewById<TextView>(R.id.tvjammasuk).text = jamDatang
                val jamPulang: String = responseToday.data?.jamPulang ?: "00.00"
                view!!.findViewById<TextView>(R.id.tvjampulang).text = jamPulang
                val jamKerjaDatang: String = responseToday.data?.jamKerjaDatang ?: "00.00"
                val jamKerjaPulang: String = responseToday.data?.jamKerjaPulang ?: "00.00"
                view!!.findViewById<TextView>(R.id.tvjamkerja).text =
                    "Jam Kerja : $jamKerjaDatang - $jamKerjaPulang WIB"
                // The minutes are rounded away from zero to one decimal place, so 2.31 is shown as
                // 2.4 and 3.0 stays 3.0.
                val terlambat: Double? =
                    responseToday.data?.terlambatMenit?.toBigDecimal()?.setScale(1, RoundingMode.UP)
                        ?.toDouble()
                val pulangCepat: Double? =
                    responseToday.data?.pulangCepatMenit?.toBigDecimal()?.setScale(1, RoundingMode.UP)
                        ?.toDouble()
                view!!.findViewById<TextView>(R.id.tvdescmasuk).text =
                    "Terlambat $terlambat menit"
                view!!.findViewById<TextView>(R.id.tvdescpulang).text =
                    "Terlalu awal $pulangCepat menit"
                // hadir and tanpaKeterangan are shown as the server's strings, and the same hadir
                // string is parsed for the progress bar below.
                view!!.findViewById<TextView>(R.id.tvtotalhadir).text =
                    responseToday.data?.hadir
                view!!.findViewById<TextView>(R.id.tvtotalabsen).text =
                    responseToday.data?.tanpaKeterangan
                var progress = 0
                // When total is missing or parses to 0, progress stays 0 so the division is skipped.
                // Integer math truncates, e.g. hadir "7" and total "9" give 7 * 100 / 9 = 77.
                if ((responseToday.data?.total ?: "0").toInt() != 0) {
                    progress = (responseToday.data?.hadir
                        ?: "0").toInt() * 100 / (responseToday.data?.total ?: "0").toInt()
                }
                view!!.findViewById<ProgressBar>(R.id.viewprogress).progress = progress
                // The holiday dialog opens only after all the views are filled, and only when
                // libur is exactly "1".
                if (responseToday.data?.libur == "1") {
                    CustomAlertDialog(requireContext())
                        .setTitle("Informasi")
                        .setMessage("Hari ini adalah jadwal libur anda.")
                        .setIsSingleButton(true)
                        .show()
                }
            }
            else -> {
                // This branch handles every response code other than "9" and "1", including a null
                // model.
                CustomAlertDialog(requireContext())
                    .setTitle("Terjadi Kesalahan")
                    .setMessage("Maaf, NIP tidak ditemukan dalam database eSimpeg. Anda bisa menghubungi kantor BKPPD untuk info lebih lanjut")
                    .setIsSingleButton(true)
                    .setListener(object : CustomAlertDialog.CustomAlertDialogListener {
                        // Confirming closes the dialog and then finishes the host activity.
                        override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                            customAlertDialog.dismiss()
                            activity?.finish()
                        }

                        override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {}
                    })
                    .show()
                return
            }
        }
    }
}
