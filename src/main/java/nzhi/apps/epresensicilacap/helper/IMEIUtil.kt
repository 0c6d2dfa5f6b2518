/*
 * Returns an identifier for this device. On API 26 and later it is always
 * Settings.Secure.ANDROID_ID. On older versions the TelephonyManager device ID is tried first,
 * with a fallback to ANDROID_ID when that ID is null or when reading it throws SecurityException
 * because the phone-state permission is missing.
 */
package nzhi.apps.epresensicilacap.helper

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

object IMEIUtil {

    fun getDeviceId(context: Context): String {
        val deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            try {
                val manager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                if (manager.deviceId != null) {
                    manager.deviceId
                } else {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }

            } catch (ex: SecurityException) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        }
        Log.d("D3VICEID" , "" + deviceId)
        return deviceId
    }

}
