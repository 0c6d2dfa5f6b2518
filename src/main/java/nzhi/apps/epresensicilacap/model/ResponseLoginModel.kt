/*
 * Response envelope holding a status string and a LoginModel payload, either null if missing.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

data class ResponseLoginModel(
    @SerializedName("response") val response: String? = null,
    @SerializedName("data") val data: LoginModel? = null
)
