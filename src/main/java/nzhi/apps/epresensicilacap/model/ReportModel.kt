/*
 * Holds one report record as Gson decodes it: each SerializedName annotation binds a snake_case
 * JSON key to a camelCase property. Clock times and the date stay as raw strings, minute counts
 * are Double, and id_ketentuan and libur are Int.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so Kotlin also emits a no-argument constructor
 * that Gson can use. Any key missing from the JSON leaves its property null instead of failing.
 */
data class ReportModel(
    @SerializedName("libur") val libur: Int? = null,
    @SerializedName("jamkurang") val jamkurang: Double? = null,
    @SerializedName("terlambat_menit") val terlambatMenit: Double? = null,
    @SerializedName("logger") val logger: String? = null,
    @SerializedName("cek_libur") val cekLibur: Boolean? = null,
    @SerializedName("jam_kerja_datang") val jamKerjaDatang: String? = null,
    @SerializedName("jam_kerja_pulang") val jamKerjaPulang: String? = null,
    @SerializedName("kode_ijin") val kodeIjin: String? = null,
    @SerializedName("mode_pulang") val modePulang: String? = null,
    @SerializedName("jam_datang") val jamDatang: String? = null,
    @SerializedName("mode_datang") val modeDatang: String? = null,
    @SerializedName("jam_pulang") val jamPulang: String? = null,
    @SerializedName("ijin") val ijin: String? = null,
    @SerializedName("id_ketentuan") val idKetentuan: Int? = null,
    @SerializedName("pulangcepat_menit") val pulangcepatMenit: Double? = null,
    @SerializedName("tanggal") val tanggal: String? = null
)
