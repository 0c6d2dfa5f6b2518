/*
 * Gson reads the JSON key absensi into the absent list.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DataReportModel(
    @SerializedName("absensi")
    val absent : ArrayList<ReportModel>? = null
)
