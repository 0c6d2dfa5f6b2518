/*
 * Session and location helpers. logout clears the stored user and returns to the login screen.
 * parseLatLongToAddress reverse-geocodes one coordinate with the device locale.
 */
package nzhi.apps.epresensicilacap.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder

import java.io.IOException
import java.util.Locale

import nzhi.apps.epresensicilacap.activity.LoginActivity

fun logout(activity: Activity) {
    // Clear Session
    UserHelper_sqlite(activity).delete("user_member")
    // The whole task is finished before LoginActivity starts, so Back cannot return to screens
    // from the ended session.
    activity.finishAffinity()
    activity.startActivity(Intent(activity, LoginActivity::class.java))
}

/**
 * Returns null when context is null, when no address is found or when the geocoder throws
 * IOException. Otherwise it returns at most one address. When context is non-null, latitude and
 * longitude must be non-null.
 */
fun parseLatLongToAddress(context: Context?, latitude: Double?, longitude: Double?): List<Address>? {
    var addresses: List<Address>? = null
    try {
        val geocoder = if (context != null) Geocoder(context, Locale.getDefault()) else null
        addresses = geocoder?.getFromLocation(latitude!!, longitude!!, 1)
        if (addresses!= null){
            if (addresses.isNotEmpty()){
                return addresses
            }
        }

    } catch (e: IOException) {
        e.printStackTrace()
    }
    return null
}
