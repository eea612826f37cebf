/*
 * Returns the current local time as fourteen digits, from year to second; Locale.US keeps the
 * digits ASCII.
 */
package co.kr.tordeno.billyangel.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GeneralUtil {
    fun getCurrentTime(): String {
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
    }
}
