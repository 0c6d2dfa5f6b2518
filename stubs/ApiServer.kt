// Stand-in for the attendance API server, which can't be had here. It answers the app's
// form-encoded POSTs (bridge/ApiInterface.kt) with JSON, from the seed file stubs/seed.json and
// from what was sent before, kept in memory: device bindings, session tokens, attendance and
// special-mode requests. Saturdays, Sundays and the seed's holidays are libur. Codes: "1" done,
// "0" not found or bad input, "2" wrong api_key, "4" no attendance that day, "9" session
// ended, "13" another device. README gives the command that runs it alone; StartApp starts it too.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.UUID

class Seed(val api_key: String, val holidays: List<String>, val employees: List<Employee>)

class Employee(
    val nip: String, val telp: String, val nama: String, val skpd: String, val lat: String, val long: String,
    val jam_kerja_datang: String, val jam_kerja_pulang: String, val locations: List<Location>,
    val permits: List<Permit>, val attendance: List<Attendance>
)

class Location(val detail: String, val address: String, val lat: String, val long: String, val jenis_absen: String)

class Permit(val tanggal: String, val kode_ijin: String, val ijin: String)

class Attendance(
    val tanggal: String, var jam_datang: String?, var jam_pulang: String?,
    var mode_datang: String?, var mode_pulang: String?
)

class SpecialRequest(val jam: String, val lat: String?, val long: String?, val jenis: String, val keterangan: String?)

class ApiServer(private val seed: Seed, private val photo: ByteArray) {
    private val gson = Gson()
    private val devices = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    /** Attendance by nip, then date. */
    private val attendance = seed.employees.associate { e -> e.nip to e.attendance.associateBy { it.tanggal }.toMutableMap() }
    /** Special-mode requests by nip, then date. */
    private val requests = HashMap<String, MutableMap<String, MutableList<SpecialRequest>>>()

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (path.startsWith("foto/")) return send(exchange, 200, "image/png", photo)
        val form = String(exchange.requestBody.readBytes()).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val photoBase = "http://${exchange.requestHeaders.getFirst("Host")}/foto/"
        val answer = synchronized(this) { answer(path, form, photoBase) }
            ?: return send(exchange, 404, "text/plain", "not found".toByteArray())
        send(exchange, 200, "application/json", gson.toJson(answer).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun answer(path: String, form: Map<String, String>, photoBase: String): Any? {
        if (path !in listOf("login", "datahariini", "newlokasiabsen", "sendabsen", "sendinputmodekhusus",
                "laporanpertanggal", "laporanperbulan", "laporanpertahun")) return null
        if (form["api_key"] != seed.api_key) return code("2")
        if (path == "login") return login(form, photoBase)
        val employee = seed.employees.find { it.nip == form["nip"] }
        if (employee == null || tokens[employee.nip] != form["loggedin_token"]) return code("9")
        return when (path) {
            "datahariini" -> date(form["tanggal"])?.let { today(employee, it, photoBase) }
            "newlokasiabsen" -> date(form["tanggal"])?.let { locations(employee, it) }
            "sendabsen" -> date(form["tanggal"])?.let { sendAbsent(employee, it, form["jam"]) }
            "sendinputmodekhusus" -> date(form["tanggal"])?.let { sendSpecial(employee, it, form) }
            "laporanpertanggal" -> {
                val from = date(form["tanggal_awal"])
                val to = date(form["tanggal_akhir"])
                if (from == null || to == null) null else report(employee, from, to)
            }
            "laporanperbulan" -> month(form["tahun"], form["bulan"])?.let { report(employee, it.atDay(1), it.atEndOfMonth()) }
            else -> form["tahun"]?.toIntOrNull()?.let { yearReport(employee, it) }
        } ?: code("0")
    }

    private fun login(form: Map<String, String>, photoBase: String): Any {
        val employee = seed.employees.find { it.nip == form["nip"] && it.telp == form["telp"] } ?: return code("0")
        val device = form["imei"] ?: ""
        if (devices.getOrPut(employee.nip) { device } != device) return code("13")
        val token = UUID.randomUUID().toString()
        tokens[employee.nip] = token
        return mapOf(
            "response" to "1",
            "data" to mapOf(
                "nip" to employee.nip, "nama" to employee.nama, "foto" to "$photoBase${employee.nip}.png",
                "skpd" to employee.skpd, "loggedin_token" to token, "lat" to employee.lat, "long" to employee.long
            )
        )
    }

    private fun today(employee: Employee, day: LocalDate, photoBase: String): Any {
        val record = record(employee, day)
        val monthDays = (1..day.dayOfMonth).map { day.withDayOfMonth(it) }.filter { !isLibur(it) }
        return mapOf(
            "response" to "1",
            "data" to mapOf(
                "libur" to if (isLibur(day)) "1" else "0",
                "foto" to "$photoBase${employee.nip}.png",
                "jam_server" to System.currentTimeMillis() / 1000,
                "jam_datang" to shown(record?.jam_datang),
                "jam_pulang" to shown(record?.jam_pulang),
                "jam_kerja_datang" to employee.jam_kerja_datang,
                "jam_kerja_pulang" to employee.jam_kerja_pulang,
                "terlambat_menit" to late(employee, record).toString(),
                "pulangcepat_menit" to early(employee, record).toString(),
                "total" to monthDays.size.toString(),
                "hadir" to monthDays.count { checkedIn(employee, it) }.toString(),
                "tanpa_keterangan" to monthDays.count { it < day && isAbsent(employee, it) }.toString()
            )
        )
    }

    private fun locations(employee: Employee, day: LocalDate): Any {
        val record = record(employee, day)
        val schedule = employee.locations.map {
            mapOf(
                "jenis_absen" to it.jenis_absen, "detail" to it.detail, "addressOffice" to it.address,
                "lat" to it.lat, "long" to it.long,
                "status_absen_datang" to if (record?.jam_datang != null) "1" else "0",
                "jam_datang" to shown(record?.jam_datang),
                "status_absen_pulang" to if (record?.jam_pulang != null) "1" else "0",
                "jam_pulang" to shown(record?.jam_pulang)
            )
        } + requests[employee.nip]?.get(day.toString()).orEmpty().map {
            // Special-mode requests wait for a verification that nothing here gives.
            mapOf(
                "jenis_absen" to "request", "detail" to it.keterangan, "addressOffice" to "${it.lat}, ${it.long}",
                "lat" to it.lat, "long" to it.long, "status_absen_datang" to "0", "jam_datang" to shown(it.jam)
            )
        }
        return mapOf(
            "response" to "1",
            "data" to mapOf(
                "libur" to if (isLibur(day)) "1" else "0",
                "status_dinas" to if (employee.locations.isEmpty()) "0" else "1",
                "schedule" to schedule
            )
        )
    }

    private fun sendAbsent(employee: Employee, day: LocalDate, time: String?): Any? {
        if (time == null || clock(time) == null) return null
        if (isLibur(day) || employee.locations.isEmpty()) return code("4")
        val record = attendance[employee.nip]!!.getOrPut(day.toString()) { Attendance(day.toString(), null, null, null, null) }
        if (record.jam_datang == null) {
            record.jam_datang = time
            record.mode_datang = "Android"
        } else {
            record.jam_pulang = time
            record.mode_pulang = "Android"
        }
        return code("1")
    }

    private fun sendSpecial(employee: Employee, day: LocalDate, form: Map<String, String>): Any? {
        val time = form["jam"]
        if (time == null || clock(time) == null) return null
        if (isLibur(day)) return code("4")
        val jenis = form["jenis"]
        if (jenis != "datang" && jenis != "pulang") return null
        requests.getOrPut(employee.nip) { HashMap() }.getOrPut(day.toString()) { ArrayList() }
            .add(SpecialRequest(time, form["lat"], form["long"], jenis, form["keterangan"]))
        return code("1")
    }

    private fun report(employee: Employee, from: LocalDate, to: LocalDate): Any {
        val rows = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to && it <= LocalDate.now() }.map { day ->
            val record = record(employee, day)
            val permit = permit(employee, day)
            mapOf(
                "tanggal" to day.toString(),
                "jam_datang" to (shown(record?.jam_datang) ?: "00.00"),
                "jam_pulang" to (shown(record?.jam_pulang) ?: "00.00"),
                "mode_datang" to record?.mode_datang, "mode_pulang" to record?.mode_pulang,
                "libur" to if (isLibur(day)) 1 else 0,
                "kode_ijin" to permit?.kode_ijin, "ijin" to permit?.ijin,
                "terlambat_menit" to late(employee, record), "pulangcepat_menit" to early(employee, record),
                "jam_kerja_datang" to employee.jam_kerja_datang, "jam_kerja_pulang" to employee.jam_kerja_pulang
            )
        }.toList()
        return mapOf("response" to "1", "data" to mapOf("absensi" to rows))
    }

    private fun yearReport(employee: Employee, year: Int): Any {
        val months = (1..12).map { YearMonth.of(year, it) }.filter { it <= YearMonth.now() }.associate { month ->
            val days = (1..month.lengthOfMonth()).map { month.atDay(it) }
                .filter { it <= LocalDate.now() && !isLibur(it) }
            month.monthValue.toString() to mapOf(
                "hadir" to days.count { checkedIn(employee, it) },
                "tanpa_keterangan" to days.count { it < LocalDate.now() && isAbsent(employee, it) }
            )
        }
        return mapOf("response" to "1", "data" to months)
    }

    private fun code(response: String) = mapOf("response" to response)

    private fun isLibur(day: LocalDate) =
        day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY || day.toString() in seed.holidays

    private fun record(employee: Employee, day: LocalDate) = attendance[employee.nip]!![day.toString()]

    private fun permit(employee: Employee, day: LocalDate) = employee.permits.find { it.tanggal == day.toString() }

    private fun checkedIn(employee: Employee, day: LocalDate) = record(employee, day)?.jam_datang != null

    private fun isAbsent(employee: Employee, day: LocalDate) = !checkedIn(employee, day) && permit(employee, day) == null

    /** Minutes after the working day's start that the check-in came, or 0. */
    private fun late(employee: Employee, record: Attendance?): Double =
        record?.jam_datang?.let { minutes(clock(employee.jam_kerja_datang)!!, clock(it)!!) } ?: 0.0

    /** Minutes before the working day's end that the check-out came, or 0. */
    private fun early(employee: Employee, record: Attendance?): Double =
        record?.jam_pulang?.let { minutes(clock(it)!!, clock(employee.jam_kerja_pulang)!!) } ?: 0.0

    private fun minutes(from: LocalTime, to: LocalTime) = maxOf(0.0, Duration.between(from, to).seconds / 60.0)

    /** A time as "07.30", "07:30" or "07:30:15". */
    private fun clock(time: String): LocalTime? = runCatching { LocalTime.parse(time.replace('.', ':')) }.getOrNull()

    private fun shown(time: String?): String? = time?.let { clock(it)?.format(DateTimeFormatter.ofPattern("HH.mm")) }

    private fun date(text: String?): LocalDate? = runCatching { LocalDate.parse(text) }.getOrNull()

    private fun month(year: String?, month: String?): YearMonth? =
        runCatching { YearMonth.of(year!!.toInt(), month!!.toInt()) }.getOrNull()

    companion object {
        fun load(dir: File = File("stubs")) =
            ApiServer(Gson().fromJson(File(dir, "seed.json").readText(), Seed::class.java), File(dir, "foto.png").readBytes())
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    ApiServer.load().start(port)
    println("Attendance API stand-in on http://localhost:$port/")
}
