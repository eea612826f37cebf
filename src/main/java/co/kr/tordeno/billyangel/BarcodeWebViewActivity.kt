/*
 * Shows a web page in a web view sized from the base view's width, and forces full screen
 * brightness while the activity is in the foreground. The brightness captured in onCreate is put
 * back in onPause. The page is loaded only after the first layout pass reports a width. At that
 * point the listener sizes the container, builds the URL from the stored UID through WaldNDK and
 * loads it. Page script can close the screen through the bridge, and every close plays the
 * slide-down exit animation.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient

import co.kr.tordeno.billyangel.databinding.ActivityBarcodeBinding
import co.kr.tordeno.billyangel.util.PreferencesUtil

import com.waldget.stamp.WaldNDK

class BarcodeWebViewActivity: Activity() {
    private lateinit var binding: ActivityBarcodeBinding
    /**
     * Given the check URL in onCreate before the layout listener asks it for the page URL.
     */
    private val waldNDK: WaldNDK = WaldNDK()
    /**
     * Overwritten in onCreate with the window's own brightness, so onPause restores that value and
     * not the forced one; -1 matches the platform's no-override value.
     */
    var saveBrightness = -1F


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.externalWebView.setBackgroundColor(Color.WHITE)

        waldNDK.setTitleUrl(Constant.checkURL)

        saveBrightness = window.attributes.screenBrightness
        // Size the web view relative to the base view once its width is known
        binding.baseView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val width = binding.baseView.width
                // Removed before anything else so that the sizing and page load run once, even
                // though the requestLayout calls below start new layout passes.
                binding.baseView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: a base width of 1000 gives a container 900 wide and 810 high.
                binding.webBaseView.layoutParams.width = (width * 0.9).toInt()
                binding.webBaseView.layoutParams.height = (width * 0.8 + 10).toInt()
                binding.externalWebView.requestLayout()
                binding.baseView.requestLayout()
                binding.webBaseView.requestLayout()

                val uid = PreferencesUtil.getUID(this@BarcodeWebViewActivity)

                // The page name, PID and stored UID are handed to WaldNDK, which returns the
                // address that gets loaded.
                val url = waldNDK.getUrlFromUrl("stamp_card_shaking.php?pid=", Constant.PID, uid)
                binding.externalWebView.loadUrl(url)
            }
        })

        binding.externalWebView.webChromeClient = WebChromeClient()
        val webSettings = binding.externalWebView.settings

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true

        webSettings.builtInZoomControls = true

        // Lets page script call closeView under the name PaperlotBridge.
        binding.externalWebView.addJavascriptInterface(PaperlotBridge(), "PaperlotBridge")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        val layoutParams = window.attributes
        // 1F is maximum brightness, and it is held only between onResume and onPause.
        layoutParams.screenBrightness = 1F
        window.attributes = layoutParams
    }
    override fun onPause() {
        super.onPause()
        val layoutParams = window.attributes
        layoutParams.screenBrightness = saveBrightness
        window.attributes = layoutParams
    }

    override fun finish() {
        super.finish()
        // Both clickBack and the bridge go through this override, so every exit plays the same
        // animation.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down)
    }

    fun clickBack(v: View){
        finish()
    }

    private inner class PaperlotBridge {

        @JavascriptInterface
        fun closeView(msg: String) {
            finish()
        }

    }
}
