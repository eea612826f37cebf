/*
 * Shows a payment page in a WaldWebView and returns its outcome to the activity that started it. A
 * caller stores the url with setIntent. onCreate reads that url, registers this activity as the
 * view's callback with the flag set to true, sets the url as rootUrl and loads it. When the page
 * reports a url through goUrl, the activity closes with RESULT_OK and that url under
 * Constant.KEY_PAY_RESULT. closeView and clickBack close it without setting a result, so the
 * caller gets the default RESULT_CANCELED.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import co.kr.tordeno.billyangel.Webview.WaldWebView
import co.kr.tordeno.billyangel.databinding.ActivityPayBinding

class PayWebViewActivity : Activity(), WaldWebView.WaldWebViewInterface {
    private lateinit var binding : ActivityPayBinding

    companion object {
        const val URL_KEY = "pay_url"

        /**
         * Stores the url under URL_KEY. onCreate casts the extra to a non-null String, so a null
         * url here makes that cast throw.
         */
        fun setIntent(intent: Intent, url: String?) {
            intent.putExtra(URL_KEY, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The screen cannot start without this extra: a missing or null value throws at the cast.
        val url = intent.getStringExtra(URL_KEY) as String

        binding.payWebView.setCallback(this, true)
        binding.payWebView.rootUrl = url
        binding.payWebView.loadUrl(url)
    }

    /**
     * Every close path goes through here, including goUrl and closeView, so each one plays the
     * hold and slide-down transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down)
    }

    /**
     * Takes a View so it matches the signature of an XML onClick handler.
     */
    fun clickBack(view: View?) {
        finish()
    }

    // 결제 페이지가 결과를 넘기면 RESULT_OK로 닫음
    override fun goUrl(url: String?) {
        // setResult and finish are posted to the UI thread, because callbacks may arrive on
        // another thread.
        runOnUiThread {
            // The result must be set before finish so that it reaches the caller.
            setResult(RESULT_OK, Intent().putExtra(Constant.KEY_PAY_RESULT, url))
            finish()
        }
    }

    override fun closeView() {
        runOnUiThread {
            finish()
        }
    }

    /**
     * No location is attached on this screen, so the url comes back unchanged.
     */
    override fun attachLonLat(url: String?): String? {
        return url
    }

    /**
     * The remaining callbacks do nothing here, so the payment page cannot open menus, other
     * screens, the camera or contacts.
     */
    override fun getLonLat() {}
    override fun closeSideMenu() {}
    override fun clickSideMenu(value: String?) {}
    override fun refreshPage() {}
    override fun logOut() {}
    override fun memberUnlink(type: String?) {}
    override fun memberUnlinkFinish() {}
    override fun showBarcodeView() {}
    override fun runActionView(url: String?) {}
    override fun runOrderMainView(url: String?) {}
    override fun addExternalView(url: String?) {}
    override fun runCamera(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {}
    override fun runExternalActivity(url: String?) {}
    override fun showPermission() {}
    override fun callShowContacts(num: String?) {}
    override fun showSideMenu(value: String?) {}
    override fun runPayActivity(url: String?) {}
    override fun setBrightness(value: String?) {}
}
