/*
 * Hosts a login web page in a WebView and turns certain page navigations into app actions.
 * onCreate wires a WebViewClient that sends every navigation through urlCheck, a WebChromeClient
 * that shows page alert, confirm and prompt as native dialogs and folds popup windows into the
 * main view, and a script bridge that lets the page close this screen. A "uid:" link saves the id,
 * registers for push and restarts into MainActivity, while a user_init link closes the screen. The
 * back key skips history entries that share the current page's prefix before "php". The start URL
 * comes from the extra written by setIntent, with a WaldNDK login URL used when it is missing or
 * not on the app host.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import co.kr.tordeno.billyangel.databinding.ActivityLoginBinding
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.waldget.stamp.WaldNDK
import java.io.IOException

class LoginWebViewActivity : Activity(){

        companion object{
            const val URL_KEY = "login_web_url"

            /**
             * Stores the start URL under URL_KEY; onCreate reads it back and falls back to the
             * WaldNDK login URL when it is null or off the app host.
             */
            fun setIntent(intent: Intent, url: String?){
                intent.putExtra(URL_KEY, url)
            }
        }

        lateinit var binding: ActivityLoginBinding

        private lateinit var handler: Handler
        private val waldNDK = WaldNDK()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ActivityLoginBinding.inflate(layoutInflater)
            setContentView(binding.root)
            binding.loginWebView.setBackgroundColor(Color.WHITE);

            val url = intent.getStringExtra(URL_KEY)
            // Main-looper handler: urlCheck posts the MainActivity start and finish through it, so
            // they run after the WebView callback has returned.
            handler = Handler(mainLooper)

            // 웹뷰 설정

            binding.loginWebView.webViewClient = object : WebViewClient() {
                // Older string-based overload; both overloads delegate to urlCheck so navigation
                // is handled the same on every API level.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return urlCheck(url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    val mUrl = request.url.toString()
                    return urlCheck(mUrl)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Script run after each page load that turns off the long-press callout, text
                    // selection and tap highlight on the page's root element.
                    val css = """
    document.documentElement.style.webkitTouchCallout = 'none';
    document.documentElement.style.webkitUserSelect = 'none';
    document.documentElement.style.webkitTapHighlightColor = 'rgba(0, 0, 0, 0)';
"""
                    view.evaluateJavascript(css,null);
                }
            }
            // Opening windows automatically lets window.open calls reach onCreateWindow below
            // instead of being dropped.
            with(binding.loginWebView.settings) {
                // window.open() 함수를 사용할 수 있게 함
                javaScriptCanOpenWindowsAutomatically = true
                // 브라우저의 local storage 사용
                domStorageEnabled = true
                javaScriptEnabled = true
                builtInZoomControls = true
            }
            // Page script can call window.PaperlotBridge.closeView(...) to finish this activity.
            binding.loginWebView.addJavascriptInterface(PaperlotBridge(), "PaperlotBridge")
            binding.loginWebView.webChromeClient = object : WebChromeClient(){
                override fun onCloseWindow(window: WebView) {
                    super.onCloseWindow(window)
                    // A window closed by the page counts as a cancelled login.
                    this@LoginWebViewActivity.setResult(RESULT_CANCELED)
                    this@LoginWebViewActivity.finish()
                }

                override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    // The popup is given a throwaway WebView; when its first page finishes, that
                    // URL is loaded in the main view and the throwaway is destroyed, so popups
                    // never appear as separate windows.
                    val newWebView = WebView(view.context)
                    newWebView.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            binding.loginWebView.loadUrl(url)
                            view.destroy()
                        }
                    }
                    // The transport hands the new WebView back to the engine, and sendToTarget
                    // must come after setWebView for the popup to attach.
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.setWebView(newWebView)
                    resultMsg.sendToTarget()

                    return true
                }

                // Returning true means this dialog owns result; each button calls confirm or
                // cancel so the page's waiting script resumes.
                override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult
                ): Boolean {
                    AlertDialog.Builder(this@LoginWebViewActivity)
                        .setMessage(message)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { a, b -> result.confirm() }
                        .setNegativeButton(
                            android.R.string.cancel
                        ) { a, b -> result.cancel() }
                        .create()
                        .show()
                    return true
                }

                override fun onJsAlert(
                    view: WebView, url: String, message: String, result: JsResult
                ): Boolean {
                    AlertDialog.Builder(view.context).setMessage(message)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { a, b -> result.confirm() }.create().show()
                    return true
                }

                override fun onJsPrompt(
                    view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult
                ): Boolean {
                    // The field is prefilled with the page's default value, and OK passes whatever
                    // text it then holds back to the script.
                    val input = EditText(view.context)
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    input.setText(defaultValue)
                    AlertDialog.Builder(view.context)
                        .setView(input)
                        .setMessage(message)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { a, b -> result.confirm(input.text.toString()) }
                        .setNegativeButton(
                            android.R.string.cancel
                        ) { a, b -> result.cancel() }
                        .create()
                        .show()
                    return true
                }
            }

            if(url == null || !isAppUrl(url)){

                binding.loginWebView.loadUrl(waldNDK.getUserLoginUrl("K0170000"))
            } else{
                binding.loginWebView.loadUrl(url)
            }
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Only the release of the back key is handled, so a single press triggers one
            // navigation.
            if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                if(binding.loginWebView.canGoBack()){
                val list = binding.loginWebView.copyBackForwardList()
                var mUrl = binding.loginWebView.url!!.split(("php").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]
                // backStep counts how far back to go; the loop moves past consecutive entries
                // whose key matches, ignoring case.
                var backStep = 1
                while(backStep < list.size){
                    val historyUrl = list.getItemAtIndex(list.currentIndex - backStep)
                    if(historyUrl != null){
                        val mHistoryUrl = historyUrl.url.split(("php").toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0]
                        // Stops at the first entry with a different key, or at a "uid:" entry,
                        // leaving backStep pointing at it.
                        if(!mUrl.equals(mHistoryUrl,true)){
                            break
                        } else if(mHistoryUrl.startsWith("uid:")){
                            break
                        } else {
                            mUrl = mHistoryUrl
                        }
                    }
                    backStep += 1
                }
                //백가능 페이지 index
                if (backStep >= list.size) {
                    return super.dispatchKeyEvent(event)
                } else {
                    if(backStep != 1) {
                        // Jumps several entries at once; for example, backStep 3 goes back three
                        // entries in one step.
                        binding.loginWebView.goBackOrForward((backStep * -1))
                    } else {
                        binding.loginWebView.goBack()
                    }
                }
                    return true
            }
        }
            return super.dispatchKeyEvent(event)
        }

        // 웹뷰 요청처리
        private fun urlCheck(url : String) :Boolean{
            if (url.startsWith("uid:")){
                // "uid:1234" splits into "" and "1234", so index 1 is the id; "uid:" alone leaves
                // no second part and gives "".
                val user_uid = url.split("uid:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(1) { "" }
                PreferencesUtil.setUID(this, user_uid)
                // A failed registration is only printed, and the switch to MainActivity still
                // happens.
                try {
                    PushServerUtil.doRegisterToken(this,
                        { result: String -> Log.d("test", "result : $result")},
                        user_uid)
                }catch (e : IOException){
                    e.printStackTrace()
                }
                handler.post{
                    val intent = Intent(this, MainActivity::class.java).apply {
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                        // MainActivity cannot return to this login screen.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    startActivity(intent)
                }
            }
            else if(url.contains("webui/user_init")){
                handler.post{
                    finish()
                }
            }
            else if (url.startsWith(Constant.checkURL)
                || url.startsWith(Constant.checkURL_https)){
                binding.loginWebView.loadUrl(url)
            }
            // Returning true in every branch cancels the WebView's own navigation, so the page
            // changes only through the loadUrl calls above.
            return true
        }
        private fun isAppUrl(url: String): Boolean {
            // Only scheme and host are compared, ignoring case; path, query and port are not
            // checked.
            val appUri = Uri.parse("https://app.example")
            val uri = Uri.parse(url)
            return uri.scheme.equals(appUri.scheme, true) && uri.host.equals(appUri.host, true)
        }

        override fun finish() {
            super.finish()
            // The slide-out animation runs on every finish, including those from closeView,
            // onCloseWindow and user_init.
            overridePendingTransition(R.anim.hold, R.anim.slide_out_left_to_right)
        }

    /**
     * Inner class so closeView can call the activity's finish; the value argument is ignored.
     */
    private inner class PaperlotBridge {

        @JavascriptInterface
        fun closeView(value: String?) {
            finish()
        }

    }
}
