/*
 * Hosts an order web view, turns its callbacks into native screens, and reports back to whichever
 * activity started it. onCreate takes the start URL from the intent or builds the main URL with
 * waldNDK, loads it, and may open a page named by push notification extras. The
 * OrderWebViewInterface and MessagingServiceInterface overrides start other activities for a
 * result. onActivityResult then either loads a returned URL or calls a page JavaScript function
 * with the data. Along the way the isRefresh, isGoTo and returnUrl fields are set, and finish
 * reads them to choose the result code and extra for the caller.
 */
package co.kr.tordeno.billyangel

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import co.kr.tordeno.billyangel.Webview.OrderWebView
import co.kr.tordeno.billyangel.databinding.ActivityOrderMainBinding
import co.kr.tordeno.billyangel.push.MessagingService
import co.kr.tordeno.billyangel.push.PushServerUtil
import co.kr.tordeno.billyangel.util.PayUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import co.kr.tordeno.billyangel.util.ShakeUtil
import com.waldget.stamp.WaldNDK
import com.waldget.stamp.util.ServerUtil
import java.io.IOException

class OrderMainActivity : AppCompatActivity(), OrderWebView.OrderWebViewInterface, MessagingService.MessagingServiceInterface {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, plus the
     * extra keys shared with callers. They are var. If they change, SELECT_BRANCH, GET_UID and
     * EXTERNAL must stay distinct from each other and from the Constant and PayUtil codes, or
     * onActivityResult takes the wrong branch.
     */
    companion object {
        var SELECT_BRANCH = 104
        var GET_UID = 101
        var EXTERNAL = 105

        const val URL_KEY = "main_url"

        var KEY_ID = "id"
        var KEY_UID = "get_uid"
        var KEY_URL = "key_url"

        fun putIntentInfo(intent: Intent, id: String?) {
            intent.putExtra(KEY_ID, id)
        }

        /**
         * Stores the start URL under URL_KEY. onCreate reads it back and falls back to the main
         * URL when it is absent. addExternalView uses this when it stacks another
         * OrderMainActivity.
         */
        fun setIntent(intent: Intent, url: String?) {
            intent.putExtra(URL_KEY, url)
        }
    }

    private lateinit var binding: ActivityOrderMainBinding

    private lateinit var shakeUtil: ShakeUtil
    private lateinit var vibrator: Vibrator

    /**
     * Bound to the main looper in onCreate. addExternalView and callShowContacts post their work
     * on it so the work runs on the UI thread.
     */
    private lateinit var handler: Handler
    /**
     * Comes from preferences, is replaced by a fixed default when empty, and is overwritten by a
     * login result. It is passed to the waldNDK URL builders.
     */
    private var userID: String? = null

    private val PERMISSION_REQUEST_LOCATION = 200
    var saveBrightness = -1f

    private val waldNDK = WaldNDK()

    /**
     * Together these decide what finish reports. isGoTo with returnUrl asks the caller to
     * navigate, isRefresh asks it to refresh, and neither means cancel. Nothing resets them, so
     * once set they hold until the activity ends.
     */
    private var returnUrl: String? = null
    private var isRefresh = false
    private var isGoTo = false

    interface AnimationFinishInterface {
        fun finishAnimation()
    }

    override fun finish() {
        // Picks the exit animation from the root page. Pages opened with a bottom-up slide in
        // addExternalView (order_store_list, prepaid_charge_existed_card) slide back down, and the
        // rest slide out to the right. rootPath must not be null here.
        var exitAnimation = if(binding.orderWebView?.rootPath!!.contains("order_store_list") || binding.orderWebView?.rootPath!!.contains("prepaid_charge_existed_card")) {
            R.anim.slide_out_up_to_down
        } else {
            R.anim.slide_out_left_to_right
        }

        // The checks run in priority order: isGoTo first, then isRefresh, then cancel. Under
        // isGoTo the exit animation is replaced by hold.
        if(isGoTo) {
            val intent = Intent()
            intent.putExtra(KEY_URL, returnUrl)
            setResult(ExternalWebViewActivity.GO_TO_URL, intent)
            exitAnimation = R.anim.hold
        } else if(isRefresh) {
            // An OK result carries returnUrl only when one was recorded.
            if(returnUrl != null) {
                val intent = Intent()
                intent.putExtra(KEY_URL, returnUrl)
                setResult(RESULT_OK, intent)
            } else {
                setResult(RESULT_OK)
            }
        } else {
            setResult(RESULT_CANCELED)
        }
        // The transition is overridden after super.finish() so it applies to this exit. The
        // entering side is hold, so the screen underneath does not move.
        super.finish()
        overridePendingTransition(R.anim.hold, exitAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOrderMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.orderWebView.setBackgroundColor(Color.WHITE)
        handler = Handler(mainLooper)


        // A null or empty stored UID becomes a fixed default, so the URL builders below always get
        // a non-empty user.
        userID = PreferencesUtil.getUID(this)
        if(userID == null || userID!!.isEmpty()) userID = "paperlot"

        waldNDK.setTitleUrl("https://app.example")
        PushServerUtil.createPushChannel(this)

        // A URL passed through setIntent wins. Without one, the main page is built from the PID,
        // the user ID and the version string.
        var url = intent.getStringExtra(URL_KEY)

        if (null == url) url = waldNDK.getMainURL("YOUR_PID", userID, "1.0.0")

        // The error layout and this activity as callback are attached before the first load, so a
        // failing first page can already use them.
        binding.orderWebView.setErrorImageView(binding.notOnlineLayout)
        binding.orderWebView?.setCallback(this, false)
        binding.orderWebView?.rootUrl = url
        binding.orderWebView?.loadUrl(attachLonLat(url).toString())


        // Runs after rootUrl is set and loading starts, because it checks rootPath before acting
        // on notification extras.
        controlPushIntent()

        // A shake opens the barcode screen. The listener is registered in onResume and removed in
        // onPause, so shakes are handled only while this screen is in front.
        shakeUtil = ShakeUtil(this)
        shakeUtil.setShakeUtilInterface(object : ShakeUtil.ShakeUtilInterface {
            override fun shakeEvent() {
                showBarcodeView()
            }
        })

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

    }

    override fun onResume() {
        super.onResume()

        // This activity is the messaging listener only while resumed. onPause sets the listener
        // back to null.
        MessagingService.setMessagingServiceInterface(this)
        // An order_result page is reloaded every time the screen returns to the front. Other pages
        // keep their state.
        if(binding.orderWebView?.url?.contains("order_result") == true) {
            binding.orderWebView.reload()
        }
        shakeUtil.register()
    }

    override fun onPause() {
        super.onPause()

        // Shake detection stops first, so a shake cannot open the barcode screen while paused.
        shakeUtil.removeRegister()

        MessagingService.setMessagingServiceInterface(null)
    }


    @SuppressLint("WrongConstant")
    private fun checkAllPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    PERMISSION_REQUEST_LOCATION
                )
            }
        }
    }


    /**
     * Results are only passed through. After a contacts grant the picker does not start by itself,
     * so the page has to call callShowContacts again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun clickRefrsh(view: View?) {
        // While still offline, nothing happens and the offline layout stays visible.
        if(ServerUtil.isOnline(applicationContext)) {
            binding.orderWebView?.reload()
            binding.notOnlineLayout.visibility = View.GONE
        }
    }


    /**
     * Branches are tested in order and the first match wins. A SELECT_BRANCH result with data is
     * handled by the third branch. SELECT_BRANCH with RESULT_OK and no data falls to the fourth
     * and only reloads. String arguments to JavaScript calls go through toJsString.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After login, the new UID is saved, the push token is registered for it, and the main
        // page is loaded for that user.
        if (requestCode == GET_UID && resultCode == RESULT_OK) {
            val bundle = data!!.extras
            userID = bundle!!.getString(KEY_UID)
            PreferencesUtil.setUID(this, userID)
            // An IOException from token registration is only printed, so the main page still
            // loads.
            try {
                PushServerUtil.doRegisterToken(this, { result ->
                    Log.d("test", "result : $result")

                }, userID)
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            binding.orderWebView?.loadUrl(waldNDK.getMainURL("YOUR_PID", userID, "1.0.0"))
        } else if (requestCode == PayUtil.ORDER && resultCode == RESULT_OK) {
            Log.i("kis", "resultType : " + data!!.getStringExtra("resultType"))
            Log.i("kis", "resultCode : $resultCode")
            // The page's order_payment function receives a null otc as an empty string.
            PayUtil.processPayInfo(data, object : PayUtil.PayUtilInterface {
                override fun callbackPayResult(orderID: String?, otc: String?) {
                    var stamp = otc
                    if (otc == null) stamp = ""
                    binding.orderWebView?.loadUrl(
                        "javascript:order_payment('${toJsString(orderID)}', '${toJsString(stamp)}')"
                    )
                }
            })
        } else if(requestCode == SELECT_BRANCH && (resultCode == ExternalWebViewActivity.GO_TO_URL || resultCode == RESULT_OK) && data != null) {
            val bundle = data!!.extras
            val url = bundle!!.getString(KEY_URL)
            binding.orderWebView?.loadUrl(attachLonLat(url).toString())
        } else if((requestCode == EXTERNAL || requestCode == SELECT_BRANCH) && resultCode == RESULT_OK) {
            if(data != null) {
                val bundle = data.extras
                val url = bundle!!.getString(KEY_URL)

                binding.orderWebView?.loadUrl(attachLonLat(url).toString())
            } else {
                // No URL came back, so this page only reloads. isRefresh is set so the refresh
                // request also reaches this activity's own caller when it finishes.
                isRefresh = true
                binding.orderWebView?.reload()
            }
        } else if(requestCode == EXTERNAL && resultCode == ExternalWebViewActivity.GO_TO_URL) {
            val bundle = data!!.extras
            val url = bundle!!.getString(KEY_URL)

            // Paths are compared ignoring case. If the target belongs to a different root, this
            // activity finishes with isGoTo, so the request moves to its caller. A matching root
            // just reloads here.
            if(!binding.orderWebView?.rootPath.toString().equals(binding.orderWebView?.getUrlPath(url).toString(), true)) {
                isGoTo = true
                returnUrl = url
                finish()


            } else {
                binding.orderWebView?.reload()
            }
        } else if(requestCode == Constant.PAY && resultCode == RESULT_OK) {
            val bundle = data!!.extras
            val pay_result = bundle!!.getString(Constant.KEY_PAY_RESULT)

            binding.orderWebView?.loadUrl("javascript:pay_result('${toJsString(pay_result)}')")
        } else if(requestCode == Constant.GET_PHONE && resultCode == RESULT_OK) {
            // The projection order fixes the column indexes: 0 is the display name and 1 is the
            // number. Only the first row is read.
            val cursor: Cursor = contentResolver.query(data!!.data!!, arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ), null, null, null)!!
            cursor.moveToFirst()


            val name = cursor.getString(0)
            val number = cursor.getString(1)
            cursor.close()

            binding.orderWebView?.loadUrl("javascript:setContacts('${toJsString(name)}', '${toJsString(number)}')")
        } else if(requestCode == Constant.GET_PHONE_MULTI && resultCode == RESULT_OK) {
            val bundle = data!!.extras
            val list = bundle!!.getStringArrayList("result")
            Log.i("test", "launchMultiplePhonePicker bundle.toString()= $list")
            // Numbers and names are joined with one control character built from code 0x18, in
            // contact order. The page receives two strings it can split the same way.
            val token = String.format("%c", 0x18.toChar());

            var number = ""
            var name : String

            var nameList = ""

            for((index, contact) in list!!.withIndex()) {
                // getData takes field 1 of each entry. For example, the entry x;0101; gives 0101.
                var contactNumber = getData(contact, 1)

                if(number.isEmpty()) number = contactNumber
                else number += (token + contactNumber)

                val contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

                // Compares stored numbers against contactNumber with the platform's phone-number
                // comparison. The number is bound as an argument, not concatenated into the
                // selection.
                val selection = "PHONE_NUMBERS_EQUAL(" +
                        ContactsContract.CommonDataKinds.Phone.NUMBER +
                        ", ?, 0)"

                val selectionArgs = arrayOf(contactNumber)

                val cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null)
                name = ""

                if (cursor != null && cursor.moveToFirst()) {

                    // A contact with no phone number, or a number no row matches, adds an empty
                    // name, so the name list stays in step with the number list.
                    when (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) {
                        0 -> {

                        }
                        else -> {
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            Log.d("test", "displayName : $name")
                        }
                    }
                }
                cursor?.close()

                // Each contact adds one name, empty or not, after the separator. So the name list
                // gets one entry per contact.
                if (index > 0) nameList = "$nameList$token$name"
                else nameList = name
            }

            binding.orderWebView?.loadUrl("javascript:setContacts('${toJsString(nameList)}', '${toJsString(number)}')")

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun reloadAllWebView(permission : Boolean) {
        // Reloads the current page with the lon and lat parameters stripped from its URL.
        var url = removeLocation(binding.orderWebView?.url.toString())
        Log.d("test", "reloadAllWebView : $url")

        binding.orderWebView?.loadUrl(url)

    }

    /**
     * Every '#' is removed before parsing, so parameters written after a fragment mark count as
     * query parameters. Then the literal text &lon=value and &lat=value is cut out. Example:
     * x?a=1&lon=127&lat=37 becomes x?a=1. A parameter directly after '?' has no '&' before it, so
     * it stays.
     */
    private fun removeLocation(url: String) : String {
        val url = url.replace("#", "")
        val uri = Uri.parse(url)

        val lon = uri.getQueryParameter("lon")
        val lat = uri.getQueryParameter("lat")

        var result = if(lon != null) {
            url.replace("&lon=${lon}", "")
        } else {
            url
        }

        result = if(lat != null) {
            result.replace("&lat=${lat}", "")
        } else {
            result
        }

        return result
    }


    /**
     * Ends through finish, so the result follows the same isGoTo and isRefresh rules as any other
     * exit.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun clickBack(view: View?) {
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun goToMyOrder() {
        // Goes through addExternalView, so the order list gets the same activity choice and
        // animation as a page link.
        addExternalView(waldNDK.getOrderListUrl("YOUR_PID", userID))
    }

    override fun runExternalActivity(url: String?) {
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            // The activity is not in a valid state, do nothing and return.
            return
        }
        val intent = Intent(applicationContext, ExternalWebViewActivity::class.java)
        ExternalWebViewActivity.setIntent(intent, url, null, true)


        // A store_select URL uses SELECT_BRANCH, so the URL it returns is loaded here. Other URLs
        // use EXTERNAL, which can also request a refresh or a move.
        if(url != null && url.contains("store_select")) {
            startActivityForResult(intent, SELECT_BRANCH)
        } else {
            startActivityForResult(intent, EXTERNAL)
        }

        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)

    }

    override fun addExternalView(url: String?) {
        Log.d("test", "url : $url")

        // Posted to the handler so callers from other threads still start activities on the UI
        // thread.
        handler.post {
            // URL substrings decide the target in order: store_select opens MainActivity and
            // stops. ppcard or modal_item_info open ExternalWebViewActivity. Anything else stacks
            // a new OrderMainActivity.
            if(url!!.contains("store_select")) {
                val intent = Intent(applicationContext, MainActivity::class.java)
                MainActivity.setIntent(intent, attachLonLat(url))
                startActivityForResult(intent, SELECT_BRANCH)
                overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)

                return@post
            }


            var intent: Intent = if (url.contains("ppcard") ||
                url.contains("modal_item_info")) {
                Intent(applicationContext, ExternalWebViewActivity::class.java)
            } else {
                Intent(applicationContext, OrderMainActivity::class.java)
            }

            if(url!!.contains("ppcard") || url.contains("modal_item_info")) {
                // The last argument is true only for modal_item_info pages.
                ExternalWebViewActivity.setIntent(intent,  attachLonLat(url), null, url.contains("modal_item_info"))
            } else {
                setIntent(intent,  attachLonLat(url))
            }


            // These three page types open with a bottom-up slide under SELECT_BRANCH; finish
            // mirrors the slide for the first two. The rest slide in from the right under
            // EXTERNAL.
            if(url!!.contains("order_store_list") || url.contains("prepaid_charge_existed_card") || url.contains("modal_item_info")) {
                startActivityForResult(intent, SELECT_BRANCH)
                overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
            } else {
                startActivityForResult(intent, EXTERNAL)
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold)
            }

        }
    }


    private fun showLoginDialog(url: String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle("로그인")

        builder.setPositiveButton(
            "로그인"
        ) { dialog, which ->
            run {
                // The login screen returns under GET_UID, and onActivityResult stores that result
                // as the new user ID.
                startActivityForResult(
                    Intent(
                        applicationContext,
                        LoginWebViewActivity::class.java
                    ), GET_UID
                )
                overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
            }
        }

        builder.setNegativeButton(
            "아니요"
        ) { dialog, which ->
            run {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the back key's release on a page of the site given to setTitleUrl is handled here.
        // Other keys, key-down events and outside pages get the default handling.
        if (event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if(binding.orderWebView?.url!!.contains("https://app.example")) {
                        // On the cart page, back runs update_cart_qty in the page and marks
                        // isRefresh instead of leaving.
                        if(binding.orderWebView?.url != null && binding.orderWebView?.url!!.contains("order_cart.php")) {
                            binding.orderWebView.post {
                                binding.orderWebView?.loadUrl(
                                    "javascript:update_cart_qty()"
                                )
                                isRefresh = true
                            }
                        } else if(binding.orderWebView.url != null && binding.orderWebView.url!!.contains("order_result.php")) {
                            // On the result page, back goes through goUrl with the main URL. That
                            // reloads when this screen's root is main, and otherwise opens main on
                            // top or hands it back to the caller.
                            goUrl(waldNDK.getMainURL("YOUR_PID", userID, "1.0.0").toString())
                            Log.e("AndroidBack", "goUrl url: ${waldNDK.getMainURL("YOUR_PID", userID, "1.0.0")}")
                        } else finish()
                        return true
                    }
                }

            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getLonLat() {
    }

    /**
     * Returns the URL unchanged, except that null becomes the text null. Callers in this class
     * pass URLs through it before loading.
     */
    override fun attachLonLat(url: String?) : String {
        Log.e("test", "attachLonLat : $url")

        return url.toString()
    }

    private fun getGPSLocation() {
    }

    /**
     * Acts only when this screen's root path contains main. A non-null NotificationLink of NOTICE
     * or COUPON, in any case, opens that page. Any other link goes to ACTION_VIEW. A link ends the
     * method before the title check.
     */
    private fun controlPushIntent() {
        Log.d("test", "controlPushIntent : ${binding.orderWebView?.rootPath}")
        if (binding.orderWebView?.rootPath.toString().contains("main")) {
            val bundle = intent.extras

            if (bundle != null) {
                if (bundle.containsKey("NotificationLink")) {
                    val link = bundle.getString("NotificationLink")

                    if (link != null) {
                        if (link.equals("NOTICE", true)) {
                            addExternalView(waldNDK.getUrlFromUrl("notice.php?pid=", "YOUR_PID", userID))
                        } else if (link.equals("COUPON", true)) {
                            addExternalView(waldNDK.getUrlFromUrl("coupon_book.php?pid=", "YOUR_PID", userID))
                        } else {
                            runActionView(link)
                        }
                        return
                    }
                }

                if (bundle.containsKey("NotificationTitle")) {
                    // 제목이 "["로 시작하면 주문내역으로 이동
                    val title = bundle.getString("NotificationTitle")!!
                    if (title.startsWith("[")) goToMyOrder();
                }
            }
        }

    }


    /**
     * Strips webui/ and .php from the path, so /webui/order_cart.php gives /order_cart. A URL
     * without a path throws.
     */
    fun getUrlPath(url: String?) : String {
        val uri : Uri = Uri.parse(url)
        val path = uri.path!!

        return path.replace("webui/", "").replace(".php", "")
    }

    override fun closeView() {
        // The work is handed to runOnUiThread, so closeView can be called from any thread;
        // refreshPage, showPushAlert and goUrl use the same pattern.
        Thread {
            runOnUiThread {
                finish()
            }
        }.start()

    }

    override fun runActionView(url: String?) {
        // A null URL is ignored. If no app can handle the URL, the exception is printed and
        // nothing opens.
        if(url == null) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun refreshPage() {
        Thread {
            runOnUiThread {
                // On a main page the reload happens at once. Elsewhere only isRefresh is set, so
                // the refresh is passed up when this screen finishes.
                if(binding.orderWebView?.url != null && binding.orderWebView?.url!!.contains("webui/main")) {
                    binding.orderWebView?.reload()
                } else {
                    isRefresh = true
                }


            }
        }.start()
    }

    override fun showPushAlert(title: String?, msg: String?) {
        Thread {
            runOnUiThread {
                val builder = AlertDialog.Builder(this)

                builder.setTitle(title)

                builder.setMessage(msg)

                builder.setPositiveButton(
                    "확인"
                ) { dialog, which ->
                    run {

                        dialog.dismiss()
                        // After OK, an order_detail or order_result page is loaded again at its
                        // current URL. The dialog cannot be cancelled, so the user must press OK.
                        if(binding.orderWebView?.url!!.contains("order_detail") || binding.orderWebView?.url!!.contains("order_result")) {
                            binding.orderWebView?.loadUrl(binding.orderWebView?.url.toString())
                        }
                    }
                }

                builder.setCancelable(false)

                builder.show()
            }
        }.start()
    }

    /**
     * The pay screen returns under Constant.PAY, and onActivityResult passes its result to the
     * page's pay_result function.
     */
    override fun runPayActivity(url: String?) {
        val intent = Intent(applicationContext, PayWebViewActivity::class.java)

        PayWebViewActivity.setIntent(intent, url)

        startActivityForResult(intent, Constant.PAY)

        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }

    override fun getLonLat_2() {
        getLonLat()
    }

    override fun goUrl(url: String?) {
        Thread {
            runOnUiThread {
                // Three cases. If the target path matches this screen's root path, ignoring case,
                // the page reloads. If the current page is a main page, the target opens on top.
                // Otherwise this screen finishes with isGoTo so its caller handles the target.
                if(binding.orderWebView?.rootPath.toString().equals(binding.orderWebView?.getUrlPath(url).toString(), true)) {
                    binding.orderWebView?.reload()
                } else {
                    if(binding.orderWebView?.url != null && binding.orderWebView?.url!!.contains("webui/main")) {
                        // A target containing http is used as is. Any other target is placed under
                        // the site's webui folder; for example, order_list.php becomes the site
                        // root plus /webui/order_list.php.
                        addExternalView(if(url!!.contains("http")) url else "https://app.example/webui/${url}")
                    } else {
                        isGoTo = true
                        returnUrl = url
                        finish()
                    }

                }
            }

        }.start()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun showBarcodeView() {
        // The shake listener is removed first so extra shakes do not open the screen again.
        // onResume registers it again when this screen returns. The vibration lasts 1000 ms.
        shakeUtil.removeRegister()
        vibrator.vibrate(1000)
        startActivity(Intent(applicationContext, BarcodeWebViewActivity::class.java))
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }
    override fun callShowContacts(num: String?) {
        handler.post{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without READ_CONTACTS, this shows the settings dialog when a rationale is due or
                // requests the permission otherwise. Then it returns without opening a picker.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        showSettingsAlert()
                    } else {
                        requestPermissions(arrayOf("android.permission.READ_CONTACTS"), Constant.PERMISSION_REQUEST_READ_CONTACTS)
                    }
                    return@post
                }
            }

            // A num of 1, in any case, picks one phone number. Any other value, null included,
            // starts the multi-pick intent.
            if (num.equals("1", true)) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.data = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                startActivityForResult(intent, Constant.GET_PHONE)
            } else {
                val intent = Intent("intent.action.INTERACTION_TOPMENU")
                intent.putExtra("additional", "phone-multi")
                intent.putExtra("maxRecipientCount", 10) //주소록에서 선택할 수 있는 최대 아이템 수
                intent.putExtra("FromMMS", true)
                startActivityForResult(intent, Constant.GET_PHONE_MULTI)
            }
        }
    }



    fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("연락처 권한 설정")
        alertDialog.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?")
        // Yes opens this app's details page in system settings. No only cancels the dialog.
        alertDialog.setPositiveButton(
            resources.getString(android.R.string.yes)
        ) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
            .setNegativeButton(resources.getString(android.R.string.no)) { dialog, which -> dialog.cancel() }
        alertDialog.show()
    }

    private fun toJsString(value: String?): String {
        val sb = StringBuilder()
        for (c in value.toString()) {
            if (c.isLetterOrDigit()) sb.append(c)
            else sb.append(String.format("\\u%04x", c.code))
        }
        return sb.toString()
    }

    /**
     * Splits on ';' and drops trailing empty fields, then returns field which. The entry x;0101;
     * gives [x, 0101]. An entry with fewer than which + 1 fields throws.
     */
    fun getData(contact: String, which: Int): String {
        val splits = contact.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return splits[which]
    }
}
