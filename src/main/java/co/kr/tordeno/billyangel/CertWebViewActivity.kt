/*
 * Loads the address passed in the intent and reports back to the caller. A navigation to an
 * address starting with "uid:" is caught, and the text after the prefix is returned as "get_uid"
 * with RESULT_OK. If the page closes its window, or logs the console error that a script may close
 * only windows it opened, the activity finishes with RESULT_CANCELED. Releasing the back key
 * finishes the whole task affinity instead of stepping back through web history.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi

import co.kr.tordeno.billyangel.databinding.ActivityExternalBinding

class CertWebViewActivity : Activity() {

    companion object {
        /**
         * Intent extra holding the URL to open; if it is missing, nothing is loaded.
         */
        const val URL_KEY = "external_url"
        const val MESSAGE_KEY = "external_message"
    }

    private lateinit var binding: ActivityExternalBinding
    private lateinit var handler: Handler


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExternalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The result and finish are posted to the main looper so they run after the URL callback
        // has returned true and the navigation is already cancelled.
        handler = Handler(mainLooper)

        val externalWebView = binding.externalWebView
        externalWebView.webViewClient = object : WebViewClient() {
            //지원 되지 않는 높은 버전
            override fun shouldOverrideUrlLoading(
                view: WebView, url: String
            ): Boolean {
                // Same rule as the WebResourceRequest overload below, for versions that only call
                // this string form.
                if (url.startsWith("uid:")) {
                    handler.post {
                        val intent: Intent = Intent()
                        // Example: "uid:abc123" splits into "" and "abc123", so index 1 gives
                        // "abc123". A bare "uid:" splits into two empty strings, which
                        // dropLastWhile removes, so getOrElse falls back to "".
                        intent.putExtra("get_uid", url.split("uid:".toRegex()).dropLastWhile {
                        it.isEmpty()
                        }.toTypedArray().getOrElse(1) { "" })
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    // Returning true keeps the WebView from trying to load the uid: scheme itself.
                    return true
                }
                // Every other address takes the default path, which lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url)
            }

            @RequiresApi(Build.VERSION_CODES.N)
            //지원 되는 높은 버전
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                // The request's Uri is turned back into a string so the same prefix test and split
                // apply as in the older overload.
                val url = request.url.toString()
                if (url.startsWith("uid:")) {
                    handler.post {
                        val intent: Intent = Intent()
                        intent.putExtra("get_uid", url.split("uid:".toRegex()).dropLastWhile {
                            it.isEmpty()
                        }.toTypedArray().getOrElse(1) { "" })
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Runs after each page finishes so the document exists; it turns off the
                // long-press callout, text selection and the tap highlight.
                view.evaluateJavascript("""
    document.documentElement.style.webkitTouchCallout = 'none';
    document.documentElement.style.webkitUserSelect = 'none';
    document.documentElement.style.webkitTapHighlightColor = 'rgba(0, 0, 0, 0)';
""", null)
            }
        }

        val webSettings = externalWebView.settings

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true

        webSettings.builtInZoomControls = true

        externalWebView.webChromeClient = object : WebChromeClient(){
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // The whole message is matched, ignoring case. A script that calls window.close()
                // on a window it did not open gets this console error instead of a close, so it is
                // treated as a cancel.
                if(consoleMessage.message().equals("Scripts may close only the windows that were opened by it.", ignoreCase = true)) {
                    setResult(RESULT_CANCELED)
                    finish()
                }
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                // A script close is also reported as a cancel, not as a UID result.
                setResult(RESULT_CANCELED)
                finish()
            }
        }

        val url: String? = this.intent.getStringExtra(URL_KEY)
        // With no URL extra, the empty web view simply stays open.
        if(url != null){
            Log.d("test", "url : " + url)
            externalWebView.loadUrl(url)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down)
    }

    fun clickBack(v: View){
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        // Back is consumed on release before super sees it, so the default back handling and web
        // history are never used.
        if (event.action == KeyEvent.ACTION_UP) {
            when (keyCode) {

               KeyEvent.KEYCODE_BACK -> {
                    // Finishes the activities below this one in the same affinity as well, without
                    // setting a result here.
                    finishAffinity()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
