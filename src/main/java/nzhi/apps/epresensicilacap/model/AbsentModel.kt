/*
 * Gson maps a JSON object with the keys libur, status_dinas and schedule into this class, and a
 * missing key leaves its field null.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AbsentModel(
    @SerializedName("libur")
    val libur : String? = null,
    @SerializedName("status_dinas")
    val statusDinas : String? =null,
    @SerializedName("schedule")
    val schedule : ArrayList<ListAbsentModel>? = null
)
