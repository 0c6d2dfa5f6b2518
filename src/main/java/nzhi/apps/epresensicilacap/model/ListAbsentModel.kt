/*
 * One schedule entry, the element type of AbsentModel's schedule list; Gson maps snake_case keys
 * into it, and the office coordinates arrive as strings.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

/**
 * addressOffice and distance have no SerializedName, so Gson would fill them only from keys with
 * the same names; as vars they can be set after parsing.
 */
data class ListAbsentModel(
    @SerializedName("verification")
    val verification : String? = null,
    @SerializedName("jenis_absen")
    val jenisAbsen: String? = null,
    @SerializedName("lat")
    val latOffice: String? = null,
    @SerializedName("long")
    val longOffice : String? =null,
    @SerializedName("detail")
    val detail : String? = null,
    @SerializedName("status_absen_datang")
    val statusAbsenDatang: String? = null,
    @SerializedName("jam_datang")
    val jamDatang: String? = null,
    @SerializedName("status_absen_pulang")
    val statusAbsenPulang: String? = null,
    @SerializedName("jam_pulang")
    val jamPulang: String? = null,
    var addressOffice : String? = null,
    var distance : Double? = null
)
