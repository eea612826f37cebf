/*
 * Talks to the server at baseUrl through blocking HttpURLConnection calls and reports whether the
 * device is online. getAppInfo sends a GET with URL-encoded query values, and registerToken POSTs
 * a form body. Both hand the whole response body to the callback on the calling thread, so they
 * must run off the main thread. A failed connection or an error status throws IOException out of
 * readBody, and then the callback is not called.
 */
package com.waldget.stamp.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import co.kr.tordeno.billyangel.Constant
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class ServerUtil {

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface ResultInterface {
        fun callbackResult(result: String)
    }

    companion object {
        /**
         * A var that is read on each request, so changing it redirects later calls.
         */
        var baseUrl = Constant.checkURL + Constant.versionName

        /**
         * Both query values are URL-encoded, so spaces or "&" in appId or type cannot split the
         * query.
         */
        @Throws(IOException::class)
        fun getAppInfo(callback: ResultInterface, appId: String, type: String) {
            val conn = URL("$baseUrl/app_info?app_id=${encode(appId)}&type=${encode(type)}")
                .openConnection() as HttpURLConnection
            callback.callbackResult(readBody(conn))
        }

        @Throws(IOException::class)
        fun registerToken(callback: ResultInterface, pid: String, uid: String?) {
            val conn = URL("$baseUrl/register_token").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // A null uid is sent as an empty value. The use block closes the body stream before
            // the response is read.
            conn.outputStream.use { it.write("pid=${encode(pid)}&uid=${encode(uid ?: "")}".toByteArray()) }
            callback.callbackResult(readBody(conn))
        }

        fun isOnline(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns false when no capabilities are reported for the active network.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

        private fun readBody(conn: HttpURLConnection): String =
            try {
                // readText reads the whole body as UTF-8. The finally block disconnects even when
                // reading throws.
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
    }
}
