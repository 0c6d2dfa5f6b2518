/*
 * Turns a failed network call into a FailureModel for the UI. A Retrofit HttpException keeps its
 * status code and HTTP message, plus the raw error body unless the code is 401. A 401 also closes
 * every activity in the task and opens LoginActivity before returning. Any other throwable, or an
 * exception raised while reading the response, becomes a 400 model with the default message.
 */
package nzhi.apps.epresensicilacap.helper

import android.app.Activity
import android.content.Intent

import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.model.FailureModel

import retrofit2.HttpException

fun converterResponse(activity: Activity, throwable: Throwable): FailureModel{
    return if (throwable is HttpException){
        try {
            // The body is read once, before branching, because string() consumes the OkHttp body
            // stream.
            val errBody = throwable.response()?.errorBody()?.string()
            if (throwable.response()?.code() == 401){
                activity.finishAffinity()
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
                FailureModel(
                    throwable.response()?.code(),
                    msgFailure401,
                    throwable.response()?.message(),
                    null
                )
            }else{
                FailureModel(
                    throwable.response()?.code(),
                    msgFailureDefault,
                    throwable.response()?.message(),
                    errBody
                )
            }
        }catch (e: Exception){
            // This 400 is set here, not received from the server.
            FailureModel(
                400,
                msgFailureDefault,
                e.message
            )
        }
    }else{
        FailureModel(
            400,
            msgFailureDefault,
            throwable.message
        )
    }
}

private const val msgFailureServer = "Maaf server mengalami gangguan, kami akan segera memperbaiki"

/**
 * A 401 shows the server-trouble text, not the connection text.
 */
private val msgFailure401 = msgFailureServer

val msgFailureDefault = "Tidak bisa menghubungi server, cek koneksi internet anda atau cobalah sesaat lagi"
