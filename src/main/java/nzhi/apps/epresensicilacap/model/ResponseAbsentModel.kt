/*
 * Response envelope holding a status string and an AbsentModel payload, either null if missing.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

data class ResponseAbsentModel (
    @SerializedName("response") val response: String? = null,
    @SerializedName("data") val data: AbsentModel? = null
)
