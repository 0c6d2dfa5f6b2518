/*
 * Response envelope holding a status string and a DataReportModel payload, either null if missing.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

data class ResponseReportModel(
    @SerializedName("response") val response: String? = null,
    @SerializedName("data") val data: DataReportModel? = null
)
