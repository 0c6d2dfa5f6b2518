/*
 * Date and time text helpers. The getters format the device's current time with patterns in the
 * Indonesian locale ("in", "ID"). The conversion functions turn a date string or a Date into
 * another pattern. Each call builds a new SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package nzhi.apps.epresensicilacap.helper

import android.text.format.DateFormat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val SDF_DEFAULT = "yyyy-MM-dd"

const val SDF_1 = "EEE, dd MMM yyyy"

const val SDF_2 = "dd MMM yyyy"

const val SDF_CLOCK = "HH:mm:ss"

const val LOCALE_ID = "ID"

const val LOCALE_IN = "in"

val locale = Locale(LOCALE_IN, LOCALE_ID)

fun getToday() : String{
    val sdf = SimpleDateFormat(SDF_DEFAULT, locale)
    val calendar = Calendar.getInstance()
    return sdf.format(calendar.time)
}

fun getTodayWithDay() : String{
    val sdf = SimpleDateFormat(SDF_1, locale)
    val calendar = Calendar.getInstance()
    return sdf.format(calendar.time)
}

fun getClockNow() : String{
    val sdf = SimpleDateFormat(SDF_CLOCK, locale)
    val calendar = Calendar.getInstance()
    return sdf.format(calendar.time)
}

/**
 * The input is parsed in UTC with the default locale and formatted in the device time zone, so
 * patterns that include time shift by the zone offset. Input that does not match firstFormat
 * throws ParseException.
 */
fun String.formatDateCustomToCustom(firstFormat: String, formatResult: String) : String{
    val fromUser = SimpleDateFormat(firstFormat, Locale.getDefault())
    fromUser.timeZone = TimeZone.getTimeZone("UTC")
    val myDate = fromUser.parse(this)
    val sdf = SimpleDateFormat(formatResult, Locale(LOCALE_IN, LOCALE_ID))
    return sdf.format(myDate)
}

fun formatDateCustomToCustom(date: Date, formatResult: String) : String{
    val sdf = SimpleDateFormat(formatResult, Locale(LOCALE_IN, LOCALE_ID))
    return sdf.format(date)
}

/**
 * time is in seconds and becomes milliseconds here. "k" counts hours 1–24 with no padding, so 5
 * past midnight shows as "24:05".
 */
fun getDate(time: Long): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = time * 1000
    return DateFormat.format("k:mm", cal).toString()
}
