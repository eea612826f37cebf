/*
 * A WebView subclass that sets up JavaScript, storage and zoom, exposes a page-callable bridge
 * object, and intercepts every navigation so the hosting screen decides what happens. Page calls
 * to the bridge and routed URLs both end in a WaldWebViewInterface supplied by the host. urlCheck
 * loads some URLs in this view, opens dialer or mail intents for others, restarts MainActivity, or
 * hands the rest to the callback. Page-load and error events toggle the progress bar, error view
 * and logo. setCallback must run before any page loads, because the callback is lateinit and
 * reading it earlier throws; rootUrl must be set before urlCheck reaches its final branch, which
 * dereferences rootPath with !!.
 */
package co.kr.tordeno.billyangel.Webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import co.kr.tordeno.billyangel.Constant
import co.kr.tordeno.billyangel.MainActivity
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.PayUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil

import java.io.IOException

open class WaldWebView : WebView {
    /**
     * Recorded once in init; onPageFinished hides the logo only if more than 2000 ms have passed
     * since then.
     */
    private var startTime: Long = 0
    private var context: Context? = null
    var rootPath: String? = null
        private set
    var rootUrl: String? = null
        set(value) {
            field = value
            rootPath = getUrlPath(value)
            Log.d("test", "rootPath : $rootPath")
        }
    /**
     * Set by setCallback; in urlCheck it lets same-path and order_result pages load in place.
     */
    private var isModal: Boolean = false
    /**
     * Set by either main-frame error handler and cleared only by reload(); while true,
     * onPageFinished leaves the error view visible.
     */
    private var isError: Boolean = false
    private var isFirstLoad: Boolean = false

    // 웹뷰에서 발생한 동작을 화면 쪽으로 전달하는 콜백
    lateinit var waldWebViewInterface:WaldWebViewInterface


    private var progressBar: ProgressBar? = null
    private var errorImageView: View? = null

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private var handler: Handler? = null

    private var logoLayout: RelativeLayout? = null

    /**
     * All three constructors funnel into init, so every instance gets the same settings, bridge
     * and clients.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        this.context = context
        this.startTime = System.currentTimeMillis()
        this.setBackgroundColor(Color.WHITE);

        this.handler = Handler(context.getMainLooper())

        // 웹뷰 설정
        val webSettings = this.getSettings()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)

        // 여러개의 윈도우를 사용할 수 있도록 설정 - window.open 대응
        webSettings.setSupportMultipleWindows(true)

        // 자바 스크립트 사용
        webSettings.setJavaScriptEnabled(true)

        // 자바스크립트 브릿지 등록
        this.addJavascriptInterface(PaperlotBridge(), "PaperlotBridge")

        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT ); // 캐시모드 설정
        this.getSettings().setAllowFileAccess(true); // 웹에서 파일 엑세스 허용
        this.getSettings().setDomStorageEnabled(true);// 로컬저장소(localStorage) 사용
        this.getSettings().setDatabaseEnabled(true);// 웹 SQL 데이터 베이스 기능 사용

        // 웹뷰 클라이언트 등록
        this.setClient()


        // Returning true from onShowFileChooser takes ownership of filePathCallback, so
        // runCamera's implementation must eventually invoke it, with null on cancel, or later file
        // pickers will not open.
        this.setWebChromeClient(object : WebChromeClient() {
            // 파일 선택 요청은 콜백으로 넘겨 처리
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                waldWebViewInterface.runCamera(filePathCallback, fileChooserParams)
                return true
            }
        })

        // With wide viewport off, the page is laid out to the view's width instead of a
        // desktop-width viewport.
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setLoadWithOverviewMode(true);

        // 줌 설정
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(true);

        this.getSettings().setDisplayZoomControls(false); //줌 컨트롤러 안보이게
        // A fixed 100 percent text zoom keeps page text from following the system font-size
        // setting.
        this.getSettings().setTextZoom(100); // 글자 크기를 100으로 고정함.

    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread, so callback
     * implementations that touch views must switch threads themselves. The three logout and unlink
     * calls clear stored preferences before notifying the host.
     */
    private inner class PaperlotBridge {
        @JavascriptInterface
        fun logOut(value: String) {
            // context is assigned in init before the bridge is registered, so it is non-null here.
            PreferencesUtil.logOut(context!!)
            waldWebViewInterface.logOut()
        }
        @JavascriptInterface
        fun memberUnlink(value: String) {
            PreferencesUtil.logOut(context!!)
            waldWebViewInterface.memberUnlink(value)
        }
        @JavascriptInterface
        fun memberUnlinkFinish(value: String) {
            PreferencesUtil.logOut(context!!)
            waldWebViewInterface.memberUnlinkFinish()
        }
        @JavascriptInterface
        fun getLonLat() {
            waldWebViewInterface.getLonLat()
        }
        @JavascriptInterface
        fun payment(value: String?) {
            // Requires the view's context to be an Activity, since any other non-null context
            // makes this cast throw; a null value from the page reaches PayUtil as the string
            // "null".
            PayUtil.payment(context as Activity?, value.toString())
        }

        @JavascriptInterface
        fun showSideMenu(value: String) {
            waldWebViewInterface.showSideMenu(value)
        }

        @JavascriptInterface
        fun closeSideMenu(value: String) {
            waldWebViewInterface.closeSideMenu()
        }

        @JavascriptInterface
        fun clickSideMenu(value: String) {
            waldWebViewInterface.clickSideMenu(value)
        }

        @JavascriptInterface
        fun closeView(value: String) {
            waldWebViewInterface.closeView()
        }

        @JavascriptInterface
        fun refreshPage(value: String) {
            waldWebViewInterface.refreshPage()
        }

        @JavascriptInterface
        fun showPermissionAlert(value: String) {
            waldWebViewInterface.showPermission()
        }

        @JavascriptInterface
        fun showBarcode(value: String) {
            waldWebViewInterface.showBarcodeView()
        }
        @JavascriptInterface
        fun setBrightness(value: String) {
            waldWebViewInterface.setBrightness(value)
        }

        @JavascriptInterface
        fun goUrl(url:String) {
            waldWebViewInterface.goUrl(url)
        }

        @JavascriptInterface
        fun runPayActivity(url: String) {
            waldWebViewInterface.runPayActivity(url)
        }

        @JavascriptInterface
        fun showContacts(value: String) {
            waldWebViewInterface.callShowContacts(value)
        }
    }

    fun setErrorImageView(view: View?){
        this.errorImageView = view
    }
    fun setLogoActivity(view: RelativeLayout?) {
        this.logoLayout = view
    }

    fun setProgressBar(p : ProgressBar?){
        this.progressBar = p;
    }

    /**
     * Must be called before loading any page, because the bridge, the chrome client and urlCheck
     * all read the lateinit callback.
     */
    fun setCallback(callbackFunc: WaldWebViewInterface, is_modal : Boolean) {
        this.waldWebViewInterface = callbackFunc
        this.isModal = is_modal
    }

    /**
     *   웹뷰 클라이언트 - 로딩완료, url 이동, 오류 핸들링
     */
    fun setClient() {
        // Both overloads route to urlCheck, which returns true on every path, so WebView never
        // navigates by itself; pages that should stay in this view are loaded explicitly with
        // loadUrl.
        this.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return urlCheck(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return urlCheck(request.url.toString())
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // 길게 누르기, 텍스트 선택, 탭 하이라이트 비활성화
                val javascript = """
    document.documentElement.style.webkitTouchCallout = 'none';
    document.documentElement.style.webkitUserSelect = 'none';
    document.documentElement.style.webkitTapHighlightColor = 'rgba(0, 0, 0, 0)';
"""

                // Injected after every finished page, since each new document resets these styles.
                view.evaluateJavascript(javascript, null)

                progressBar?.visibility = View.GONE
                if (!isError && errorImageView != null) {
                    // The error view is hidden after 1 second only when no main-frame error has
                    // been recorded since the last reload().
                    handler!!.postDelayed(Runnable { errorImageView!!.visibility = View.GONE }, 1000)
                }
                isFirstLoad = true;

                // 로딩 후 2초가 지났으면 로고 숨기기
                if (System.currentTimeMillis() - startTime > 2000) {
                    if (logoLayout != null && logoLayout!!.visibility == View.VISIBLE) {
                        logoLayout!!.visibility = View.GONE
                    }
                }
                // 쿠키(세션) 저장
                CookieManager.getInstance().flush();
            }

            // On newer API levels, the super call forwards main-frame errors to the legacy
            // overload below as well, so the same state changes run twice with the same outcome.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // only the page itself failing counts; an image or script that fails leaves the page shown
                if (!request.isForMainFrame) return

                progressBar?.visibility = View.GONE
                isError = true
                Log.d("test", "page Error + $error")
                errorImageView?.visibility = View.VISIBLE
            }

            // The legacy overload is reported only for main-resource failures, so it needs no
            // frame check.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                progressBar?.visibility = View.GONE
                isError = true

                Log.d("test", "page Error+ $errorCode : $description")
                errorImageView?.visibility = View.VISIBLE
            }
        }
    }


    /**
     *  url 종류에 따라 웹뷰에서 로딩하거나 콜백으로 넘겨 처리
     * @return 항상 true (웹뷰의 기본 로딩을 막음)
     */
    private fun urlCheck(url: String): Boolean {
        // Used for case-insensitive comparison with rootPath in the last branch.
        var url_path: String? = getUrlPath(url)
        Log.d("st1" , "urlCheck: url_path : " + url_path + ", rootPath: " + rootPath);
        // A uid: URL stores the id, registers the push token, then restarts MainActivity. Example:
        // "uid:abc" splits into ["", "abc"], giving "abc"; "uid:" splits into two empty strings,
        // which dropLastWhile removes, so getOrElse falls back to "".
        if (url.startsWith("uid:")) {
            var token_str: Array<String> = url.split("uid:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var uid: String = token_str.getOrElse(1) { "" }
            PreferencesUtil.setUID(context!!, uid)

            try {
                // An IOException here is only logged; the restart below still runs.
                PushServerUtil.doRegisterToken(context, { result -> Log.d("test", "result : $result")}, uid)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            handler!!.post {
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK clears the existing task, so MainActivity starts as its
                // only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context!!.startActivity(intent)
            }
        } else if (url.contains("webui/user_init")) {
            handler!!.post {
                waldWebViewInterface.closeView()
            }
        } else if (url.startsWith("callto:")) {
            //전화걸기
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("callto", "tel")))
            context!!.startActivity(intent)
            return true
        } else if (url.startsWith("tel:")) {
            //전화걸기
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            context!!.startActivity(intent)
            return true
        } else if (url.startsWith("mailto:")) {
            //이메일 보내기
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            context!!.startActivity(intent)
            return true
        }  else if (url.contains("user_logout.php")) {
            // The logout page loads here as is, without attachLonLat.
            loadUrl(url)
        }  else if (url.contains("main_red.php") || url.contains("/main.php") || url.contains("main_ex.php")) {
            //메인으로 돌아오기
            loadUrl(waldWebViewInterface.attachLonLat(url).toString())
            return true
        } else if (url.contains("webui/order")) {
            // Order pages are not loaded here; the callback decides how to show them.
            waldWebViewInterface.runOrderMainView(url)
        } else {
            // 모달에서 rootPath와 같은 경로면 현재 웹뷰에서 로딩
            if (isModal && (url.startsWith(Constant.checkURL) || url.startsWith(Constant.checkURL_https)) && rootPath.equals(url_path, true)) {
                loadUrl(waldWebViewInterface.attachLonLat(url).toString())
                progressBar?.visibility = View.VISIBLE
                return true
            }
            else if (rootPath!!.contains("event") || rootPath!!.contains("notice")) {
                // getUrlPath falls back to the non-null url when there is no path, so url_path is
                // non-null here.
                if (!url_path!!.contains("view")) {
                    loadUrl(waldWebViewInterface.attachLonLat(url).toString())
                    return true
                }
            }
            // Inside a modal, the order result page replaces the current page instead of opening
            // elsewhere.
            if (isModal && (url.startsWith(Constant.checkURL) || url.startsWith(Constant.checkURL_https)) && url.contains("order_result")) {
                loadUrl(waldWebViewInterface.attachLonLat(url).toString())
                progressBar?.visibility = View.VISIBLE
            } else if ((url.startsWith(Constant.checkURL) || url.startsWith(Constant.checkURL_https)) && url.contains("order_cart")) {
                // 주문 장바구니 페이지는 따로 처리함
                waldWebViewInterface.runExternalActivity(url)
            } else {
                // Any URL that does not contain Constant.checkURL is handed to runActionView as
                // outside content.
                if (!url.contains(Constant.checkURL)) {
                    // 외부 컨텐츠인 경우
                    waldWebViewInterface.runActionView(url)
                    return true
                } else if ((url.startsWith(Constant.checkURL) || url.startsWith(Constant.checkURL_https)) && !url_path.equals(rootPath, true)) {
                    waldWebViewInterface.addExternalView(url)
                    return true
                } else if (!url.startsWith(Constant.checkURL) && !url.startsWith(Constant.checkURL_https)) {
                    // 호스트 주소를 포함하지만 그 주소로 시작하지 않는 url
                    waldWebViewInterface.runExternalActivity(url)
                } else {
                    // The remaining host URLs share the root path and load here with coordinates
                    // attached.
                    loadUrl(waldWebViewInterface.attachLonLat(url).toString())
                    progressBar?.visibility = View.VISIBLE
                }
            }
        }
        return true
    }

    override fun reload() {
        super.reload()
        // Clearing the error flag lets the next onPageFinished hide the error view again.
        isError = false
    }

    fun getUrlPath(url : String?) : String? {
        // 경로에서 'webui/'와 '.php'를 제거함 (main.php -> main)
        return Uri.parse(url).path?.replace("webui/", "")?.replace(".php", "") ?: url
    }

    /**
     * Implemented by the hosting screen and called by the bridge, the chrome client and urlCheck;
     * attachLonLat must return the URL that urlCheck should load.
     */
    interface WaldWebViewInterface {
        fun getLonLat()
        fun closeView()
        fun closeSideMenu()
        fun clickSideMenu(value: String?)
        fun refreshPage()
        fun logOut()
        fun memberUnlink(type:String?)
        fun memberUnlinkFinish()
        fun goUrl(url: String?)
        fun attachLonLat(url:String?) : String?
        fun showBarcodeView()
        fun runActionView(url:String?)
        fun runOrderMainView(url:String?)
        fun addExternalView(url:String?)
        fun runCamera(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?)
        fun runExternalActivity(url:String?)
        fun showPermission()
        fun callShowContacts(num:String?)
        fun showSideMenu(value: String?)
        fun runPayActivity(url : String?)
        fun setBrightness(value : String?)
    }
}
