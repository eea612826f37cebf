/*
 * Receives FCM messages and shows them either through a registered in-app listener or as a system
 * notification. onMessageReceived wakes the screen and reads the title and body from the data
 * payload. It also takes an image URL and the first button's name and link from an optional
 * richMessage JSON string. These go into instance fields that sendNotification reads later, so
 * they must be set before it runs. The listener gets the message only when the app is in front;
 * otherwise a notification is posted and MainActivity.isReload is set.
 */
package co.kr.tordeno.billyangel.push

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.kr.tordeno.billyangel.MainActivity
import co.kr.tordeno.billyangel.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

class MessagingService : FirebaseMessagingService() {

    private var msg: String? = null
    private var btnName: String? = null
    private var link: String? = null
    private var bigPicture: Bitmap? = null

    companion object {
        private const val TAG = "FirebaseMsgService"
        const val NOTIFICATION_CHANNEL_ID = "CHAMSAEMILL_Channel_ID"
        const val NOTIFICATION_CHANNEL_NAME = "Channel"

        /**
         * Static listener shared by every service instance. While it is null, every message
         * becomes a notification, even when the app is in front.
         */
        private var messagingServiceInterface: MessagingServiceInterface? = null

        // 인터페이스 구축
        fun setMessagingServiceInterface(v: MessagingServiceInterface?) {
            messagingServiceInterface = v
        }
    }

    interface MessagingServiceInterface {
        fun showPushAlert(title: String?, msg: String?)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {


        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK
                    or PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG"
        )

        // The lock turns the screen on dimly and releases itself after 3000 ms, so no explicit
        // release is needed.
        wakeLock.acquire(3000)

        Log.d(TAG, "From: " + remoteMessage.from)


        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification
            Log.d(TAG, "Message Notification Body: " + notification!!.body)
        }

        // Only the data payload decides what is shown; a missing "title" or "body" key gives null
        // text.
        val data = remoteMessage.data
        msg = data["body"]
        // Cleared for each message so that a button from an earlier message does not carry over;
        // bitmap_url starts as null for the same reason.
        btnName = null
        link = null
        var bitmap_url: String? = null

        val keys = data.keys
        Log.d("test", "key : " + keys.contains("richMessage"))
        // Both checks are plain substring tests on the raw JSON text. One try covers both reads,
        // so a JSONException in the first (for example "source" present but no "media" object)
        // also skips the buttons. From
        // {"media":{"source":"a.jpg"},"buttons":[{"name":"Open","link":"b"}]} this yields
        // bitmap_url a.jpg, btnName Open and link b.
        if (keys.contains("richMessage")) {
            try {
                if (data.get("richMessage") != null && data.get("richMessage")!!.contains("source")) {
                    bitmap_url = JSONObject(data.get("richMessage")!!).getJSONObject("media").getString("source")
                }

                if (data.get("richMessage") != null && data.get("richMessage")!!.contains("buttons")) {
                    val buttonArray = JSONObject(data.get("richMessage")!!).getJSONArray("buttons")

                    // Only the first button is used. An empty array throws here and leaves btnName
                    // and link null.
                    val buttonObject = buttonArray.get(0) as JSONObject
                    btnName = buttonObject.getString("name")
                    link = buttonObject.getString("link")
                    Log.d("test", "name : $btnName")
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }


        // Both conditions must hold. A registered listener while the app is in the background, or
        // the app in front with no listener, falls through to a notification.
        if ((messagingServiceInterface != null) && isAppOnForeground(this)) {
            messagingServiceInterface!!.showPushAlert(data["title"], msg)
        } else {
            sendNotification(data["title"], msg, bitmap_url)
            MainActivity.isReload = true
        }

    }

    /**
     * Create and show a notification containing the received FCM message.
     */
    private fun sendNotification(title: String?, body: String?, img_url: String?) {
        val context = this

        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one.
        // The extras carry the message, and link comes from the field set in onMessageReceived.
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("NotificationMessage", body)
        intent.putExtra("NotificationTitle", title)
        intent.putExtra("NotificationLink", link)

        // RemoteView
        val normal = RemoteViews(packageName, R.layout.notification_custom_normal)
        val expanded = RemoteViews(packageName, R.layout.notification_custom_expanded)


        // Set Title and Body
        normal.setTextViewText(R.id.normalTitleTextView, title)
        normal.setTextViewText(R.id.normalBodyTextView, body)
        normal.setImageViewResource(R.id.normalImageView, R.mipmap.billyangel)

        expanded.setTextViewText(R.id.expandTitleTextView, title)
        expanded.setTextViewText(R.id.expandBodyTextView, body)


        if (img_url != null) {
            // Reset first so that a failed download does not reuse the previous message's image.
            // Any exception leaves it null, and the download blocks the calling thread.
            bigPicture = null
            try {
                val url = URL(img_url)
                val connection = url.openConnection()
                val input = connection.getInputStream()
                bigPicture = input.use { BitmapFactory.decodeStream(it) }
                expanded.setImageViewBitmap(R.id.expandImageView, bigPicture)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification rewrites the extras
        // of the same PendingIntent, and ONE_SHOT lets it fire only once. Android 12 and later
        // require a mutability flag, which is why FLAG_IMMUTABLE is added there.
        val pendingIntent = PendingIntent.getActivity(
            context, 0 /* Request code */, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Used only by the pre-Oreo branch; from Oreo on, the channel supplies the sound.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.billyangel)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            if (img_url != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(bigPicture)
                bigPictureStyle.setBigContentTitle(title)
                bigPictureStyle.setSummaryText(body)
                //SetBig Image
                mBuilder.setStyle(bigPictureStyle)
                mBuilder.setLargeIcon(bigPicture)
            }

            // The action appears only when the name and link are both non-empty. It reuses the
            // content PendingIntent, so tapping it opens MainActivity with the same extras.
            if ((link != null) && (link!!.length != 0) && (btnName != null) && (btnName!!.length != 0)) {
                mBuilder.addAction(R.mipmap.billyangel, btnName, pendingIntent)
            }


            val mNotificationManager = NotificationManagerCompat.from(context)

            // Posting needs POST_NOTIFICATIONS; without it the message is not shown, yet the
            // caller still sets isReload. The fixed id 0 makes each notification replace the
            // previous one.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    "android.permission.POST_NOTIFICATIONS"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mNotificationManager.notify(0, mBuilder.build())
            }

        } else {
            // Before Oreo there are no channels, so sound, vibration (wait 1000 ms, then vibrate
            // 1000 ms), lights and priority are set on the builder.
            val notificationBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.billyangel)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(longArrayOf(1000, 1000))
                .setLights(Color.BLUE, 1, 1)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setContentIntent(pendingIntent)

            if (img_url != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(bigPicture)
                bigPictureStyle.setBigContentTitle(title)
                bigPictureStyle.setSummaryText(body)
                //SetBig Image
                notificationBuilder.setStyle(bigPictureStyle)
                notificationBuilder.setLargeIcon(bigPicture)
            }

            if ((link != null) && (link!!.length != 0) && (btnName != null) && (btnName!!.length != 0)) {
                notificationBuilder.addAction(R.mipmap.billyangel, btnName, pendingIntent)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.notify(0, notificationBuilder.build())

        }
    }


    /**
     * Looks for a running process that is named after the package and has foreground importance. A
     * null process list counts as not in front.
     */
    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false

        val packageName = context.packageName

        for (appProcess in appProcesses) {

            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }
        return false
    }
}
