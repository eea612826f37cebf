/*
 * Hosts a login web view and a Kakao login button. Without a URL extra it shows the social area,
 * wires the Kakao button and loads an init URL from WaldNDK; with a URL extra it only loads that
 * URL. Every link the page follows goes through urlCheck, which either hands it to
 * LoginWebViewActivity or reloads it here. A Kakao login ends in handleScopeError, which requests
 * any consent scopes the account still lacks, reads the profile again and opens
 * LoginWebViewActivity with query parameters built from it. The handler created in onCreate is
 * shared by the JavaScript bridge and urlCheck, so neither may run before onCreate.
 */
package co.kr.tordeno.billyangel

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import co.kr.tordeno.billyangel.databinding.ActivityFirstBinding
import co.kr.tordeno.billyangel.util.PreferencesUtil

import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.Gender
import com.kakao.sdk.user.model.User
import com.waldget.stamp.WaldNDK
import java.net.URLEncoder

class FirstActivity : AppCompatActivity() {
    /**
     * Stays null until onCreate; the bridge and urlCheck dereference it with !!, so they depend on
     * onCreate having run first.
     */
    private var handler: Handler? = null
    private val waldNDK = WaldNDK()

    /**
     * Exposed to page scripts as "PaperlotBridge". Its methods run off the main thread, which is
     * why any view change is posted to the handler.
     */
    private inner class PaperlotBridge {
        @JavascriptInterface
        fun loginSocial() {
            // The social area is revealed only when the stored JOIN_TYPE equals "1", ignoring
            // case; any other value leaves it as it is.
            if (PreferencesUtil.getItem(applicationContext, "JOIN_TYPE")
                    .equals("1", ignoreCase = true)
            ) {
                handler!!.post { binding.socialArea.visibility = View.VISIBLE }
            }
        }
    }

    lateinit var binding: ActivityFirstBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFirstBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        binding.loginWebView.setBackgroundColor(Color.WHITE)
        val url = intent.getStringExtra(URL_KEY)
        handler = Handler(mainLooper)
        // Shared callback for Kakao account login: a token leads on to the scope check, and an
        // error is ignored.
        val callback: (OAuthToken?, Throwable?) -> Unit =
            { token,  error ->
                if (error != null) {

                } else if (token != null) {
                    handleScopeError()
                }
            }
        // Both URL hooks return urlCheck's result, which is always true, so the web view never
        // follows a link by itself and urlCheck decides what loads.
        binding.loginWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return urlCheck(url)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                val link = request.url.toString()
                return urlCheck(link)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Disable the long-press callout, text selection and tap highlight in the page
                view.evaluateJavascript(
                    """
    document.documentElement.style.webkitTouchCallout = 'none';
    document.documentElement.style.webkitUserSelect = 'none';
    document.documentElement.style.webkitTapHighlightColor = 'rgba(0, 0, 0, 0)';
""",
                    null
                )
            }
        }
        // Registered before any loadUrl in onCreate, so the first page can already reach the
        // bridge object.
        binding.loginWebView.addJavascriptInterface(PaperlotBridge(),"PaperlotBridge");
        val settings = binding.loginWebView.settings
        // Lets scripts open windows without a user gesture, which is what routes window.open into
        // onCreateWindow below.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true

        binding.loginWebView.webChromeClient = object : WebChromeClient() {
            // Close the screen when the page tries to close a window it did not open
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                // Compares the whole console text, ignoring case, so a reworded message would no
                // longer close the screen.
                if (cm.message().equals(
                        "Scripts may close only the windows that were opened by it.",
                        ignoreCase = true
                    )
                ) {
                    // A result code of 0 is the same value as RESULT_CANCELED.
                    setResult(0)
                    finish()
                }
                return super.onConsoleMessage(cm)
            }

            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                setResult(0)
                finish()
            }

            // Load the popup's page into the main web view and discard the popup
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message,
            ): Boolean {
                Log.d("test", "onCreateWindow: ")
                // A throwaway web view receives the popup. When its first page finishes, that URL
                // is loaded into the main view and the throwaway view is destroyed.
                val newWebView = WebView(view.context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        binding.loginWebView.loadUrl(url)
                        view.destroy()
                    }
                }
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                // Sending the message hands the new view back to the opener; returning true
                // reports that a window was created.
                resultMsg.sendToTarget()
                return true
            }
        }
        if (url == null) {
            // The Kakao button is wired only in the no-URL case; with a URL extra it gets no
            // listener.
            binding.KAKAOLoginButton.setOnClickListener(View.OnClickListener { view ->
                // Prefer KakaoTalk login, falling back to Kakao account login
                if (UserApiClient.instance.isKakaoTalkLoginAvailable(this@FirstActivity)) {
                    // KakaoTalk login is tried first, and on an error the same user is sent to
                    // account login with the shared callback.
                    UserApiClient.instance.loginWithKakaoTalk(this@FirstActivity, callback = { token, error ->
                        if (token != null) {
                            handleScopeError()
                        } else if (error != null) {
                            UserApiClient.instance.loginWithKakaoAccount(this@FirstActivity, callback = callback)
                        }
                    })
                } else {
                    UserApiClient.instance.loginWithKakaoAccount(this@FirstActivity, callback = callback)
                }
            })
            binding.socialArea.visibility = View.VISIBLE
            val loginUrl = waldNDK.getUserInitUrl("K0170000")
            if (loginUrl.contains("https://app.example"))
                binding.loginWebView.loadUrl(loginUrl)
            else {
                binding.loginWebView.loadUrl(
                    "https://app.example/webui/" + loginUrl.replace(
                        "//",
                        ""
                    )
                )

            }
        } else {
            binding.loginWebView.loadUrl(url)
        }
    }

    /**
     * Only delegates to super; no request code is handled here.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acts on key release only; the key-down event goes to super untouched.
        if (event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (binding.loginWebView != null && binding.loginWebView.canGoBack()) {
                    val mWebBackForwardList = binding.loginWebView.copyBackForwardList()
                    var url = binding.loginWebView.url
                    val pageBase = url!!.split("php".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    // Skip back over history entries that share the same page base
                    var i = 1
                    while (i <= mWebBackForwardList.currentIndex) {
                        url = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.currentIndex - i).url
                        val historyBase = url.split("php".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        // An entry counts as the same page only if its base matches, ignoring
                        // case, and does not start with "uid:".
                        if (pageBase.equals(historyBase,true) && !historyBase.startsWith("uid:")
                        ) {

                        } else
                            break
                        i++
                    }
                    // When every earlier entry shares the base, there is nothing different to
                    // return to, so the key is passed to super.
                    if (i > mWebBackForwardList.currentIndex)
                        return super.dispatchKeyEvent(event)
                    // i equal to 1 means the previous entry already differs, so a plain goBack is
                    // enough.
                    if(i != 1)
                        binding.loginWebView.goBackOrForward(i * -1)
                    else binding.loginWebView.goBack()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Any URL without "webui/user_init" opens a new LoginWebViewActivity, posted to the main
     * thread. A user_init URL is loaded here only when it starts with one of the Constant check
     * URLs; otherwise nothing loads at all.
     */
    private fun urlCheck(url: String): Boolean {
        if (!url.contains("webui/user_init")) {
            handler!!.post {
                val intent =
                    Intent(applicationContext, LoginWebViewActivity::class.java)
                LoginWebViewActivity.setIntent(intent, url)
                startActivity(intent)
                // The transition is set right after startActivity so that it applies to this
                // launch.
                overridePendingTransition(R.anim.hold, R.anim.slide_in_left_to_right)
            }
        } else if (url.startsWith(Constant.checkURL) || url.startsWith(Constant.checkURL_https)) {
            binding.loginWebView.loadUrl(url)
        }
        return true
    }

    fun clickLogin(view: View?) {
        // Phone login sends the same agree URL as the Kakao path, with only social_type=phone
        // added.
        val loginUrl = waldNDK.getUserAgreeUrl("K0170000") + "&social_type=" + "phone"
        val i = Intent(applicationContext, LoginWebViewActivity::class.java)
        LoginWebViewActivity.setIntent(i, loginUrl)
        startActivity(i)
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold)
    }

    fun loginKaKao(result: User) {
    }

    fun loginFailKaKao(exception: KakaoSdkError?) {
    }

    /**
     * Runs after a successful Kakao login. It fetches the user, asks for any missing scopes,
     * fetches the user again and builds the sign-up URL from that second result; errors at each
     * step end the flow silently.
     */
    private fun handleScopeError() {
        UserApiClient.instance.me { user, error ->
            if (error != null) {
                return@me
            } else if (user != null) {
                // A scope is added only when the account reports that its item still needs
                // agreement.
                var requiredScopes = ArrayList<String>()
                if (user.kakaoAccount?.emailNeedsAgreement == true) {
                    requiredScopes.add("account_email")
                }
                if (user.kakaoAccount?.birthdayNeedsAgreement == true) {
                    requiredScopes.add("birthday")
                }
                if (user.kakaoAccount?.birthyearNeedsAgreement == true) {
                    requiredScopes.add("birthyear")
                }
                if (user.kakaoAccount?.genderNeedsAgreement == true) {
                    requiredScopes.add("gender")
                }
                if (user.kakaoAccount?.phoneNumberNeedsAgreement == true) {
                    requiredScopes.add("phone_number")
                }
                if (user.kakaoAccount?.profileNeedsAgreement == true) {
                    requiredScopes.add("profile")
                }
                if (user.kakaoAccount?.ageRangeNeedsAgreement == true) {
                    requiredScopes.add("age_range")
                }
                if (user.kakaoAccount?.ciNeedsAgreement == true) {
                    requiredScopes.add("account_ci")
                }

                UserApiClient.instance.loginWithNewScopes(this@FirstActivity, requiredScopes) { token, error ->
                    if (error != null) {
                    } else {
                        UserApiClient.instance.me { userdata, error ->
                            if (error != null) {
                            } else if (userdata != null) {
                                // Gender is sent as a code: female 2, male 1, unknown or missing
                                // 0, and any other value 3.
                                var gender = "0"
                                when (userdata.kakaoAccount?.gender) {
                                    Gender.FEMALE -> gender = "2"
                                    Gender.MALE -> gender = "1"
                                    Gender.UNKNOWN -> gender = "0"
                                    null -> {
                                        gender = "0"

                                    }
                                    else -> gender = "3"
                                }
                                // Uses the fifth character of the age range constant's name, so a
                                // name like AGE_20_29 yields '2'; no age range gives '0'.
                                val ageRange =
                                    if (userdata.kakaoAccount?.ageRange != null) userdata.kakaoAccount?.ageRange?.name!![4] else '0'
                                // Only the nickname is URL-encoded, as UTF-8; a missing nickname
                                // or birthday is sent as an empty value, and the id and birthday
                                // are appended as they are.
                                var loginUrl =
                                    waldNDK.getUserAgreeUrl("K0170000") + "&social_type=" + "kakao" +
                                            "&social_id=" + userdata.id + "&nickname=" + URLEncoder.encode(userdata.kakaoAccount?.profile?.nickname ?: "", "UTF-8") +
                                            "&age_range=" + ageRange + "&birthday=" + (userdata.kakaoAccount?.birthday ?: "") +
                                            "&gender=" + gender

                                val i = Intent(applicationContext, LoginWebViewActivity::class.java)
                                LoginWebViewActivity.setIntent(i, loginUrl)
                                startActivity(i)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Extra key read in onCreate; a URL stored through setIntent makes the activity load it
         * directly instead of starting the init flow.
         */
        const val URL_KEY = "login_web_url"
        fun setIntent(intent: Intent, url: String) {
            intent.putExtra(URL_KEY, url)
        }
    }
}
