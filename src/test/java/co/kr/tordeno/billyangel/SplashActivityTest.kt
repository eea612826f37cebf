package co.kr.tordeno.billyangel

import android.content.Intent
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule val servers = StubServers()

    @Test
    fun fetchesAppInfoThenOpensFirstScreenOnceWithoutUid() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val shadow = shadowOf(splash)
        idleUntil { shadow.peekNextStartedActivity() != null }
        assertEquals(FirstActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertNull(shadow.nextStartedActivity)
        val context = RuntimeEnvironment.getApplication()
        assertEquals("1", PreferencesUtil.getItem(context, PreferencesUtil.JOIN_TYPE))
    }

    @Test
    fun opensMainScreenWithLaunchExtrasWhenUidStored() {
        PreferencesUtil.setUID(RuntimeEnvironment.getApplication(), "42")
        val launch = Intent().putExtra("NotificationLink", "NOTICE")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val shadow = shadowOf(splash)
        idleUntil { shadow.peekNextStartedActivity() != null }
        val next = shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("NOTICE", next.getStringExtra("NotificationLink"))
    }
}
