/*
 * Gson maps the login response into this class, reading loggedin_token as token and lat and long
 * as string coordinates.
 */
package nzhi.apps.epresensicilacap.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable val that defaults to null.
 */
data class LoginModel(
    @SerializedName("nip")
    val nip : String? = null,
    @SerializedName("nama")
    val name: String? = null,
    @SerializedName("foto")
    val photo: String? = null,
    @SerializedName("skpd")
    val skpd: String? = null,
    @SerializedName("loggedin_token")
    val token: String? = null,
    @SerializedName("lat")
    val latitude: String? = null,
    @SerializedName("long")
    val longitude: String? = null
)
