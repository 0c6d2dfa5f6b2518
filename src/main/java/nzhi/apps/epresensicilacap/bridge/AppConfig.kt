package nzhi.apps.epresensicilacap.bridge

object AppConfig {

    /**
     * Base URL of the attendance API. The system property "epresensi.host" points it elsewhere;
     * by default it is the API stand-in on this machine.
     */
    val HOST: String = System.getProperty("epresensi.host") ?: "http://localhost:8080/"

    val api_key = "epresensi-cilacap-dev"

    /**
     * Request code of the in-app update flow, the one SplashActivity starts it with.
     */
    val APP_CODE: Int? = 1711
}
