/*
 * Drives SplashActivity under Robolectric against the StubServers rule's local servers and checks
 * which screen it opens. With no saved UID it should open FirstActivity and store "1" as the join
 * type. With a saved UID it should open MainActivity and pass on the launch intent's
 * NotificationLink extra. When the app server's data has no entry for the app id, it should open
 * nothing. Each test polls through idleUntil, which runs the main looper while the app's threads
 * finish.
 */
package co.kr.tordeno.billyangel

import android.content.Intent
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.waldget.stamp.util.ServerUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.AppServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule val servers = StubServers()

    @Test
    fun fetchesAppInfoThenOpensFirstScreenOnceWithoutUid() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val shadow = shadowOf(splash)
        // Waits until the splash has started some activity, or until the default 5-second limit
        // runs out.
        idleUntil { shadow.peekNextStartedActivity() != null }
        assertEquals(FirstActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        // Reading nextStartedActivity removes that intent from the shadow's queue, so null here
        // proves only one screen was started.
        assertNull(shadow.nextStartedActivity)
        val context = RuntimeEnvironment.getApplication()
        assertEquals("1", PreferencesUtil.getItem(context, PreferencesUtil.JOIN_TYPE))
    }

    @Test
    fun opensMainScreenWithLaunchExtrasWhenUidStored() {
        // The UID is saved before the activity is built, so the splash already finds it when it is
        // created.
        PreferencesUtil.setUID(RuntimeEnvironment.getApplication(), "42")
        val launch = Intent().putExtra("NotificationLink", "NOTICE")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val shadow = shadowOf(splash)
        idleUntil { shadow.peekNextStartedActivity() != null }
        val next = shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("NOTICE", next.getStringExtra("NotificationLink"))
    }

    @Test
    fun staysWithoutAppInfoWhenServerDoesNotKnowTheAppId() {
        // An empty JSON object makes AppServer's app_info lookup miss every app_id and reply
        // {"result":"404"}.
        val data = File.createTempFile("apps", ".json").apply { writeText("{}"); deleteOnExit() }
        val unknown = AppServer(data.path).start()
        try {
            // This replaces the baseUrl that StubServers set in before(). The rule's after() stops
            // only its own servers, so this server is stopped in the finally block.
            ServerUtil.baseUrl = unknown.url
            val shadow = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
            // idleUntil returns false on time-out, so this asserts that no screen was started
            // within 2000 ms.
            assertFalse(idleUntil(2000) { shadow.peekNextStartedActivity() != null })
            // Without app info, no join type may be stored.
            assertNull(PreferencesUtil.getItem(RuntimeEnvironment.getApplication(), PreferencesUtil.JOIN_TYPE))
        } finally {
            unknown.stop()
        }
    }
}
