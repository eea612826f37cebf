/*
 * Builds the pieces of the payment link: a time-of-day stamp, an encrypted and URL-encoded field,
 * and a SHA-256 hex hash of a string.
 */
package co.kr.tordeno.billyangel.util

import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

class KisCipherUtils {

    companion object {
        fun getSystemDate() : String {
            val now = System.currentTimeMillis()
            val date = Date(now)

            // The pattern gives hours, minutes and seconds only, so 14:05:09 becomes a
            // six-character string such as "020509"; the date is not included.
            val sdfNow = SimpleDateFormat("hhmmss")
            return sdfNow.format(date)
        }

        @Throws(Exception::class)
        fun getH(parameters:String, key:String) :String {
            val cipherUtils = CipherUtils(key)
            return URLEncoder.encode(cipherUtils.encrypt(parameters), "UTF-8")
        }

        fun getParamHash256(password:String):String {
            val sbuf = StringBuffer()
            try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val input = password.toByteArray()
                messageDigest.update(input)
                val digest = messageDigest.digest()

                // two lowercase hex digits per digest byte
                for (aByte in digest) {
                    val `val` = aByte.toInt() and 0xff
                    // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                    // zero: byte 0x0a gives 10 + 256 = 266, "10a", then "0a".
                    sbuf.append(Integer.toString(`val` + 0x100, 16).substring(1))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // If the digest throws, the exception is only printed and the hex built up to that
            // point is returned.
            return sbuf.toString() 
        }
    }
}
