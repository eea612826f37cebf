/*
 * Splash screen that hides the system bars and fetches app info from the server on each resume. A
 * successful response is stored, and the next screen opens about 800 ms after onCreate. The user
 * id read in onCreate picks that screen: FirstActivity when the id is missing or empty, otherwise
 * MainActivity with the launching intent's extras passed on. The network call runs on a worker
 * thread, and the delayed launch is posted back to the UI thread.
 */
package co.kr.tordeno.billyangel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.waldget.stamp.WaldNDK
import com.waldget.stamp.util.ServerUtil
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Held in the companion, so every SplashActivity instance shares it. It starts from the
         * current decor flags and gains the three bits below.
         */
        private var uiOption = 0
    }

    private var decorView: View? = null

    private var startTime: Long = 0
    private var user_id: String? = null

    private val SPLASH_DISPLAY_LENGTH = 800

    ///////////////////////////////////////////////////////////////////////////
    // Override Functions
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        decorView = window.decorView
        // Flags for hiding status & navigation bar
        uiOption = decorView!!.systemUiVisibility

        // Hide the navigation and status bars; IMMERSIVE_STICKY lets a swipe show them briefly
        // before they hide again.
        uiOption = uiOption or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        uiOption = uiOption or View.SYSTEM_UI_FLAG_FULLSCREEN
        uiOption = uiOption or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView!!.systemUiVisibility = uiOption

        val ndk = WaldNDK()
        ndk.setTitleUrl("https://app.example")
        ndk.setFolderName("webui")
        ndk.setVersion("/api/v2")
        // Start of the splash timing; the delayed launch measures the 800 ms from here.
        startTime = System.currentTimeMillis()
        // Read only here, so startNextActivity does not see a user id saved later until the
        // activity is recreated.
        user_id = PreferencesUtil.getUID(this@SplashActivity)
    }

    override fun onResume() {
        super.onResume()
        getAppInfo()
    }

    private fun getAppInfo() {
        Log.e("test", "getAppinfo: $startTime")
        val t = Thread {
            try {
                ServerUtil.getAppInfo({ result ->
                    val res = result.trim()
                    try {
                        val rst = JSONObject(res)
                        // Only result "200" stores the response and schedules the next screen, after
                        // 800 minus the time already spent. Any other result or a parse error stays here.
                        if (rst.getString("result") == "200") {
                            PreferencesUtil.setAppInfo(applicationContext, res)
                            val t = Thread {
                                runOnUiThread {
                                    // Int minus Long gives a Long delay. A response 300 ms after
                                    // onCreate waits 500 ms; after more than 800 ms the delay is
                                    // negative, and Handler treats it as zero.
                                    Handler().postDelayed(Runnable { startNextActivity() }, SPLASH_DISPLAY_LENGTH - (System.currentTimeMillis() - startTime))
                                }
                            }
                            t.start()
                            return@getAppInfo
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, "APP_ID_PLACEHOLDER", "kokonut")

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        t.start()
        Log.e("test", "getAppinfo end")
    }

    private fun startNextActivity() {
        if ((user_id == null) || user_id.equals("", ignoreCase = true)) {
            startActivity(Intent(this@SplashActivity, FirstActivity::class.java))
            finish()
        } else {
            goToMainActivity()
        }
    }

    private fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        val intentEx = getIntent()
        val bundle = intentEx.getExtras()
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }
}
