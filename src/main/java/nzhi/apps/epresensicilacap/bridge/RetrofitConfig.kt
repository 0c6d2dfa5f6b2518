/*
 * Builds one Retrofit client for the backend at AppConfig.HOST, with lenient Gson parsing and
 * basic HTTP logging, and exposes the ApiInterface created from it.
 */
package nzhi.apps.epresensicilacap.bridge

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitConfig {

    /**
     * This is created once, when the object is first accessed, and every caller shares it.
     */
    val apiService: ApiInterface = setConnection().create(ApiInterface::class.java)

    private fun setConnection(): Retrofit {

        // Lenient mode lets Gson accept slightly malformed JSON replies instead of failing on
        // them.
        val gson = GsonBuilder().setLenient().create()

        // Request bodies carry api_key and loggedin_token, so only request lines are logged
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        return Retrofit.Builder()
            .baseUrl(AppConfig.HOST)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

}
