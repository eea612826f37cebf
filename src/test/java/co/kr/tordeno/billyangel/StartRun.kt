/*
 * Walks the app's screens, starting from the launcher activity and following at most 10 of them in
 * a row. Each screen is built with the intent the previous screen started and gets up to 3 seconds
 * of main-looper time. Then the last loaded URL of each of its web views is printed, and all the
 * intents it started are drained from the queue. Intents with no component are only printed by
 * their action. The first intent with a component becomes the next screen, and the walk stops when
 * there is none.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, kept out of the default test run:
 *   mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false [-Duid=<stored UID>]
 * Starts the manifest's launcher activity with the stand-in servers, then each screen it opens,
 * printing every screen and the URLs its web views load.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {
    @get:Rule val servers = StubServers()

    /**
     * Collects web views depth-first through every ViewGroup under the given view.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // A -Duid system property, when present, is saved as the UID before anything starts.
        System.getProperty("uid")?.let { PreferencesUtil.setUID(app, it) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless the manifest resolves exactly one launcher activity for this
        // package.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        var intent: Intent? = launch.setClassName(app, launcher.name)
        var steps = 0
        // The post-increment checks the count before adding one, so steps 0 through 9 pass and at
        // most 10 screens are built.
        while (intent != null && steps++ < 10) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            println("screen: ${screen.simpleName}")
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            // A time-out is ignored, so a screen that starts nothing still gets its URLs printed
            // and then ends the walk.
            idleUntil(3000) { shadowOf(activity).peekNextStartedActivity() != null }
            webViews(activity.window.decorView).forEach { web ->
                shadowOf(web).lastLoadedUrl?.let { println("url: $it") }
            }
            // generateSequence stops at the first null, so this drains every intent the screen
            // started.
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            started.filter { it.component == null }.forEach { println("asks: ${it.action}") }
            intent = started.firstOrNull { it.component != null }
            intent?.let { println("opens: ${it.component!!.shortClassName}") }
        }
    }
}
