/*
 * Same envelope, but data decodes a JSON object whose keys map to ReportYearModel counts. Because
 * it is a HashMap, the key order from the JSON is not kept.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class ResponseReportModel2(
    @SerializedName("response") val response: String? = null,
    @SerializedName("data") val data: HashMap<String, ReportYearModel>? = null
)
