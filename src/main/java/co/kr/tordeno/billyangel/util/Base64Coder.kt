/*
 * Encodes bytes as standard padded Base64 text, returned as a char array.
 */
package co.kr.tordeno.billyangel.util

import java.util.Base64

object Base64Coder {
    fun encode(bytes: ByteArray): CharArray {
        return Base64.getEncoder().encodeToString(bytes).toCharArray()
    }
}
