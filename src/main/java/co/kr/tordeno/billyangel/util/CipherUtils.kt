/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and returns the ciphertext as Base64
 * text via Base64Coder. The constructor turns the password's UTF-8 bytes into hex, converts that
 * with ByteUtility.toBytes into key bytes, builds the key through generateKey and creates a single
 * Cipher that every encrypt call reuses.
 */
package co.kr.tordeno.billyangel.util

import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.SecretKeySpec

class CipherUtils @Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    InvalidKeySpecException::class,
    NoSuchPaddingException::class
) constructor(password: String) {
    private var sk: String
    /**
     * The Cipher is created from this value only in init, so assigning a new transformation
     * afterwards doesn't change how encrypt works.
     */
    var transformation: String
    private var cipherPass: String
    private var key: Key? = null
    private var cipher: Cipher? = null

    init {
        transformation = "AES/ECB/PKCS5Padding"
        cipherPass = password
        sk = ByteUtility.toHexString(cipherPass.toByteArray(Charsets.UTF_8))
        // AES accepts only 16, 24 or 32-byte keys; any other length from toBytes makes cipher.init
        // throw InvalidKeyException on the first encrypt.
        key = generateKey("AES", ByteUtility.toBytes(sk, 16))
        cipher = Cipher.getInstance(transformation)
    }

    @Throws(Exception::class)
    fun encrypt(encryptStr: String): String {
        // Re-initialising before each call resets the shared Cipher, so every string is encrypted
        // on its own.
        cipher!!.init(Cipher.ENCRYPT_MODE, key)
        // PKCS5 padding always adds 1 to 16 bytes, so a 3-byte input gives 16 bytes of ciphertext
        // and a 16-byte input gives 32.
        val encryptionBytes: ByteArray = cipher!!.doFinal(encryptStr.toByteArray(Charset.forName("UTF-8")))
        return String(Base64Coder.encode(encryptionBytes))
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeyException::class, InvalidKeySpecException::class)
    fun generateKey(algorithm: String, keyData: ByteArray?): Key {
        var keySpec: KeySpec? = null
        val uppercase: String = algorithm.uppercase(Locale.getDefault())
        if ("DES" == uppercase) {
            keySpec = DESKeySpec(keyData)
        } else if ("DESede" == uppercase || "TripleDES" == uppercase) {
            keySpec = DESedeKeySpec(keyData)
        }
        return if (keySpec != null) {
            SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec)
        } else SecretKeySpec(keyData, algorithm)
    }
}
