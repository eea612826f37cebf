/*
 * Checks push handling: token registration, the notification channel state, and what a received
 * message does. With a UID stored, IDService sends a new token to the push stub and then to the
 * app server. MessagingService shows an in-app alert when the process is in the foreground and
 * otherwise posts a notification. appInFront sets the process importance and the notification
 * permission, receive delivers one message, and tapOpens replays a notification tap through
 * MainActivity. MainActivity.isReload is static, so setUp clears it before each test.
 */
package co.kr.tordeno.billyangel

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import co.kr.tordeno.billyangel.push.IDService
import co.kr.tordeno.billyangel.push.MessagingService
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val servers = StubServers()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The manager is looked up on each access.
     */
    private val manager get() = context.getSystemService(NotificationManager::class.java)!!
    private val notifications get() = shadowOf(manager)
    /**
     * Built lazily, on first use within each test.
     */
    private val service by lazy { Robolectric.setupService(MessagingService::class.java) }

    @Before
    fun setUp() {
        // isReload is static, so it is cleared here to keep one test's messages from affecting the
        // next.
        MainActivity.isReload = false
        // Each test starts with the same token, tok-1, which the registration checks expect.
        FirebaseMessaging.getInstance().installToken = "tok-1"
    }

    @Test
    fun newTokenWithStoredUidIsRegisteredWithPushThenAppServerAndKept() {
        PreferencesUtil.setUID(context, "42")
        // With UID 42 stored, the new token is registered with the push server and then the app
        // server, and is saved afterwards.
        Robolectric.setupService(IDService::class.java).onNewToken("tok-1")
        assertTrue(idleUntil { servers.app.registrations.isNotEmpty() })
        val push = servers.push.registrations.single()
        assertEquals("tok-1" to "42", push.getString("token") to push.getString("uid"))
        assertEquals(mapOf("pid" to "K0170000", "uid" to "42"), servers.app.registrations.single())
        assertEquals("tok-1", PreferencesUtil.getToken(context))
    }

    @Test
    fun nothingSentWithoutUidAndNoAppServerRegistrationWhenPushServerRefuses() {
        Robolectric.setupService(IDService::class.java).onNewToken("tok-1")
        var answer: String? = null
        // With no UID stored, onNewToken sends nothing; a direct call with an empty UID gets a
        // refusal with isSuccessful false.
        PushServerUtil.doRegisterToken(context, { answer = it }, "")
        assertTrue(idleUntil { answer != null })
        assertTrue(answer!!.contains("\"isSuccessful\":false"))
        assertTrue(servers.push.registrations.isEmpty() && servers.app.registrations.isEmpty())
    }

    @Test
    fun channelStateIsOffMissingThenOnOnceCreated() {
        notifications.setNotificationsEnabled(false)
        // 0 means notifications are off, 2 means they are on but the channel is not yet created,
        // and 1 means the channel exists.
        assertEquals(0, PushServerUtil.isNotificationChannelEnabled(context))
        notifications.setNotificationsEnabled(true)
        assertEquals(2, PushServerUtil.isNotificationChannelEnabled(context))
        PushServerUtil.createPushChannel(context)
        assertEquals(1, PushServerUtil.isNotificationChannelEnabled(context))
    }

    /**
     * Sets the process importance to foreground or cached and grants or denies POST_NOTIFICATIONS;
     * together these pick between the in-app alert and the notification.
     */
    private fun appInFront(front: Boolean, granted: Boolean = true) {
        val process = RunningAppProcessInfo(context.packageName, 1, null)
        process.importance = if (front) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        if (granted) shadowOf(context).grantPermissions(POST_NOTIFICATIONS) else shadowOf(context).denyPermissions(POST_NOTIFICATIONS)
    }

    private fun receive(title: String, rich: String? = null): Notification? {
        // Clears earlier notifications, so a non-null result must come from this message.
        manager.cancelAll()
        // Title and body "b" are always sent; richMessage is added only when given.
        service.onMessageReceived(RemoteMessage(data = mapOf("title" to title, "body" to "b") + listOfNotNull(rich?.let { "richMessage" to it })))
        // Returns the notification posted with id 0, or null if none was posted.
        return notifications.getNotification(0)
    }

    /**
     * A JSON fragment with one button whose link is given; callers wrap it in braces as
     * richMessage.
     */
    private fun button(link: String) = """"buttons":[{"name":"Go","link":"$link"}]"""

    /** Opens MainActivity with the notification's tap intent; returns the screen it opens in turn. */
    private fun tapOpens(n: Notification): Intent {
        // savedIntent is the intent the tap would send; MainActivity starts its next screen from
        // posted work, hence the wait.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun messageAlertsInAppInFrontElseNotifiesWithImageAndButtonThatOpensMainScreen() {
        PreferencesUtil.setUID(context, "42")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        appInFront(true)
        // In the foreground nothing is posted, the body shows in a dialog and isReload stays
        // false.
        assertNull(receive("Hi"))
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
        assertEquals("b", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(MainActivity.isReload)

        // Pausing MainActivity and marking the process cached send the next message to the
        // notification path.
        main.pause()
        appInFront(false)
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // A loopback server on a free port serves the decoded bytes at media.source; it is stopped
        // even if receive fails.
        val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        images.createContext("/a.png") { ex -> ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) } }
        images.start()
        val n = try {
            receive("Sale", """{"media":{"source":"http://127.0.0.1:${images.address.port}/a.png"},${button("NOTICE")}}""")!!
        } finally {
            images.stop(0)
        }
        // The one button becomes one action titled "Go", the fetched image becomes the large icon,
        // and posting sets isReload.
        assertEquals("Go", n.actions.single().title)
        assertNotNull(n.getLargeIcon())
        assertTrue(MainActivity.isReload)
        val opened = tapOpens(n)
        // The NOTICE link becomes the notice page with pid and the stored uid.
        assertTrue(opened.getStringExtra(MainActivity.URL_KEY)!!.endsWith("webui/notice.php?pid=K0170000&uid=42"))
    }

    @Test
    fun notificationTapRoutesCouponOtherLinksAndOrderTitles() {
        PreferencesUtil.setUID(context, "42")
        appInFront(false)
        assertTrue(tapOpens(receive("T", "{${button("COUPON")}}")!!).getStringExtra(MainActivity.URL_KEY)!!.contains("webui/coupon_book.php"))
        val link = "https://app.example/webui/event.php"
        val view = tapOpens(receive("T", "{${button(link)}}")!!)
        // A full URL button opens ACTION_VIEW for that same URL.
        assertEquals(Intent.ACTION_VIEW to Uri.parse(link), view.action to view.data)
        // checkActivities(true) makes intents that nothing handles fail to start; MainActivity
        // must still not finish.
        shadowOf(context).checkActivities(true)
        val unhandled = shadowOf(receive("T", "{${button("nowhere:x")}}")!!.contentIntent).savedIntent
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, unhandled).setup().get().isFinishing)
        // A message without buttons whose title carries the [Order] tag opens order history.
        assertTrue(tapOpens(receive("[Order] ready")!!).getStringExtra(MainActivity.URL_KEY)!!.contains("webui/order_history.php"))
    }

    @Test
    fun emptyButtonsNotifyWithoutTheLastButtonAndNothingIsPostedWithoutPermission() {
        appInFront(false)
        assertNotNull(receive("T", "{${button("NOTICE")}}")!!.actions)
        // An empty buttons list gives a notification with no actions.
        assertNull(receive("T", """{"buttons":[]}""")!!.actions)
        appInFront(false, granted = false)
        assertNull(receive("T"))
        // With the permission denied nothing is posted, but isReload is still set.
        assertTrue(MainActivity.isReload)
    }
}
