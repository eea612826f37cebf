package co.kr.tordeno.billyangel

import android.os.Looper
import android.webkit.WebView
import co.kr.tordeno.billyangel.push.PushServerUtil
import com.kakao.sdk.user.UserApiClient
import com.waldget.stamp.WaldNDK
import com.waldget.stamp.util.ServerUtil
import java.time.Duration
import org.junit.rules.ExternalResource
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
