/*
 * Converts bytes to lowercase two-digit hex and back. For example, bytes 10 and -1 give "0aff",
 * and radix 16 turns "0aff" back into them.
 */
package co.kr.tordeno.billyangel.util

object ByteUtility {
    fun toHexString(bytes: ByteArray): String {
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun toBytes(hex: String, radix: Int): ByteArray {
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(radix).toByte() }
    }
}
