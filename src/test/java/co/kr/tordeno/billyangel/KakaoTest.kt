/*
 * Checks Kakao login from FirstActivity's button, and withdrawal and logout through bridge calls
 * on MainActivity and on a pushed ExternalWebViewActivity. Each test sets kakaoTalkInstalled,
 * account and signedIn on UserApiClient.instance to steer the login path. A successful login opens
 * LoginWebViewActivity on the user_agree page with the account's id, nickname, age range, birthday
 * and gender appended; a failed one opens nothing. Withdrawal unlinks Kakao before the page's
 * withdraw() runs, logging in again first when the session has ended. Logout clears the stored
 * UID, signs out of Kakao and restarts at FirstActivity in a new task.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.webkit.WebView
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.AgeRange
import com.kakao.sdk.user.model.Gender
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class KakaoTest {
    @get:Rule val servers = StubServers()
    private val kakao = UserApiClient.instance
    private val context = RuntimeEnvironment.getApplication()
    private val agree = "https://app.example/webui/user_agree.php?pid=K0170000&social_type=kakao"

    private fun clickKakao(): Intent? {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        // The started screen is read right after the click, with no idle.
        first.binding.KAKAOLoginButton.performClick()
        return shadowOf(first).nextStartedActivity
    }

    @Test
    fun kakaoTalkLoginAsksMissingScopesAndOpensAgreePage() {
        // KakaoTalk is installed, but the account still needs agreement for gender and age range.
        kakao.kakaoTalkInstalled = true
        val account = Account(profile = Profile("Kim"), ageRange = AgeRange.AGE_20_29, birthday = "0101",
            gender = Gender.MALE, genderNeedsAgreement = true, ageRangeNeedsAgreement = true)
        kakao.account = User(7, account)
        val next = clickKakao()!!
        assertEquals(LoginWebViewActivity::class.java.name, next.component!!.className)
        // Traced: id 7, nickname Kim, AGE_20_29 gives age_range 2, and MALE gives gender 1.
        assertEquals("$agree&social_id=7&nickname=Kim&age_range=2&birthday=0101&gender=1",
            next.getStringExtra(LoginWebViewActivity.URL_KEY))
        // Login asked for the missing scopes, and that cleared both flags on the account.
        assertFalse(account.genderNeedsAgreement || account.ageRangeNeedsAgreement)
    }

    @Test
    fun accountLoginWithoutKakaoTalkGivesThatUsersAgreePageAndAFailedLoginNothing() {
        kakao.account = User(8, Account(ageRange = AgeRange.AGE_30_39, gender = Gender.FEMALE))
        // Without KakaoTalk, the account login still works. Missing nickname and birthday become
        // empty, AGE_30_39 gives 3 and FEMALE gives 2.
        assertEquals("$agree&social_id=8&nickname=&age_range=3&birthday=&gender=2",
            clickKakao()!!.getStringExtra(LoginWebViewActivity.URL_KEY))
        kakao.reset()
        kakao.kakaoTalkInstalled = true
        // After reset, with KakaoTalk installed and no account, login fails and no screen opens.
        assertNull(clickKakao())
    }

    /**
     * Loading about:blank afterwards changes lastLoadedUrl, so the next wait cannot pass on the
     * previous withdraw() call.
     */
    private fun withdrawn(web: WebView) =
        idleUntil { shadowOf(web).lastLoadedUrl == "javascript:withdraw()" }.also { web.loadUrl("about:blank") }

    private fun assertOpensFirstScreenAsNewTask(activity: Activity) {
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FirstActivity::class.java.name, next.component!!.className)
        // The mask checks that both flags are set and ignores any others.
        val task = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(task, next.flags and task)
    }

    /** Kakao unlink then withdraw(); an expired session: re-login prompt, OK, login, unlink again; other members at once. */
    private fun assertWithdrawals(web: WebView) {
        // Account 1 is signed in, so the first unlink also clears the stored UID.
        kakao.account = User(1, Account())
        kakao.signedIn = true
        bridge(web, "memberUnlink", "kakao")
        assertTrue(withdrawn(web))
        assertFalse(kakao.signedIn)
        assertNull(PreferencesUtil.getUID(context))

        // While signed out, a second Kakao unlink shows the re-login dialog. OK logs in, unlinks,
        // and then runs withdraw().
        bridge(web, "memberUnlink", "kakao")
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(withdrawn(web))
        assertFalse(kakao.signedIn)

        kakao.signedIn = true
        // Other member types withdraw at once and leave the Kakao session as it is.
        bridge(web, "memberUnlink", "naver")
        assertTrue(withdrawn(web))
        assertTrue(kakao.signedIn)
    }

    @Test
    fun mainScreenWithdrawsLogsOutAndFinishes() {
        PreferencesUtil.setUID(context, "42")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = main.binding.mainWebView
        assertWithdrawals(web)

        PreferencesUtil.setUID(context, "42")
        // memberUnlinkFinish clears the UID and restarts at the first screen.
        bridge(web, "memberUnlinkFinish", "")
        assertNull(PreferencesUtil.getUID(context))
        assertOpensFirstScreenAsNewTask(main)

        PreferencesUtil.setUID(context, "42")
        // logOut also signs out of Kakao before restarting.
        bridge(web, "logOut", "")
        assertNull(PreferencesUtil.getUID(context))
        assertFalse(kakao.signedIn)
        assertOpensFirstScreenAsNewTask(main)
    }

    @Test
    fun pushedScreenWithdrawsAndLogsOut() {
        PreferencesUtil.setUID(context, "42")
        val intent = Intent(context, ExternalWebViewActivity::class.java)
        ExternalWebViewActivity.setIntent(intent, "https://app.example/webui/my_info.php", null, false)
        val pushed = Robolectric.buildActivity(ExternalWebViewActivity::class.java, intent).setup().get()
        val web = pushed.findViewById<WebView>(R.id.externalWebView)!!
        assertWithdrawals(web)

        PreferencesUtil.setUID(context, "42")
        // On the pushed screen only the cleared UID is checked for memberUnlinkFinish.
        bridge(web, "memberUnlinkFinish", "")
        assertNull(PreferencesUtil.getUID(context))

        PreferencesUtil.setUID(context, "42")
        bridge(web, "logOut", "")
        assertNull(PreferencesUtil.getUID(context))
        assertFalse(kakao.signedIn)
        assertOpensFirstScreenAsNewTask(pushed)
    }
}
