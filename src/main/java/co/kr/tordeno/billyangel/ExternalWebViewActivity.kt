/*
 * Hosts a web page in a WaldWebView and serves as the native side of that page, answering its
 * calls through WaldWebView.WaldWebViewInterface and push events through
 * MessagingService.MessagingServiceInterface. The caller passes the URL, title and modal flag as
 * extras written by setIntent. Page navigation either opens another instance of this activity for
 * a result or ends this one, and finish turns the isGoTo, isRefresh and returnUrl state into a
 * result code plus a "key_url" extra. Results from payment, pay-result and contact pickers come
 * back through onActivityResult and are pushed into the page as javascript: URLs with escaped
 * arguments. Shake detection and the push listener are live only between onResume and onPause.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import co.kr.tordeno.billyangel.Webview.WaldWebView
import co.kr.tordeno.billyangel.databinding.ActivityExternalBinding
import co.kr.tordeno.billyangel.push.MessagingService
import co.kr.tordeno.billyangel.util.PayUtil
import co.kr.tordeno.billyangel.util.PreferencesUtil
import co.kr.tordeno.billyangel.util.ShakeUtil
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User
import com.waldget.stamp.WaldNDK

class ExternalWebViewActivity : Activity(), WaldWebView.WaldWebViewInterface, MessagingService.MessagingServiceInterface {
    private lateinit var binding : ActivityExternalBinding
    /**
     * Created on the main looper in onCreate; addExternalView, logOut and callShowContacts post
     * their UI work through it.
     */
    private var handler: Handler? = null

    private var userID : String? = null
    private lateinit var vibrator: Vibrator
    private lateinit var shakeUtil : ShakeUtil

    private val waldNDK = WaldNDK()

    /**
     * isModal picks the exit animation; isRefresh, isGoTo and returnUrl are set by the bridge
     * methods and read only in finish.
     */
    private var isModal = false
    private var isRefresh = false
    private var isGoTo = false
    private var returnUrl: String? = null

    companion object {
        const val URL_KEY = "external_url"
        const val TITLE_KEY = "external_title"
        const val IS_MODAL = "is_modal"
        /**
         * Result code that finish returns when isGoTo is set, which is distinct from RESULT_OK and
         * RESULT_CANCELED.
         */
        const val GO_TO_URL = 3
        const val External_SET_ADDRESS = 303
        /**
         * Created by showKaKaoReLoginAlert with this activity as its context and used only to fire
         * the Kakao login click.
         */
        var LoginButton: View? = null

        /**
         * Writes the three extras that onCreate reads back under the same keys.
         */
        fun setIntent(intent: Intent, url:String?, title: String?, isModal: Boolean) {
            intent.putExtra(URL_KEY, url)
            intent.putExtra(TITLE_KEY, title)
            intent.putExtra(IS_MODAL, isModal)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExternalBinding.inflate(layoutInflater)
        setContentView(binding.root)


        handler = Handler(mainLooper)
        userID = PreferencesUtil.getUID(this)

        // The cast to String throws if the URL extra is missing or null.
        val url = intent.getStringExtra(URL_KEY) as String
        val title = intent.getStringExtra(TITLE_KEY)
        isModal = intent.getBooleanExtra(IS_MODAL, false)

        binding.topView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        // The top bar appears only for URLs containing "ppcard". An empty or null title leaves the
        // layout's own title text in place.
        if(url.contains("ppcard")) {
            binding.topView.visibility = View.VISIBLE
            binding.titleTextView?.setTextColor(Color.parseColor("#000000"))
            if(title != null && title.count() > 0) {
                binding.titleTextView?.text = title
            }
            binding.closeButton?.setColorFilter(Color.argb(255, 0, 0, 0))

        } else {
            binding.topView.visibility = View.GONE
        }

        // Registers this activity as the page's callback target before the first load, so calls
        // from the page reach the overrides below.
        binding.externalWebView?.setCallback(this, true)

        binding.externalWebView?.loadUrl(attachLonLat(url).toString())
        // attachLonLat returns its argument unchanged, so rootUrl equals the loaded URL.
        binding.externalWebView?.rootUrl = attachLonLat(url)

        // A shake opens the barcode screen, but only while the listener is registered in onResume.
        shakeUtil = ShakeUtil(this)
        shakeUtil.setShakeUtilInterface(object : ShakeUtil.ShakeUtilInterface {
            override fun shakeEvent() {
                showBarcodeView()
            }

        })

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Dispatches on request code and handles each case only on RESULT_OK. A handled code with any
     * other result falls through to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == PayUtil.ORDER && resultCode == RESULT_OK) {
            // 결제 결과 받기 분기문
            Log.i("kis", "resultType : ${intent!!.getStringExtra("resultType")}")
            Log.i("kis", "resultCode : ${resultCode}")
            // A null otc becomes an empty string, so order_payment always receives two quoted
            // arguments.
            PayUtil.processPayInfo(intent, object : PayUtil.PayUtilInterface {
                override fun callbackPayResult(orderID: String?, otc: String?) {
                    val OTC = otc ?: ""
                    binding.externalWebView?.loadUrl("javascript:order_payment('${jsEscape(orderID)}', '${jsEscape(OTC)}')")
                }
            })
        } else if (requestCode == External_SET_ADDRESS && resultCode == Activity.RESULT_OK) {
            // The pay result string from PayWebViewActivity, stored under Constant.KEY_PAY_RESULT,
            // is forwarded unchanged to the page's pay_result.
            val bundle = intent!!.extras
            val data = bundle!!.getString(Constant.KEY_PAY_RESULT)
            binding.externalWebView?.loadUrl("javascript:pay_result('${jsEscape(data)}')")
        } else if (requestCode == Constant.GET_PHONE && resultCode == Activity.RESULT_OK) {
            // The picked URI is queried for name and number. Only the first row is read, with
            // column 0 as the name and column 1 as the number, matching the projection order.
            val cursor = contentResolver.query(intent!!.data!!, arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
            cursor!!.moveToFirst()

            val name = cursor.getString(0)
            val phone = cursor.getString(1)
            cursor.close()
            binding.externalWebView?.loadUrl("javascript:setContacts('${jsEscape(name)}', '${jsEscape(phone)}')")

        } else if (requestCode == Constant.GET_PHONE_MULTI && resultCode == Activity.RESULT_OK) {

            val bundle = intent!!.extras
            val mPeopleList = bundle!!.getStringArrayList("result")

            Log.i("test", "launchMultiplePhonePicker bundle.toString()= " + mPeopleList)

            // Multiple entries are joined with the character whose code is 24. For example,
            // numbers A and B become A, that character, then B.
            val separator = String.format("%c",24)
            var nameList = ""
            var nums = ""
            // Each entry is ';'-separated, and field 1 is taken as the number. The name comes from
            // a contact lookup on that number, so a number with no matching contact or no phone
            // flag adds nothing to nameList. nameList can therefore have fewer entries than nums.
            mPeopleList!!.forEach { item ->
                val number:String = getData(item!!, 1)

                if(nums.length == 0) {
                    nums = number
                } else {
                    nums += "$separator${number}"
                }

                val selectionArgs = arrayOf(number)
                val phoneCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "PHONE_NUMBERS_EQUAL(${ ContactsContract.CommonDataKinds.Phone.NUMBER}, ?, 0)",
                    selectionArgs, null)
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    val hasNumber = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
                    if (hasNumber > 0) {
                        var displayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                        Log.d("test", "displayName : "+ displayName)
                        if(nameList.length == 0) {
                            nameList = displayName
                        } else {
                            nameList += "$separator${displayName}"
                        }
                    }
                }
                phoneCursor!!.close()
            }

            // Sends both joined lists to the same setContacts function that the single picker
            // uses.
            binding.externalWebView?.loadUrl("javascript:setContacts('${jsEscape(nameList)}', '${jsEscape(nums)}')")
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private fun jsEscape(value: String?): String {
        return value.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * For example, "A;B;;" splits into A, B and two empty strings, and the trailing empties are
     * dropped, so which=1 gives B. An index past the remaining entries throws.
     */
    public fun getData(contact:String, which:Int): String {
        // Split on ';' and drop trailing empty entries
        val arrays = contact.split(";".toRegex()).dropLastWhile { it.isEmpty() }

        return arrays.toTypedArray()[which]
    }

    /**
     * getGPSLocation has an empty body. The listeners registered here are removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        getGPSLocation()

        MessagingService.setMessagingServiceInterface(this)
        shakeUtil.register()
    }

    override fun onPause() {
        super.onPause()

        shakeUtil.removeRegister()
        MessagingService.setMessagingServiceInterface(null)
    }

    /**
     * isGoTo wins over isRefresh. isRefresh returns RESULT_OK, with key_url only when returnUrl is
     * set, and otherwise the result is RESULT_CANCELED. setResult must run before super.finish for
     * the caller to receive it.
     */
    public override fun finish() {
        if(isGoTo) {
            val intent = Intent()
            intent.putExtra("key_url", returnUrl)
            setResult(GO_TO_URL, intent)
        } else if(isRefresh) {
            if(returnUrl != null) {
                val intent = Intent()
                intent.putExtra("key_url", returnUrl)
                setResult(RESULT_OK, intent)
            } else {
                setResult(RESULT_OK)
            }
        } else {
            setResult(RESULT_CANCELED)

        }

        super.finish()

        // Modal screens slide down on exit and others slide right, while the screen underneath
        // holds still.
        if(isModal) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down)
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_left_to_right)
        }
    }

    public fun clickBack(view: View?) {
        finish()
    }

    private fun getGPSLocation() {


    }

    /**
     * Override
     **/

    override fun runExternalActivity(url: String?) {
        // Only URLs containing "order.php" end this screen with a refresh result. Any other URL is
        // ignored.
        if(url != null && url.contains("order.php")) {
            returnUrl = url
            isRefresh = true
            finish()
        }
    }

    override fun runOrderMainView(url: String?) {
        addExternalView(url)
    }

    /**
     * URLs are checked in order: "order_main.php" returns a refresh result, "webui/main" returns
     * GO_TO_URL, and anything else opens a new non-modal instance without a title. A null url
     * throws at the first check.
     */
    override fun addExternalView(url: String?) {
        if(url!!.contains("order_main.php")) {
            returnUrl = url
            isRefresh = true
            finish()
            return
        }

        if(url.contains("webui/main")) {
            returnUrl = url
            isGoTo = true
            finish()
            return
        }

        handler!!.post {
            val newIntent = Intent(applicationContext, ExternalWebViewActivity::class.java)
            setIntent(newIntent, url, null, false)

            // store_select pages use MainActivity.SELECT_BRANCH as the request code, and every
            // other page uses MainActivity.EXTERNAL.
            if(url.contains("store_select")) {
                startActivityForResult(newIntent, MainActivity.SELECT_BRANCH)
            } else {
                startActivityForResult(newIntent, MainActivity.EXTERNAL)
            }

            overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold)
        }

    }

    override fun runPayActivity(url: String?) {
        val intent = Intent(applicationContext, PayWebViewActivity::class.java)
        PayWebViewActivity.setIntent(intent, url)
        startActivityForResult(intent, External_SET_ADDRESS)
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }

    /**
     * The Kakao logout result is only logged. FirstActivity starts without waiting for it, and
     * CLEAR_TASK with NEW_TASK removes this activity and the rest of the back stack.
     */
    override fun logOut() {
        // 웹 로그아웃
        // Logout
        UserApiClient.instance.logout { error ->
            if (error != null) {
                Log.e("Logout", "Failed to logout: $error")
            } else {
                Log.d("Logout", "Successfully logged out")
            }
        }

        if(handler != null) {
            handler!!.post {
                val intent = Intent(this, FirstActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }

    }

    /**
     * For Kakao accounts, a successful unlink runs the page's withdraw. A failed unlink shows the
     * re-login alert, whose successful login calls this method again through loginKaKao. Any other
     * type, including null, withdraws at once.
     */
    override fun memberUnlink(type: String?) {
        // 서비스 연결 해제
        if(type != null && type.contains("kakao")) {
            UserApiClient.instance.unlink { error ->
                if (error != null) {
                    Log.e("Unlink", "Failed to unlink: ${error.message}")
                    showKaKaoReLoginAlert()
                } else {
                    Log.d("Unlink", "Successfully unlinked from Kakao account")
                    withdraw()
                }
            }
        } else {
            withdraw()
        }

    }

    override fun memberUnlinkFinish() {
    }

    override fun runCamera(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
    }

    override fun attachLonLat(url: String?): String? {
        Log.e("test", "attachLonLat : " + url)
        return url
    }

    override fun goUrl(url: String?) {
        isGoTo = true
        returnUrl = url
        finish()
    }

    /**
     * On API 23 and later without READ_CONTACTS, this call either shows the settings alert or
     * requests the permission, and then returns without opening a picker. The user must trigger it
     * again once the permission is granted.
     */
    override fun callShowContacts(num: String?) {
        handler!!.post {

            if (Build.VERSION.SDK_INT >= 23) {
                // Marshmallow+
                if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                        // Should we show an explanation?
                        showSettingsAlert()
                    } else {
                        // No explanation needed, we can request the permission.
                        requestPermissions(arrayOf(android.Manifest.permission.READ_CONTACTS),
                            Constant.PERMISSION_REQUEST_READ_CONTACTS)
                    }
                    return@post
                }
            }

            // Only "1" (case-insensitive) opens the single picker. Any other value, including
            // null, sends the multi-select intent capped at 10 recipients, whose result comes back
            // as GET_PHONE_MULTI.
            if(num.equals("1", ignoreCase = true)) {
                val contactPickerIntent = Intent(Intent.ACTION_PICK)// Show user only contacts w/ phone numbers
                contactPickerIntent.data = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                startActivityForResult(contactPickerIntent, Constant.GET_PHONE)
            } else {
                val msgIntent = Intent("intent.action.INTERACTION_TOPMENU")
                msgIntent.putExtra("additional", "phone-multi")
                msgIntent.putExtra("maxRecipientCount", 10)
                msgIntent.putExtra("FromMMS", true)
                startActivityForResult(msgIntent, Constant.GET_PHONE_MULTI)
            }
        }
    }

    override fun showPermission() {

    }

    override fun showSideMenu(value: String?) {
    }

    override fun clickSideMenu(value: String?) {
    }

    override fun closeSideMenu() {
    }

    /**
     * The new thread only hands finish back to the UI thread.
     */
    override fun closeView() {
        Thread {
            runOnUiThread {
                finish()
            }
        }.start()
    }

    /**
     * Only sets the flag, so the caller receives RESULT_OK whenever this screen finishes later.
     */
    override fun refreshPage() {
        isRefresh = true
    }

    /**
     * The dialog cannot be cancelled, so the confirm button is the only way to close it. The page
     * reloads only when its current URL contains "order_detail" or "order_result".
     */
    override fun showPushAlert(title: String?, msg: String?) {
        Thread {
            runOnUiThread {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(title)
                dialog.setMessage(msg)

                dialog.setPositiveButton("확인") { dialog, which ->

                    val strUrl = binding.externalWebView!!.getUrl()!!
                    if(strUrl.contains("order_detail") || strUrl.contains("order_result")) {
                        binding.externalWebView!!.reload()

                        dialog.dismiss()
                    } else {

                        dialog.dismiss()
                    }
                }
                dialog.setCancelable(false)
                dialog.show()
            }
        }.start()
    }

    override fun getLonLat() {

    }

    override fun setBrightness(value: String?) {

    }

    /**
     * showKaKaoReLoginAlert
     * 연결해제시 카카오 계정 연결 해제 처리
     **/

    public fun showKaKaoReLoginAlert() {
        Thread {
            runOnUiThread {

                var dialog = AlertDialog.Builder(this)
                dialog.setMessage("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요")
                dialog.setPositiveButton(android.R.string.ok) { dialog, which ->
                    Thread {
                        runOnUiThread {
                            // 카카오 연결 관련 만들기
                            LoginButton = View(this@ExternalWebViewActivity)
                            LoginButton!!.visibility = View.INVISIBLE

                            // Login to Kakao!!~
                            LoginButton!!.setOnClickListener { v ->
                                UserApiClient.instance.loginWithKakaoAccount(this@ExternalWebViewActivity, callback = {
                                        token, error ->
                                    if (error != null) {
                                        Log.e("KAKAO LOGIN ERROR", "Failed to login with Kakao account: ${error.message}")
                                    } else if (token != null) {
                                        Log.d("KAKAO LOGIN", "Successfully logged in with Kakao account")
                                        UserApiClient.instance.me { user, _ -> loginKaKao(user) }
                                    }
                                })
                            }
                            LoginButton!!.callOnClick()
                        }
                    }.start()
                }
                dialog.show()
            }
        }.start()
    }

    /**
     * Hands account withdrawal to the page's own withdraw function.
     */
    public fun withdraw() {
        binding.externalWebView?.loadUrl("javascript:withdraw()")

    }

    /**
     * The user object is ignored, and the Kakao unlink is simply retried.
     */
    public fun loginKaKao(result: User?) {
        memberUnlink("kakao")
    }

    public fun loginFailKaKao(exception: KakaoSdkError?) {
        // 로그인실패시.
    }

    /**
     * Unregisters the shake listener first so that continued shaking does not open the barcode
     * screen again. The listener is registered again on the next onResume. The device vibrates for
     * 1000 ms.
     */
    override fun showBarcodeView() {
        shakeUtil.removeRegister()
        vibrator.vibrate(1000)

        val intent = Intent(applicationContext, BarcodeWebViewActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold)
    }

    override fun runActionView(url: String?) {

    }

    /**
     * "Yes" opens this app's system settings page, where the user can grant the contacts
     * permission, and "No" only dismisses the dialog.
     */
    fun showSettingsAlert() {

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("연락처 권한 설정")
        alertDialog.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?")

        alertDialog.setPositiveButton(resources.getString(android.R.string.yes)) { dialog, which ->

            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri

            startActivity(intent)
        }

        alertDialog.setNegativeButton(resources.getString(android.R.string.no)) { dialog, which -> dialog.cancel() }

        alertDialog.show()
    }

}
