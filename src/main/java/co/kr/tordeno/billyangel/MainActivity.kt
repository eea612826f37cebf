/*
 * Hosts the app's main web view and two slide-in side panels, a menu and an alerts list, and
 * serves as the native side those pages call through WaldWebView.WaldWebViewInterface and
 * MessagingService.MessagingServiceInterface. onCreate configures WaldNDK, builds each panel's URL
 * from it and the stored user ID, loads the pages, and registers the push token and a shake
 * listener. Most page requests open another screen with startActivityForResult under a request
 * code, and onActivityResult routes each result back into the main web view as a URL load, a
 * reload or a javascript: call. The companion isReload flag and the isGoTo, isRefresh and
 * returnUrl fields carry state between screens, and finish turns the last three into the result
 * handed to whichever activity opened this one.
 */
package co.kr.tordeno.billyangel

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import co.kr.tordeno.billyangel.Webview.WaldWebView
import co.kr.tordeno.billyangel.databinding.ActivityMainBinding
import co.kr.tordeno.billyangel.push.MessagingService
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.GeneralUtil
import co.kr.tordeno.billyangel.util.PayUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import co.kr.tordeno.billyangel.util.ShakeUtil
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User
import com.waldget.stamp.WaldNDK
import com.waldget.stamp.util.ServerUtil
import java.io.File
import java.io.IOException

class MainActivity : AppCompatActivity(), WaldWebView.WaldWebViewInterface,
    MessagingService.MessagingServiceInterface {

    lateinit var binding: ActivityMainBinding
    /**
     * File URI handed to the camera in runCamera; onActivityResult falls back to it when the
     * chooser result carries no data of its own.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Pending file-chooser callback from the web view. runCamera answers any earlier one with null
     * before storing a new one, and onActivityResult answers it once and clears it.
     */
    private var filePathCallbackLollipop: ValueCallback<Array<Uri>>? = null
    private var filePathCallbackNormal: ValueCallback<Uri>? = null
    /**
     * Non-null while the update dialog is up, so versionCheck, which runs on every onResume, does
     * not stack a second dialog; only the dialog's OK button resets it.
     */
    private var updateAlert: AlertDialog.Builder? = null
    private val PERMISSION_REQUEST_LOCATION = 200
    /**
     * Request code for the camera permission request in runCamera; onRequestPermissionsResult only
     * passes results to super, so after granting, the page has to open the chooser again.
     */
    private val CAMERA_PERMISSION = 201
    private lateinit var vibrator: Vibrator
    /**
     * Registered in onResume, removed in onPause and also in showBarcodeView so that one shake
     * opens only one barcode screen.
     */
    private var shakeUtil: ShakeUtil? = null

    /**
     * Taken from preferences or a fixed default in onCreate, and replaced by the login result in
     * onActivityResult; every WaldNDK URL and the push token registration carry this value.
     */
    private var userID: String? = null
    /**
     * When true, finish reports ExternalWebViewActivity.GO_TO_URL with returnUrl so the opener
     * loads that URL instead of this activity handling it.
     */
    private var isGoTo = false
    private var returnUrl: String? = null
    /**
     * Latched once a popup_notice URL has been opened; it is never reset in this class, so later
     * notice popups are dropped for this activity's lifetime.
     */
    private var isShowPopup = false
    /**
     * When true, and isGoTo is not set, finish returns RESULT_OK so the opener refreshes its
     * pages.
     */
    private var isRefresh = false
    /**
     * Bound to the main looper; addExternalView, callShowContacts, runOrderMainView and
     * memberUnlinkFinish post to it so their UI work runs on the main thread whatever thread calls
     * them.
     */
    private var handler: Handler? = null
    /**
     * Set after an alert-panel item is handled; the next onResume hides the alert panel without
     * animation and clears the flag.
     */
    private var isSideClick = false

    private val waldNDK: WaldNDK = WaldNDK()
    /**
     * Window brightness saved by setBrightness before forcing full brightness. -1F is the
     * platform's value for "no override", so restoring before anything is saved returns the window
     * to the system setting.
     */
    var saveBrightness = -1F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Created first, because bridge callbacks posted to it can arrive as soon as the web views
        // start loading.
        handler = Handler(mainLooper)
        userID = PreferencesUtil.getUID(this)
        // A missing or empty stored UID falls back to a fixed default account, so the URL builders
        // and push registration always get a non-empty ID.
        if (userID == null || userID!!.isEmpty()) {
            // fall back to the default account when no UID is stored
            userID = "paperlot"
        }

        // WaldNDK is configured with its base address, folder and API path here, before any of the
        // URL builders below run.
        waldNDK.setTitleUrl("https://app.example")
        waldNDK.setFolderName("webui")
        waldNDK.setVersion("/api/v2")

        PushServerUtil.createPushChannel(this)

        getGPSLocation()

        // All three web views share one offline layout; clickRefrsh hides it again once the device
        // is back online.
        binding.mainWebView.setErrorImageView(binding.notOnlineLayout)
        binding.sideMenuWebView.setErrorImageView(binding.notOnlineLayout)
        binding.sideAlertWebView.setErrorImageView(binding.notOnlineLayout)

        // Each panel gets rootUrl plus its first load and registers this activity as its callback,
        // so panel pages can call the same bridge methods as the main page.
        val sideMenuUrl: String =
            waldNDK.getUrlFromUrl("side_menu.php?pid=", "K0170000", userID)
        binding.sideMenuWebView.rootUrl = sideMenuUrl
        binding.sideMenuWebView.loadUrl(sideMenuUrl)
        binding.sideMenuWebView.setCallback(this, false)

        val sideAlertUrl: String =
            waldNDK.getUrlFromUrl("side_alert.php?pid=", "K0170000", userID)
        binding.sideAlertWebView?.loadUrl(sideAlertUrl)
        binding.sideAlertWebView?.rootUrl = sideAlertUrl
        binding.sideAlertWebView?.setCallback(this, false)

        // Another instance of this activity, started by addExternalView through setIntent, passes
        // the page to show under URL_KEY; without that extra the main page comes from
        // WaldNDK.getMainURL.
        var mainUrl = intent.getStringExtra(URL_KEY)
        if (mainUrl == null) {
            mainUrl = waldNDK.getMainURL("K0170000", userID, "1.0.0")
            Log.e("test", "before tostring : " + mainUrl)
        }
        binding.mainWebView?.setProgressBar(binding.progressBar)
        binding.mainWebView?.setCallback(this, false)
        binding.mainWebView?.rootUrl = mainUrl
        binding.mainWebView?.loadUrl("${attachLonLat(mainUrl)}")

        // Runs after rootUrl is set on the main web view because it reads mainWebView.rootPath to
        // decide whether push extras apply.
        controlPushIntent()

        try {
            // The token is registered under the current userID; onActivityResult registers it
            // again after a login changes the ID.
            PushServerUtil.doRegisterToken(this, {result ->
                Log.d("test", "result PUSH : " + result)
            }, userID)
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // A shake opens the barcode screen; the listener only listens between register in onResume
        // and removeRegister in onPause.
        shakeUtil = ShakeUtil(this)
        shakeUtil?.setShakeUtilInterface(object : ShakeUtil.ShakeUtilInterface {
            override fun shakeEvent() {
                showBarcodeView()
            }
        })

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

    }


    override fun onResume() {
        super.onResume()
        // Returning from a screen opened by an alert-panel item hides the panel at once instead of
        // animating it out.
        if (isSideClick) {
            binding.sideAlertLayout.visibility = View.GONE
            isSideClick = false
        }

        // ask for the notification permission only once
        val any = PreferencesUtil.getItem(applicationContext, "CHECK_NOTI_PERMISSION")

        // The CHECK_NOTI_PERMISSION preference is stored before asking, so on API 33 and above the
        // prompt appears at most once, even if the user dismisses it. When a rationale should be
        // shown, nothing is requested at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && any == null) {
            PreferencesUtil.setItem(applicationContext, "CHECK_NOTI_PERMISSION", "true")
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        PERMISSION_REQUEST_LOCATION
                    )
                }
            }
        }

        versionCheck()
        // The push service only reports to this activity while it is in the foreground; onPause
        // sets the listener back to null.
        MessagingService.setMessagingServiceInterface(this)
        shakeUtil!!.register()

        // isReload lives in the companion, so clickSideMenu in any instance makes the next resumed
        // instance reload its main and alert pages once.
        if (isReload) {
            binding.mainWebView?.reload()
            binding.sideAlertWebView.reload()
        }
        isReload = false
    }


    /**
     * The result is chosen in order: isGoTo gives GO_TO_URL with returnUrl; otherwise isRefresh
     * gives RESULT_OK, with returnUrl if one is set; otherwise RESULT_CANCELED. For example, goUrl
     * on a non-main page sets isGoTo and returnUrl to X, and the opening MainActivity receives
     * GO_TO_URL with key_url X in its EXTERNAL branch.
     */
    override fun finish() {
        if (isGoTo) {
            val returnIntent = Intent()
            returnIntent.putExtra(KEY_URL, returnUrl)
            setResult(ExternalWebViewActivity.GO_TO_URL, returnIntent)
        } else if (isRefresh) {
            if (returnUrl != null) {
                val returnIntent = Intent()
                returnIntent.putExtra(KEY_URL, returnUrl)
                setResult(RESULT_OK, returnIntent)
            } else {
                setResult(RESULT_OK)
            }
        } else {
            setResult(RESULT_CANCELED)
        }
        super.finish()
        // The transition is overridden after super.finish so this screen slides out while the one
        // below holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left_to_right)
    }


    /**
     * Reloads the main page at its current address with the location parameters stripped; a null
     * URL becomes the text null through the string template.
     */
    private fun reloadAllWebView(permission: Boolean) {
        var url = "${binding.mainWebView?.url}"
        url = removeLocation(url)
        Log.d("test", "reloadAllWebView : " + url)
        binding.mainWebView?.loadUrl(url)
    }

    /**
     * All '#' characters are removed first, then the exact substrings "&lon=" plus value and
     * "&lat=" plus value. For example, a.php?pid=1&lon=12.5&lat=37.1# becomes a.php?pid=1. A
     * parameter that directly follows '?' has no leading '&' and stays.
     */
    private fun removeLocation(url: String): String {
        var resultUrl = url.replace("#", "")
        val uri = Uri.parse(resultUrl)
        val lon = uri.getQueryParameter("lon")
        val lat = uri.getQueryParameter("lat")

        if (lon != null) {
            resultUrl = resultUrl.replace("&lon=" + lon, "")
        }
        if (lat != null) {
            resultUrl = resultUrl.replace("&lat=" + lat, "")
        }
        return resultUrl
    }

    override fun onPause() {
        super.onPause()
        shakeUtil?.removeRegister()
        MessagingService.setMessagingServiceInterface(null)
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private fun escapeJs(value: String?): String {
        // Backslashes are escaped first so that the backslashes added for quotes and line breaks
        // are not doubled again; a null value becomes the text null. For example, a'b becomes
        // a\'b.
        return "$value".replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
    }

    /**
     * Results are matched by request code and result code, and the first matching branch wins;
     * anything unmatched goes to super. For example, SELECT_BRANCH with RESULT_OK and data is
     * caught by the branch-selection case, while the same result with null data falls through to
     * the EXTERNAL/SELECT_BRANCH case, which reloads the pages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("TAG ksc", "onActivityResult: " + requestCode + ", resultCode: " + resultCode)
        if (requestCode == GET_UID && resultCode == RESULT_OK) {
            // Login result: the new UID is stored, the push token is registered again for it, and
            // the main page is reloaded as that user.
            userID = data!!.extras!!.getString(KEY_UID)
            PreferencesUtil.setUID(this, userID)
            try {
                PushServerUtil.doRegisterToken(this, {result ->
                    Log.d("test", "result : " + result)
                }, userID)
            } catch (e: IOException) {

                e.printStackTrace()
            }
            binding.mainWebView?.loadUrl(waldNDK.getMainURL("K0170000", userID, "1.0.0"))
        } else if (requestCode == PayUtil.ORDER && resultCode == RESULT_OK) {
            // PayUtil.processPayInfo extracts the order ID and code from the payment result and
            // passes them to the page's order_payment function; a null code is sent as an empty
            // string.
            Log.i("kis", "resultType : " + data!!.getStringExtra("resultType"));
            Log.i("kis", "resultCode : " + resultCode)
            PayUtil.processPayInfo(data, object: PayUtil.PayUtilInterface {
                override fun callbackPayResult(orderID: String?, otc: String?) {
                    var otc = otc

                    if (otc == null) {
                        otc = ""
                    }
                    binding.mainWebView?.loadUrl(
                        "javascript:order_payment('" + escapeJs(orderID) + "', '" + escapeJs(otc) + "')"
                    )
                }
            })
        } else if (requestCode == SELECT_BRANCH && resultCode == RESULT_OK && data != null) {
            // A branch picked from the store list: its URL is loaded into the main web view.
            val mainUrl = data!!.extras!!.getString(KEY_URL)
            binding.mainWebView?.loadUrl("${attachLonLat(mainUrl)}")
        } else if (requestCode == SELECT_BRANCH && resultCode == ExternalWebViewActivity.GO_TO_URL) {
            // The store list asked to jump to another URL; it opens as an order screen.
            val listExtras = data!!.extras
            val orderUrl = listExtras!!.getString(KEY_URL)
            runOrderMainView(orderUrl)
        } else if (requestCode == ORDER_MAIN && resultCode == ExternalWebViewActivity.GO_TO_URL) {
            // An order screen asked to open a URL. If the URL's path matches the main page's root
            // path, the pages just reload. If this instance shows the main page, a relative URL
            // gets the base address plus webui/ and opens as an order or external screen.
            // Otherwise the URL is passed up through finish with GO_TO_URL until an instance
            // showing the main page handles it.
            val orderMainBundle = data!!.extras
            var goUrl = orderMainBundle!!.getString(KEY_URL)
            if ("${binding.mainWebView?.rootPath}".equals(
                    "${binding.mainWebView?.getUrlPath(goUrl)}",
                    ignoreCase = true
                )
            ) {
                binding.mainWebView?.reload()
                binding.sideAlertWebView?.reload()
            } else if (binding.mainWebView?.url?.contains("webui/main") == true) {
                if (!goUrl!!.contains("http")) {
                    goUrl = "https://app.example/webui/" + goUrl
                }
                if (goUrl.contains("webui/order")) {
                    runOrderMainView(goUrl)
                } else {
                    addExternalView(goUrl)
                }
            } else {
                isGoTo = true
                returnUrl = goUrl
                finish()
            }
        } else if (requestCode == ORDER_MAIN && resultCode == RESULT_OK) {
            // Marks isRefresh so that this activity's own opener also refreshes when this one
            // finishes.
            isRefresh = true
            binding.mainWebView?.reload()
            binding.sideAlertWebView?.reload()
        } else if ((requestCode == EXTERNAL || requestCode == SELECT_BRANCH) && resultCode == RESULT_OK) {
            // SELECT_BRANCH with data never reaches here because the branch-selection case catches
            // it first. A returned URL is loaded; a bare RESULT_OK reloads all three pages and
            // passes the refresh on to this activity's opener.
            if (data != null) {
                val externalBundle = data.extras
                val goUrl = externalBundle!!.getString(KEY_URL)
                binding.mainWebView?.loadUrl("${attachLonLat(goUrl)}")
            } else {
                isRefresh = true
                binding.mainWebView?.reload()
                binding.sideAlertWebView?.reload()
                binding.sideMenuWebView?.reload()
            }
        } else if (requestCode == EXTERNAL && resultCode == ExternalWebViewActivity.GO_TO_URL) {
            // Same routing as the ORDER_MAIN GO_TO_URL case above, for URLs coming back from an
            // external screen.
            val externalBundle = data!!.extras
            var goUrl = externalBundle!!.getString(KEY_URL)
            if ("${binding.mainWebView?.rootPath}".equals(
                    "${binding.mainWebView?.getUrlPath(goUrl)}",
                    ignoreCase = true
                )
            ) {
                binding.mainWebView?.reload()
                binding.sideAlertWebView?.reload()
            } else if (binding.mainWebView?.url?.contains("webui/main") == true) {
                if (!goUrl!!.contains("http")) {
                    goUrl = "https://app.example/webui/" + goUrl
                }
                if (goUrl.contains("webui/order")) {
                    runOrderMainView(goUrl)
                } else {
                    addExternalView(goUrl)
                }
            } else {
                isGoTo = true
                returnUrl = goUrl
                finish()
            }

        } else if (requestCode == Constant.PAY && resultCode == RESULT_OK) {
            // The payment screen's result string goes to the page's pay_result function.
            val bundle = data!!.extras
            val result = bundle!!.getString(Constant.KEY_PAY_RESULT)
            binding.mainWebView?.loadUrl("javascript:pay_result('" + escapeJs(result) + "')")
        } else if (requestCode == Constant.GET_PHONE && resultCode == RESULT_OK) {
            // A single picked phone row is read as columns 0 and 1 in projection order, name then
            // number, and both are sent to the page's setContacts function.
            val contactData = data!!.data
            val c = contentResolver.query(
                contactData!!,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null,
                null,
                null
            )
            c!!.moveToFirst()
            val name = c.getString(0)
            val number = c.getString(1)
            c.close()
            binding.mainWebView?.loadUrl("javascript:setContacts('" + escapeJs(name) + "', '" + escapeJs(number) + "')")
        } else if (requestCode == Constant.GET_PHONE_MULTI && resultCode == RESULT_OK) {
            // Each entry in the picker's result list is a semicolon-separated string with the
            // phone number at index 1. Phones and names are joined with a separator built from
            // character code 24, so the page must split on that character. A name is added only
            // when a matching contact with a phone is found, so the name list can be shorter than
            // the phone list.
            val bundle = data!!.extras
            val mult_string = bundle!!.getStringArrayList("result")
            Log.i("test", "launchMultiplePhonePicker bundle.toString()= " + mult_string)
            var names = ""
            var phones = ""
            // The separator is built from character code 24.
            val separator = String.format("%c", 24)
            for (contacts in mult_string!!) {
                val phone = getData(contacts, 1)
                if (phones.isEmpty()) {
                    phones = phone
                } else {
                    phones += separator + phone
                }
                // data1 is compared with the picked number using the platform's phone-number
                // equality function rather than exact text, so differently formatted forms of the
                // same number can still match.
                val cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    "PHONE_NUMBERS_EQUAL(data1, ?, 0)",
                    arrayOf<String>(phone),
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(cursor.getColumnIndex("has_phone_number")) > 0) {
                        var displayName = cursor.getString(cursor.getColumnIndex("display_name"))
                        Log.d("test", "displayName : " + displayName)
                        names = if (names.isEmpty()) {
                            displayName!!
                        } else {
                            names + separator + displayName
                        }
                    }
                }
                cursor!!.close()
            }
            binding.mainWebView?.loadUrl("javascript:setContacts('${escapeJs(names)}', '${escapeJs(phones)}')")
        } else if (requestCode == Constant.FILECHOOSER_NORMAL_REQ_CODE) {
            // a gallery pick comes back as data, a capture in the file at cameraImageUri
            val picked = data?.data ?: cameraImageUri
            // A null result tells the web view the chooser closed without a file; the callback is
            // cleared so the next runCamera starts fresh. A cancel is caught by the resultCode
            // check even though cameraImageUri is set.
            filePathCallbackLollipop?.onReceiveValue(if (resultCode == RESULT_OK && picked != null) arrayOf(picked) else null)
            filePathCallbackLollipop = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Puts the ID under KEY_ID, the same as the companion's putIntentInfo.
     */
    fun putIntentInfo(intent: Intent, id: String?) {
        intent.putExtra(KEY_ID, id)
    }

    /**
     * Asks for the notification permission whenever it is not granted. Unlike onResume, this
     * request is not limited by the stored CHECK_NOTI_PERMISSION flag.
     */
    private fun checkAllPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                PERMISSION_REQUEST_LOCATION
            )
        }
    }

    /**
     * Results are only passed to super; no grant or denial is acted on here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Click handler for the offline layout: it reloads and hides the layout only when ServerUtil
     * reports the device online, and otherwise the layout stays.
     */
    fun clickRefrsh(view: View?) {
        if (ServerUtil.isOnline(applicationContext)) {
            binding.mainWebView?.reload()
            binding.notOnlineLayout.visibility = View.GONE
        }
    }

    override fun runExternalActivity(url: String?) {
        // Requests that arrive while this activity is not RESUMED, for example while another
        // screen is on top, are dropped. A store-list URL uses SELECT_BRANCH so its result is
        // treated as a branch pick; every other URL uses EXTERNAL.
        if (lifecycle!!.currentState == Lifecycle.State.RESUMED) {
            if (url != null && url.contains("popup_notice")) {
                if (isShowPopup == true) return
                isShowPopup = true
            }
            val goIntent = Intent(applicationContext, ExternalWebViewActivity::class.java)
            ExternalWebViewActivity.setIntent(goIntent, url, null, true)

            if (url != null && url.contains("order_store_list")) {
                startActivityForResult(goIntent, SELECT_BRANCH)
            } else {
                startActivityForResult(goIntent, EXTERNAL)
            }
            overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
        }
    }


    /**
     * Posted to the main handler. ppcard URLs open in ExternalWebViewActivity; every other URL
     * opens a new instance of this activity with the URL under URL_KEY, and its result comes back
     * through onActivityResult. URLs containing main.php open without the slide-in transition.
     */
    override fun addExternalView(url: String?) {
        Log.d("test", "add exterbak view url : " + url)
        handler!!.post(Runnable {
            val goIntent: Intent
            if (url!!.contains("ppcard")) {
                goIntent = Intent(applicationContext, ExternalWebViewActivity::class.java)
                ExternalWebViewActivity.setIntent(goIntent, url, null, false)
            } else {
                goIntent = Intent(applicationContext, MainActivity::class.java)
                setIntent(goIntent, url)
            }

            if (url.contains("order_store_list")) {
                startActivityForResult(goIntent, SELECT_BRANCH)
            } else {
                startActivityForResult(goIntent, EXTERNAL)
            }

            if (!url.contains("main.php")) {
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold)
            }
        })
    }

    /**
     * A confirmed login opens the login screen, whose UID comes back under GET_UID.
     */
    private fun showLoginDialog(url: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("로그인")
        builder.setPositiveButton(
            "로그인"
        ) { dialog, which ->
            val goIntent = Intent(applicationContext, LoginWebViewActivity::class.java)
            startActivityForResult(goIntent, GET_UID)
            overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
        }
        builder.setNegativeButton(
            "아니요"
        ) { dialog, which -> dialog!!.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Back is handled on key-up, and only on pages whose URL contains main.php and the app's base
     * address. An open side menu is closed first. A URL containing /main.php asks to confirm exit,
     * and any other matching page finishes. For example, webui/main.php?pid=1 shows the dialog,
     * while webui/submain.php finishes at once. All other pages and keys get the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        val keyCode = event.keyCode
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (action == KeyEvent.ACTION_UP) { //키를 눌렀다가 손을 뗄 때
                    if (binding
                            .mainWebView!!.url != null && binding
                            .mainWebView!!.url!!.contains("main.php")
                    ) {
                        if (binding
                                .mainWebView!!.url != null && binding
                                .mainWebView!!.url!!.contains("https://app.example")
                        ) {
                            if (binding.sideMenuLayout != null && binding.sideMenuLayout!!.visibility == View.VISIBLE) {
                                sideMenuOut(null)
                            } else if (binding
                                    .mainWebView!!.url!!.contains("/main.php") || binding
                                    .mainWebView!!.url!!.contains("/main_red.php")
                            ) {
                                showFinishAlert()
                            } else {
                                finish()
                            }
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * OK goes through finish, so the exit still reports the result chosen there.
     */
    private fun showFinishAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("종료하시겠습니까?")
        builder.setPositiveButton(
            getString(android.R.string.ok)
        ) { dialog, which -> finish() }
        builder.setNegativeButton(
            getString(android.R.string.cancel)
        ) { dialog, which -> dialog!!.dismiss() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * OK opens the system notification settings for this package.
     */
    fun showPermissionNotiDialog(title: String?, message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            getString(android.R.string.ok)
        ) { dialog, which ->
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            startActivity(intent)
        }
        builder.setNegativeButton(
            getString(android.R.string.cancel)
        ) { dialog, which -> dialog!!.dismiss() }
        builder.show()
    }

    /**
     * OK opens the system settings for MessagingService's notification channel in this package.
     */
    fun showPermissionChannelDialog(title: String?, message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            getString(android.R.string.ok)
        ) { dialog, which ->
            val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra(
                "android.provider.extra.APP_PACKAGE",
                packageName
            )
            intent.putExtra("android.provider.extra.CHANNEL_ID", MessagingService.NOTIFICATION_CHANNEL_ID)
            startActivity(intent)
        }
        builder.setNegativeButton(
            getString(android.R.string.cancel)
        ) { dialog, which -> dialog!!.dismiss() }
        builder.show()
    }

    /**
     * Push extras apply only when the main web view's root path contains main. A NotificationLink
     * of NOTICE or COUPON, in any case, opens the notice or coupon book page, and any other link
     * is opened with ACTION_VIEW. When a link is present the method returns before the title
     * check, and a title starting with '[' opens the order history.
     */
    private fun controlPushIntent() {
        val currentUrl = "${binding.mainWebView?.rootPath}"
        Log.d("test", "controlPushIntent : " + currentUrl)
        if (currentUrl.contains("main")) {
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("NotificationLink")) {
                    val link = extras.getString("NotificationLink")
                    if (link != null) {
                        if (link.equals("NOTICE", ignoreCase = true)) {
                            addExternalView(
                                waldNDK.getUrlFromUrl(
                                    "notice.php?pid=",
                                    "K0170000",
                                    userID
                                )
                            )
                        } else if (link.equals("COUPON", ignoreCase = true)) {
                            addExternalView(
                                waldNDK.getUrlFromUrl(
                                    "coupon_book.php?pid=",
                                    "K0170000",
                                    userID
                                )
                            )
                        } else {
                            runActionView(link)
                        }
                        return
                    }
                }

                if (extras.containsKey("NotificationTitle")) {
                    if (extras.getString("NotificationTitle")!!.startsWith("[")) {
                        goToMyOrder()
                    }
                }
            }
        }
    }

    /**
     * Opens the order history page as a new screen; attachLonLat returns the URL unchanged.
     */
    fun goToMyOrder() {
        addExternalView(
            attachLonLat(
                waldNDK.getUrlFromUrl(
                    "order_history.php?pid=",
                    "K0170000",
                    userID
                )
            )
        )
    }

    /**
     * Closes whichever panel is open, checking the side menu first.
     */
    fun clickCloseSideMenu(view: View?) {
        if (binding.sideMenuLayout!!.visibility == View.VISIBLE) {
            sideMenuOut(null)
        } else if (binding.sideAlertLayout!!.visibility == View.VISIBLE) {
            sideAlertOut(null)
        }
    }

    /**
     * The stored ANDROID_VERSION is compared with the fixed version 1.1.2, and the alert is shown
     * only when the stored one is newer. For example, 1.2.0 gives 1 and shows the alert, while
     * 1.1.2 gives 0. Nothing happens when no version is stored or the dialog is already up.
     */
    private fun versionCheck() {
        if (updateAlert != null) {
            return
        }
        val myVersion = PreferencesUtil.getItem(this, "ANDROID_VERSION")
        if (myVersion != null) {
            if (versionCompare(myVersion, "1.1.2") > 0) {
                showUpdateAlert()
            }
        }
    }

    /**
     * Returns -1, 0 or 1. Leading parts that are equal as text are skipped, the first differing
     * part is compared as an integer, and if one side runs out the longer version is greater. For
     * example, 1.10 vs 1.9 gives 1, 1.1.2 vs 1.1 gives 1, and 1.01 vs 1.1 gives 0. A part that is
     * not a number throws NumberFormatException.
     */
    fun versionCompare(storeVersion: String, currentVersion: String): Int {
        val vals1 = storeVersion.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val vals2 = currentVersion.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var i = 0
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.size && i < vals2.size && vals1[i] == vals2[i]) {
            i++
        }
        // compare first non-equal ordinal number
        return if (i < vals1.size && i < vals2.size) {
            Integer.signum(vals1[i].toInt().compareTo(vals2[i].toInt()))
        } else Integer.signum(vals1.size - vals2.size)
    }

    fun showUpdateAlert() {
        // The thread only hands the work back to the UI thread with runOnUiThread. The dialog
        // cannot be cancelled, and OK clears updateAlert before opening the store. If no app
        // handles the market scheme, the store's web page opens instead.
        Thread {
            runOnUiThread {
                updateAlert = AlertDialog.Builder(this@MainActivity)
                updateAlert!!.setTitle("업데이트")
                updateAlert!!.setMessage("새로운 버전이 출시 되었습니다 앱을 업데이트 해 주세요")
                updateAlert!!.setPositiveButton(
                    "확인"
                ) { dialog, which ->
                    updateAlert = null
                    dialog.dismiss()
                    val appPackageName = packageName
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=$appPackageName"
                                )
                            )
                        )
                    }
                }
                updateAlert!!.setCancelable(false)
                updateAlert!!.show()
            }
        }.start()
    }

    /**
     * Shown when a Kakao unlink fails on an invalid token. OK builds an invisible View whose click
     * starts Kakao account login and stores it in ExternalWebViewActivity.LoginButton. The View is
     * added to the first child of the root, clicked in code, which runs its listener at once, and
     * then removed. A successful login fetches the user and retries the unlink through loginKaKao;
     * a failure is only logged.
     */
    fun showKaKaoReLoginAlert() {
        Thread {
            runOnUiThread {
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setMessage("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요")
                builder.setPositiveButton(
                    getString(android.R.string.ok)
                ) { dialog, which ->
                    Thread {
                        runOnUiThread(Runnable {
                            ExternalWebViewActivity.LoginButton = View(this@MainActivity)
                            ExternalWebViewActivity.LoginButton!!.setOnClickListener {
                                UserApiClient.instance.loginWithKakaoAccount(this@MainActivity, callback = { token, error ->
                                    if (token != null) {
                                        UserApiClient.instance.me { user, _ -> loginKaKao(user) }
                                    } else {
                                        loginFailKaKao(error as? KakaoSdkError)
                                    }
                                })
                            }
                            val loginBtn = ExternalWebViewActivity.LoginButton
                            val group = (binding.root as ViewGroup).getChildAt(0) as ViewGroup
                            group.addView(loginBtn)
                            loginBtn?.visibility = View.INVISIBLE
                            loginBtn?.callOnClick()
                            group.removeView(loginBtn)
                        })
                    }.start()
                }
                builder.show()
            }
        }.start()
    }

    /**
     * Logs and returns the URL unchanged, so null stays null; callers that wrap the result in a
     * string template turn null into the text null.
     */
    override fun attachLonLat(url: String?): String? {
        Log.e("test", " before attachLonLat : " + url)
        Log.e("test", "before tostring : " + waldNDK.getMainURL("K0170000", userID, "1.0.0"))

        Log.e("test", "attachLonLat : " + url)
        return url
    }

    private fun getGPSLocation() {
    }

    private fun goToMain(url: String?) {
    }

    //member
    fun withdraw() {
        // Calls the page's withdraw function on the UI thread.
        Thread {
            runOnUiThread {
                binding.mainWebView?.loadUrl("javascript:withdraw()")
            }
        }.start()
    }

    // drawer

    interface AnimationFinishInterface {
        fun finishAnimation()
    }

    private inner class SideMenuInAnimationListener :
        Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
    }

    private inner class SideAlertInAnimationListener :
        Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * When run, passes the stored value to the given activity's clickSideMenu.
     */
    private inner class ClickSideMenuAnimationFinish(
        private val mInApk: String?,
        private val mActivity: MainActivity
    ) :
        AnimationFinishInterface {
        override fun finishAnimation() {
            mActivity.clickSideMenu(mInApk)
        }
    }

    /**
     * The panel is made visible before animating; the backdrop fades in and the menu page slides
     * in, both over 500 ms.
     */
    private fun sideMenuIn(animationFinishInterface: AnimationFinishInterface?) {
        binding.sideMenuLayout?.setVisibility(View.VISIBLE)
        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 500
        fadeIn.setAnimationListener(SideMenuInAnimationListener())
        val animationRightToLeft: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_left_to_right)
        animationRightToLeft.duration = 500

        binding.blowView?.startAnimation(fadeIn)
        binding.sideMenuWebView?.startAnimation(animationRightToLeft)
    }

    /**
     * Same as sideMenuIn, for the alert panel sliding in from the other side.
     */
    private fun sideAlertIn(animationFinishInterface: AnimationFinishInterface?) {
        binding.sideAlertLayout?.setVisibility(View.VISIBLE)
        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 500
        fadeIn.setAnimationListener(SideAlertInAnimationListener())
        val animationRightToLeft: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_right_to_left)
        animationRightToLeft.duration = 500

        binding.alertBlowView?.startAnimation(fadeIn)
        binding.sideAlertWebView?.startAnimation(animationRightToLeft)
    }

    /**
     * The layout is hidden only in onAnimationEnd, so it still reads VISIBLE during the 500 ms
     * animation. A second close request in that window starts the animation again, and the
     * callback runs only after the panel is gone.
     */
    private fun sideMenuOut(animationFinishInterface: AnimationFinishInterface?) {
        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 500
        val animationLeftToRight: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_right_to_left)
        animationLeftToRight.duration = 500
        animationLeftToRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.sideMenuLayout!!.visibility = View.GONE
                if (animationFinishInterface != null) {
                    animationFinishInterface.finishAnimation()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.sideMenuWebView?.startAnimation(animationLeftToRight)
        binding.blowView?.startAnimation(fadeOut)
    }

    /**
     * Same as sideMenuOut, for the alert panel and its backdrop.
     */
    private fun sideAlertOut(animationFinishInterface: AnimationFinishInterface?) {
        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 500
        val animationLeftToRight: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_left_to_right)
        animationLeftToRight.duration = 500
        animationLeftToRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.sideAlertLayout!!.visibility = View.GONE
                if (animationFinishInterface != null) {
                    animationFinishInterface.finishAnimation()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.sideAlertWebView?.startAnimation(animationLeftToRight)
        binding.alertBlowView?.startAnimation(fadeOut)
    }

    /**
     * Called by the page; asks for the notification permission whenever it is missing.
     */
    override fun showPermission() {
        checkAllPermission()
    }

    override fun getLonLat() {
    }

    /**
     * Reloads the main and alert pages so they show the new message, then shows a dialog that can
     * only be closed with its button.
     */
    override fun showPushAlert(title: String?, msg: String?) {
        Thread {
            runOnUiThread {
                binding.mainWebView?.reload()
                binding.sideAlertWebView?.reload()

                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setTitle(title)
                builder.setMessage(msg)
                builder.setPositiveButton("확인") { dialog, which -> dialog.dismiss() }
                builder.setCancelable(false)
                builder.show()
            }
        }.start()

    }

    fun clickBack(view: View?) {
        finish()
    }

    /**
     * finish runs on the UI thread, so its result logic applies when a page closes the view.
     */
    override fun closeView() {
        Thread { runOnUiThread { finish() } }.start()
    }

    /**
     * Same routing as the GO_TO_URL cases in onActivityResult, but without the root-path check.
     * The order_main test comes first because every order_main URL also contains webui/order, and
     * it opens the order history rather than the given URL. For example, coupon.php becomes the
     * base address plus webui/coupon.php and opens through addExternalView.
     */
    override fun goUrl(url: String?) {
        var goUrl: String? = url
        this.runOnUiThread(Runnable {
            if (binding
                    .mainWebView?.url?.contains("webui/main") == true
            ) {
                if (!goUrl!!.contains("http")) {
                    goUrl = "https://app.example/webui/" + goUrl
                }
                if (goUrl != null && goUrl!!.contains("webui/order_main")) {
                    runOrderMainView(
                        waldNDK
                            .getUrlFromUrl("order_history.php?pid=", "K0170000", userID)
                    )
                } else if (goUrl != null && goUrl!!.contains("webui/order")) {
                    runOrderMainView(goUrl)
                } else {
                    addExternalView(goUrl)
                }
            } else {
                isGoTo = true
                returnUrl = goUrl
                finish()
            }
        })
    }

    override fun callShowContacts(num: String?) {
        handler!!.post(Runnable {
            // On API 23 and above, contacts need READ_CONTACTS. Earlier refusals lead to the
            // settings alert, and otherwise the permission is requested; nothing here resumes the
            // pick after a grant.
            if (Build.VERSION.SDK_INT >= 23 &&
                checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@MainActivity, Manifest.permission.READ_CONTACTS
                    )
                ) {
                    //사용자가 READ_CONTACTS에 대해 이전에 거부한 적이 있는 경우 수행할 작업
                    showSettingsAlert()
                } else {
                    //최초로 권한을 요청하는 경우(혹은 다시 묻지 않음을 선택한 경우) CONTACT에 대한 권한요청을 한다. 이 권한 요청시 사용자는 명시적으로 거부를 하거나 허락할 수 있다.
                    //단, 주의할 점은 '다시는 묻지 않기' 옵션을 선택할 경우 requestPermissions 메소드를 호출해도 사용자가 다시 허용하지 않는 이상 권한은 주어지지 않는다.
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        Constant.PERMISSION_REQUEST_READ_CONTACTS
                    )
                }
            } else {
                // 이미 연락처 권한이 부여된 경우 수행할 작업, 여기서는 실제 연락처 응용 프로그램을 호출하여 연락처 데이터베이스의 정보를 검색한다.
                if (!num.equals("1", ignoreCase = true)) {
                    // Any num other than "1", null included, opens a multi-recipient picker capped
                    // at 10, handled under GET_PHONE_MULTI; "1" opens the standard single phone
                    // picker.
                    val intent = Intent("intent.action.INTERACTION_TOPMENU")
                    intent.putExtra("additional", "phone-multi")
                    intent.putExtra("maxRecipientCount", 10)
                    intent.putExtra("FromMMS", true)
                    startActivityForResult(intent, Constant.GET_PHONE_MULTI)
                } else {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.data = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    startActivityForResult(intent, Constant.GET_PHONE)
                }
            }
        })
    }

    override fun runCamera(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // A callback still pending from an earlier chooser is answered with null before the new
        // one replaces it.
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop!!.onReceiveValue(null)
            filePathCallbackLollipop = null
        }
        filePathCallbackLollipop = filePathCallback
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission both callbacks are answered with null at once, so the
                // page sees an empty pick while the permission is requested or explained; the user
                // has to start the chooser again afterwards.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop!!.onReceiveValue(null)
                    filePathCallbackLollipop = null
                }
                if (filePathCallbackNormal != null) {
                    filePathCallbackNormal!!.onReceiveValue(null)
                    filePathCallbackNormal = null
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.CAMERA
                    )
                ) {
                    val alert = AlertDialog.Builder(this)
                        .setTitle("권한 요청")
                        .setMessage("리뷰작성시 카메라 권한이 필요합니다. 권한을 허용하시겠습니까?")
                        .setPositiveButton(
                            getString(android.R.string.ok)
                        ) { dialog, which ->
                            ActivityCompat.requestPermissions(
                                this@MainActivity,
                                arrayOf(Manifest.permission.CAMERA),
                                CAMERA_PERMISSION
                            )
                        }
                        .setNegativeButton(
                            getString(android.R.string.cancel)
                        ) { dialog, which -> }
                        .setCancelable(false)
                        .create()
                    alert.show()
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.CAMERA),
                        CAMERA_PERMISSION
                    )
                }
                return
            }
        }
        val captureEnabled = fileChooserParams?.isCaptureEnabled
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val path = filesDir
        val file = File(path, GeneralUtil.getCurrentTime() + ".png")
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            val pkg = applicationContext.packageName
            uri = FileProvider.getUriForFile(this@MainActivity, "$pkg.fileprovider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        cameraImageUri = uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        // When the page did not ask for capture, a gallery chooser is shown with the camera
        // offered as an extra choice; otherwise the camera opens directly. Both come back under
        // FILECHOOSER_NORMAL_REQ_CODE.
        if (!captureEnabled!!) {
            val pickIntent = Intent(Intent.ACTION_PICK)
            pickIntent.type = "vnd.android.cursor.dir/image"
            pickIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val chooserIntent = Intent.createChooser(pickIntent, "사진 가져올 방법을 선택하세요.")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intent))
            startActivityForResult(chooserIntent, Constant.FILECHOOSER_NORMAL_REQ_CODE)
        } else {
            startActivityForResult(intent, Constant.FILECHOOSER_NORMAL_REQ_CODE)
        }
    }

    //setting
    fun showSettingsAlert() {
        // Yes opens this app's details page in system settings, where the contacts permission can
        // be granted.
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("연락처 권한 설정")
        alertDialog.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?")
        alertDialog.setPositiveButton(
            resources.getString(android.R.string.yes)
        ) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
        alertDialog.setNegativeButton(
            resources.getString(android.R.string.no)
        ) { dialog, which -> dialog.cancel() }
        alertDialog.show()
    }

    /**
     * Splits on ';' after dropping trailing empty parts and returns the part at index which. For
     * example, A;555 with which 1 gives 555; an index past the end throws.
     */
    fun getData(contact: String, which: Int): String {
        val datas = contact.split(Regex(";")).dropLastWhile { it.isEmpty() }.toTypedArray()
        return datas[which]
    }

    /**
     * Opens any URI with ACTION_VIEW; a null URL or a URI with no handling app is ignored apart
     * from the stack trace.
     */
    override fun runActionView(url: String?) {
        if (url == null) return
        val callIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
        try {
            startActivity(callIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * "1", in any case, saves the current brightness and forces full brightness, and anything else
     * restores the saved value. Calling "1" twice saves 1f the second time, so the restore then
     * stays at full brightness.
     */
    override fun setBrightness(value: String?) {
        runOnUiThread {
            val lp = window.attributes
            if (value.equals("1", ignoreCase = true)) {
                Log.d("test", "Brightness : " + lp.screenBrightness)
                saveBrightness = lp.screenBrightness
                lp.screenBrightness = 1f
            } else {
                lp.screenBrightness = saveBrightness
            }
            window.attributes = lp
        }
    }

    override fun refreshPage() {
        Thread(Runnable {
            runOnUiThread {
                // On the main page the reload keeps the current scroll offset; on any other page
                // only isRefresh is set, so the opener refreshes when this screen finishes.
                if (binding
                        .mainWebView?.url != null && binding
                        .mainWebView!!.url!!.contains("webui/main")
                ) {
                    val nowScrollY = binding
                        .mainWebView?.scrollY!!
                    binding
                        .mainWebView?.reload()
                    binding
                        .mainWebView?.scrollY = nowScrollY
                } else {
                    isRefresh = true
                }
            }
        }).start()
    }

    /**
     * The payment screen's result returns under Constant.PAY and reaches the page's pay_result
     * function.
     */
    override fun runPayActivity(url: String?) {
        val goIntent = Intent(applicationContext, PayWebViewActivity::class.java)
        PayWebViewActivity.setIntent(goIntent, url)
        startActivityForResult(goIntent, Constant.PAY)
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }

    /**
     * Both cases open OrderMainActivity from the main handler. Store-list URLs carry the URL under
     * this class's URL_KEY and return as SELECT_BRANCH; all others go through
     * OrderMainActivity.setIntent and return as ORDER_MAIN.
     */
    override fun runOrderMainView(url: String?) {
        handler!!.post(Runnable {
            val goIntent: Intent
            if (url!!.contains("order_store_list")) {
                goIntent = Intent(applicationContext, OrderMainActivity::class.java)
                setIntent(goIntent, attachLonLat(url))
                startActivityForResult(goIntent, SELECT_BRANCH)
                overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
            } else {
                goIntent = Intent(applicationContext, OrderMainActivity::class.java)
                OrderMainActivity.setIntent(goIntent, attachLonLat(url))
                startActivityForResult(goIntent, ORDER_MAIN)
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold)
            }
        })
    }

    /**
     * The Kakao logout runs asynchronously and its outcome is only logged. The first screen starts
     * at once in a new task that clears the back stack, without waiting for the logout.
     */
    override fun logOut() {
        // 로그아웃
        UserApiClient.instance.logout { error ->
            if (error != null) {
                Log.d("Kakaologout", "error : " + error)
            } else {
                Log.d("Kakaologout", "suceed")
            }
            null
        }

        val intent = Intent(this, FirstActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)

        finish()
    }

    /**
     * A type containing kakao unlinks the Kakao account first; success proceeds to withdraw, an
     * invalid token leads to the re-login alert, which loops back here, and any other error is
     * only logged. Every other type withdraws directly.
     */
    override fun memberUnlink(type: String?) {
        if (type != null && type.contains("kakao")) {
            UserApiClient.instance.unlink { error ->
                if (error != null) {
                    if (error is KakaoSdkError && error.isInvalidTokenError) {
                        Log.d("test", "onSessionClosed")
                        showKaKaoReLoginAlert()
                    } else {
                        Log.e("UnlinkError", error.toString());
                    }
                } else {
                    withdraw()
                }
                null
            }
        } else {
            withdraw()
        }

    }

    /**
     * Starts the first screen as a new task that clears the back stack, which also removes this
     * activity.
     */
    override fun memberUnlinkFinish() {
        handler!!.post(Runnable {
            val intent = Intent(this@MainActivity, FirstActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        })
    }


    /**
     * Called after a Kakao re-login to retry the unlink; the user object is not read.
     */
    fun loginKaKao(user: User?) {
        memberUnlink("kakao")
    }

    fun loginFailKaKao(error: KakaoSdkError?) {
        Log.d("test", "loginFailKaKao")
    }

    /**
     * A value containing left opens the side menu, and any other value, null included, opens the
     * alert panel; a panel that is already visible is left alone.
     */
    override fun showSideMenu(value: String?) {
        if (value != null && value.contains("left")) {
            if (binding
                    .sideMenuLayout!!.visibility != View.VISIBLE
            ) {
                Thread(Runnable { runOnUiThread(Runnable { sideMenuIn(null) }) }).start()
            }
        } else {
            if (binding
                    .sideAlertLayout!!.visibility != View.VISIBLE
            ) {
                Thread(Runnable { runOnUiThread(Runnable { sideAlertIn(null) }) }).start()
            }
        }

    }

    /**
     * Closes the side menu if it is open, otherwise the alert panel.
     */
    override fun closeSideMenu() {
        Thread(Runnable {
            runOnUiThread(Runnable {
                if (binding
                        .sideMenuLayout!!.visibility == View.VISIBLE
                ) {
                    sideMenuOut(null)
                } else if (binding
                        .sideAlertLayout!!.visibility == View.VISIBLE
                ) {
                    sideAlertOut(null)
                }
            })
        }).start()
    }

    override fun clickSideMenu(value: String?) {
        // With the menu open, the click is deferred until the slide-out ends, through the
        // AnimationFinishInterface built from value. With the alert panel open, isReload makes the
        // next resume reload the pages. A base-address URL loses "./" and is loaded in place when
        // the current main URL contains its path; otherwise it opens as an order or external
        // screen, and other values go to ACTION_VIEW. With neither panel open, nothing happens.
        if (binding.sideMenuLayout!!.visibility == View.VISIBLE) {
            Thread {
                runOnUiThread {
                    sideMenuOut(
                        SideMenuItemClick(
                            value,
                            this@MainActivity
                        )
                    )
                }
            }.start()
        } else if (binding.sideAlertLayout!!.visibility == View.VISIBLE) {
            isReload = true
            Thread(Runnable {
                runOnUiThread(Runnable {
                    if (value != null && value.contains("https://app.example")) {
                        val goUrl = value!!.replace("./", "")
                        val path = getUrlPath(goUrl)
                        if ("${binding.mainWebView?.url}".contains(path)) {
                            binding
                                .mainWebView?.loadUrl(goUrl)
                        } else {
                            if (goUrl.contains("webui/order")) {
                                runOrderMainView(goUrl)
                            } else {
                                addExternalView(goUrl)
                            }
                        }
                    } else {
                        runActionView(value)
                    }
                    isSideClick = true
                })
            }).start()
        }

    }

    /**
     * The shake listener is removed before opening so repeated shakes cannot stack barcode
     * screens; onResume registers it again on return. The device vibrates for one second first.
     */
    override fun showBarcodeView() {
        shakeUtil?.removeRegister()
        vibrator.vibrate(1000)
        startActivity(Intent(applicationContext, BarcodeWebViewActivity::class.java))
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }

    /**
     * Strips every webui/ and .php from the URL's path. For example, a path of /webui/coupon.php
     * gives /coupon. A URL with no path throws.
     */
    fun getUrlPath(url: String?): String {
        val uri = Uri.parse(url)
        return uri.path!!.replace("webui/", "").replace(".php", "")
    }


    /**
     * Request codes and extra keys shared with the other screens; isReload is shared by every
     * instance of this activity.
     */
    companion object {
        const val URL_KEY = "main_url"
        const val GET_UID = 101
        const val SELECT_BRANCH = 104
        const val ORDER_MAIN = 106
        const val EXTERNAL = 105

        const val KEY_UID = "get_uid"
        const val KEY_URL = "key_url"
        const val KEY_ID = "id"
        var isReload = false

        fun setIntent(intent: Intent, url: String?) {
            intent.putExtra(URL_KEY, url)
        }

        fun putIntentInfo(intent: Intent, id: String?) {
            intent.putExtra(KEY_ID, id)
        }
    }
}
