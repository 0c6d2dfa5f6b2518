/*
 * Gson maps one JSON object onto twelve nullable properties, with each annotation binding a JSON
 * key to its Kotlin name, as foto becomes photo and jam_server becomes jamServer; only jamServer
 * is numeric (Long), and every other value is read as a String.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so a key missing from the JSON leaves its property null rather
 * than failing.
 */
data class TodayModel(
    @SerializedName("libur")
    val libur: String? = null,
    @SerializedName("foto")
    val photo: String? = null,
    @SerializedName("jam_server")
    val jamServer: Long? = null,
    @SerializedName("jam_datang")
    val jamDatang: String? = null,
    @SerializedName("jam_pulang")
    val jamPulang: String? = null,
    @SerializedName("jam_kerja_datang")
    val jamKerjaDatang: String? = null,
    @SerializedName("jam_kerja_pulang")
    val jamKerjaPulang: String? = null,
    @SerializedName("hadir")
    val hadir: String? = null,
    @SerializedName("tanpa_keterangan")
    val tanpaKeterangan: String? = null,
    @SerializedName("pulangcepat_menit")
    val pulangCepatMenit: String? = null,
    @SerializedName("terlambat_menit")
    val terlambatMenit: String? = null,
    @SerializedName("total")
    val total: String? = null
)
