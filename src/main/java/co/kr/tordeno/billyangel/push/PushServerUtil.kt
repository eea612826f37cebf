/*
 * Fetches this device's Firebase messaging token, posts it as JSON to a push API on a background
 * thread, saves it to preferences once a response body is read, and, when the response header
 * reports success, asks ServerUtil to register the token with the app's server. The raw response
 * text is then handed to the caller's ResultInterface. Separate helpers create the app's
 * notification channel and report whether notifications can be shown, as the codes 0, 1 or 2.
 * baseUrl is read each time a request is built, so changing it affects later registrations.
 */
package co.kr.tordeno.billyangel.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import co.kr.tordeno.billyangel.util.PreferencesUtil

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.waldget.stamp.util.ServerUtil

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class PushServerUtil {

    companion object {
        private val REQUEST: HashMap<String, Any> = HashMap()
        /**
         * Read on the worker thread when the URL is built, so a change made before that point
         * still applies to a pending request.
         */
        var baseUrl = "https://api-push.cloud.toast.com"

        @Throws(IOException::class)
        fun doRegisterToken(context: Context?, callback: ServerUtil.ResultInterface, uid: String?) {
            REQUEST.clear()
            // The token arrives asynchronously; if fetching it fails, the method returns without
            // ever calling callback, so a caller can't count on hearing back.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                } // Get new FCM registration REQUEST token
                val token = task.result
                Log.d("Myfirebasess", "Fetching FCM registration token : $token")
                // The network call runs on a new thread because Android forbids network I/O on the
                // main thread; callback.callbackResult therefore also runs on this worker thread,
                // not on the UI thread.
                val th = Thread {
                    var result = ""
                    try {
                        val conn =
                                URL("$baseUrl/push/v2.0/appkeys/YOUR_APP_KEY/tokens")
                                        .openConnection() as HttpURLConnection //appKey URL주소값 통신
                        val jsonObject = JSONObject()
                        jsonObject.accumulate("token", token)
                        jsonObject.accumulate("isNotificationAgreement", true)
                        jsonObject.accumulate("isAdAgreement", false)
                        jsonObject.accumulate("isNightAdAgreement", false)
                        jsonObject.accumulate("pushType", "GCM")
                        jsonObject.accumulate("timezoneId", "Asia/Seoul")
                        jsonObject.accumulate("uid", uid)
                        jsonObject.accumulate("country", "KR")
                        jsonObject.accumulate("language", "ko")
                        val request = jsonObject.toString()
                        conn.setRequestProperty("charset", "UTF-8")
                        conn.setRequestProperty(
                                "Content-Type",
                                "application/json"
                        ) //application JSON 형식으로 전송
                        // Enabling output makes HttpURLConnection send the request as a POST with
                        // the JSON body below.
                        conn.doOutput = true
                        conn.doInput = true
                        val os: OutputStream = conn.outputStream
                        os.write(request.toByteArray(Charsets.UTF_8))
                        os.flush()
                        os.close()
                        try {
                            // For an HTTP error status this getter throws IOException, which the
                            // catch below swallows, leaving result empty and the token unsaved.
                            val inputStream: InputStream? = conn.inputStream
                            if (inputStream != null) {
                                result = convertInputStreamToString(inputStream)
                                // The token is stored only after the body is read; a null context
                                // makes the !! throw, which the outer catch handles, but result
                                // already holds the body, so parsing and the callback still go
                                // ahead.
                                PreferencesUtil.setToken(context!!, token)
                            } else {
                                result = "Did not work!"
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            conn.disconnect()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Parsing runs even after a failed request: an empty result or the "fail" text
                    // throws JSONException here, so the server registration is skipped.
                    try {
                        val jsonObj = JSONObject(result)
                        val header = JSONObject(jsonObj.getString("header"))
                        // Only a header whose isSuccessful is true leads to the ServerUtil call;
                        // that call's own result is only logged.
                        if (header.getBoolean("isSuccessful")) {
                            //등록 성공한 경우에 서버로 토큰재등록 호출
                            ServerUtil.registerToken(
                                { s ->
                                    Log.d("test", "token result : $s")
                                },
                                "K0170000", uid
                            )
                        } else {
                            Log.d("test", "token register error")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // The caller gets the raw response body, or an empty string if no body was
                    // read, whatever the header said.
                    callback.callbackResult(result)
                }
                th.start()
            })
        }

        /**
         * Reads 4096-byte chunks into a buffer and decodes as UTF-8 only at the end, so a
         * multibyte character split across two chunks stays whole; a read error returns "fail" in
         * place of partial text.
         */
        private fun convertInputStreamToString(inputStream: InputStream): String {
            val buffer = ByteArrayOutputStream()
            val bytes = ByteArray(4096)
            try {
                while (true) {
                    val read = inputStream.read(bytes)
                    if (read == -1) {
                        break
                    }
                    buffer.write(bytes, 0, read)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return "fail"
            }
            return buffer.toString("UTF-8")
        }

        /**
         * The channel is created only if none with this ID exists yet, so later calls leave any
         * settings the user has changed untouched.
         */
        fun createPushChannel(context: Context) {
            Log.d("test", "createPushChannel")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (notificationManager.getNotificationChannel(MessagingService.NOTIFICATION_CHANNEL_ID) == null) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val channelName = "Channel"
                    val notificationChannel = NotificationChannel(MessagingService.NOTIFICATION_CHANNEL_ID, channelName, importance)
                    notificationChannel.enableLights(true)
                    notificationChannel.lightColor = Color.BLACK
                    notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    notificationChannel.enableVibration(true)
                    // Android reads the pattern as alternating off and on times in milliseconds,
                    // starting with a pause: wait 100, vibrate 200, wait 100, vibrate 200.
                    notificationChannel.vibrationPattern = longArrayOf(100, 200, 100, 200)
                    notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
        }

        /**
         * Returns 0 when the app's notifications are switched off, 2 when on Android O or later
         * the channel is missing or set to importance none, and 1 otherwise.
         */
        fun isNotificationChannelEnabled(context: Context): Int {
            val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (!notificationsEnabled) {
                return 0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(MessagingService.NOTIFICATION_CHANNEL_ID)) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = manager.getNotificationChannel(MessagingService.NOTIFICATION_CHANNEL_ID)
                return if (channel == null || channel.importance == NotificationManager.IMPORTANCE_NONE) 2 else 1
            }
            // Before Android O there are no channels, so the app-wide check alone decides.
            return 1
        }
    }

}
