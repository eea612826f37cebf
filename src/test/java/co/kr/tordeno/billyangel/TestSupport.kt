package co.kr.tordeno.billyangel

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.kakao.sdk.user.UserApiClient
import com.waldget.stamp.WaldNDK
import com.waldget.stamp.util.ServerUtil
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.AppServer
import servers.PushServer

/** Starts the stand-in servers from stubs/, points the app's server settings at them and resets the Kakao stand-in. */
class StubServers : ExternalResource() {
    lateinit var app: AppServer
    lateinit var push: PushServer

    override fun before() {
        app = AppServer().start()
        push = PushServer().start()
        ServerUtil.baseUrl = app.url
        PushServerUtil.baseUrl = push.url
        UserApiClient.instance.reset()
        WaldNDK().apply { setTitleUrl(Constant.checkURL); setFolderName(Constant.folderName); setVersion(Constant.versionName) }
    }

    override fun after() {
        app.stop()
        push.stop()
    }
}

/** Runs the main looper (its clock 100 ms a step) until [done] holds, letting the app's threads finish; false on time-out. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Calls a method of the page bridge the web view registered as "PaperlotBridge", as the page's script would. */
fun bridge(webView: WebView, method: String, vararg args: String) {
    val bridge = shadowOf(webView).getJavascriptInterface("PaperlotBridge")
    val m = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
    m.isAccessible = true
    m.invoke(bridge, *args)
}

const val APP = "https://app.example/webui/"

/** MainActivity for the stored UID 42, on [url] when given. */
fun startMain(url: String? = null): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    PreferencesUtil.setUID(app, "42")
    val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.URL_KEY, url)
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    shadowOf(main).apply { nextStartedActivity; nextStartedActivityForResult } // the notification permission request
    return main
}

/** The next screen [main] starts (running its handler posts first): class name, page URL, request code. */
fun nextScreen(main: MainActivity): Triple<String?, String?, Int> {
    val shadow = shadowOf(main)
    idleUntil { shadow.peekNextStartedActivity() != null }
    val i = shadow.nextStartedActivity
    val next = shadow.peekNextStartedActivityForResult()?.takeIf { it.intent === i }?.also { shadow.nextStartedActivityForResult }
    val url = i?.getStringExtra(MainActivity.URL_KEY) ?: i?.getStringExtra(ExternalWebViewActivity.URL_KEY) ?: i?.dataString
    return Triple(i?.component?.className ?: i?.action, url, next?.requestCode ?: -1)
}

/** Feeds [url] to [main]'s main web view client as the page's link; the URL loaded in place. */
fun link(main: MainActivity, url: String): String? {
    val web = main.binding.mainWebView
    assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, url))
    return shadowOf(web).lastLoadedUrl
}
