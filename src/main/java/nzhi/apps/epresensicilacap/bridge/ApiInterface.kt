/*
 * Declares the attendance backend's endpoints for Retrofit. Every call is a suspend function that
 * sends a form-encoded POST, and the converter set up in RetrofitConfig turns its JSON reply into
 * a response model. Login sends nip, telp, api_key and an optional imei. Every other call carries
 * api_key, nip and loggedin_token, plus the date or period it concerns. The @Field strings are the
 * names the server reads, so renaming a Kotlin parameter changes nothing on the wire, but editing
 * an annotation string does.
 */
package nzhi.apps.epresensicilacap.bridge

import nzhi.apps.epresensicilacap.model.ResponseAbsentModel
import nzhi.apps.epresensicilacap.model.ResponseLoginModel
import nzhi.apps.epresensicilacap.model.ResponseReportModel
import nzhi.apps.epresensicilacap.model.ResponseReportModel2
import nzhi.apps.epresensicilacap.model.ResponseTodayModel

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {

    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("nip") nip: String,
        @Field("telp") telp: String,
        @Field("api_key") apiKey: String,
        @Field("imei") imei: String?
    ): ResponseLoginModel

    @FormUrlEncoded
    @POST("newlokasiabsen")
    suspend fun getAbsentLocation(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("tanggal") date: String
    ): ResponseAbsentModel

    @FormUrlEncoded
    @POST("datahariini")
    suspend fun getDataToday(
        @Field("nip") nip: String?,
        @Field("tanggal") date: String,
        @Field("loggedin_token") token: String?,
        @Field("api_key") apiKey: String
    ): ResponseTodayModel

    /**
     * The date and time are sent as two separate strings, tanggal and jam, in whatever format the
     * caller builds.
     */
    @FormUrlEncoded
    @POST("sendabsen")
    suspend fun sendAbsent(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("tanggal") date: String,
        @Field("jam") jam: String
    ): ResponseAbsentModel

    /**
     * Unlike sendAbsent, this also sends lat, long, jenis and keterangan. The coordinates travel
     * as strings, so their precision is whatever the caller formatted.
     */
    @FormUrlEncoded
    @POST("sendinputmodekhusus")
    suspend fun sendInputAbsent(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("tanggal") date: String,
        @Field("jam") jam: String,
        @Field("lat") lat: String,
        @Field("long") longitudes: String,
        @Field("jenis") type: String?,
        @Field("keterangan") note: String
    ): ResponseAbsentModel

    /**
     * The start and end dates go in tanggal_awal and tanggal_akhir. The daily-range report and the
     * monthly report both parse into ResponseReportModel.
     */
    @FormUrlEncoded
    @POST("laporanpertanggal")
    suspend fun reportByDate(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("tanggal_awal") startDate: String?,
        @Field("tanggal_akhir") finalDate: String?
    ): ResponseReportModel

    @FormUrlEncoded
    @POST("laporanperbulan")
    suspend fun reportByMonth(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("bulan") month: String?,
        @Field("tahun") year: String?
    ): ResponseReportModel

    /**
     * Only the yearly report parses into ResponseReportModel2, so a change to its reply shape
     * touches only this call.
     */
    @FormUrlEncoded
    @POST("laporanpertahun")
    suspend fun reportByYear(
        @Field("api_key") apiKey: String,
        @Field("nip") nip: String?,
        @Field("loggedin_token") token: String?,
        @Field("tahun") year: String?
    ): ResponseReportModel2

}
