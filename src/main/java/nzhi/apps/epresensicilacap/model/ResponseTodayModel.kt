/*
 * Gson-mapped wrapper pairing a response string with an optional nested TodayModel payload.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

data class ResponseTodayModel(
    @SerializedName("response")
    val response: String? = null,
    @SerializedName("data")
    val data: TodayModel? = null
)
