/*
 * Gson target for two integer counts, each null when its key is absent.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

data class ReportYearModel(
    @SerializedName("hadir") val hadir: Int? = null,
    @SerializedName("tanpa_keterangan") val tanpaKeterangan: Int? = null
)
