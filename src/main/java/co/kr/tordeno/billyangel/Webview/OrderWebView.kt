/*
 * The order screen implements only the eleven methods of OrderWebViewInterface. setCallback wraps
 * them in a full WaldWebViewInterface and passes that, with the modal flag, to
 * WaldWebView.setCallback. Location, close, refresh, navigation, external, contact and payment
 * calls are forwarded. Side menu, logout, unlink, barcode, camera, permission and brightness calls
 * are ignored.
 */
package co.kr.tordeno.billyangel.Webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

// 주문 화면의 웹뷰: WaldWebView의 설정, 클라이언트, 브릿지를 그대로 쓰고 콜백만 주문 화면 쪽으로 넘김
class OrderWebView : WaldWebView {
    /**
     * The three constructors match View's own, so the view can be built in code or inflated from
     * XML with or without a style.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setCallback(callbackFunc: OrderWebViewInterface, is_modal: Boolean) {
        // A new adapter object is built on every call and captures callbackFunc.
        setCallback(object : WaldWebViewInterface {
            override fun getLonLat() = callbackFunc.getLonLat()
            override fun closeView() = callbackFunc.closeView()
            override fun closeSideMenu() {}
            override fun clickSideMenu(value: String?) {}
            override fun refreshPage() = callbackFunc.refreshPage()
            override fun logOut() {}
            override fun memberUnlink(type: String?) {}
            override fun memberUnlinkFinish() {}
            override fun goUrl(url: String?) = callbackFunc.goUrl(url)
            // The order screen must return a non-null String here, although the bridge type allows
            // null.
            override fun attachLonLat(url: String?): String? = callbackFunc.attachLonLat(url)
            override fun showBarcodeView() {}
            override fun runActionView(url: String?) = callbackFunc.runActionView(url)
            // 주문 링크는 주문 화면의 하위 화면으로 엶
            override fun runOrderMainView(url: String?) = callbackFunc.addExternalView(url)
            // The order screen receives this call and runOrderMainView through the same
            // addExternalView, so it cannot tell them apart.
            override fun addExternalView(url: String?) = callbackFunc.addExternalView(url)
            override fun runCamera(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {}
            override fun runExternalActivity(url: String?) = callbackFunc.runExternalActivity(url)
            override fun showPermission() {}
            override fun callShowContacts(num: String?) = callbackFunc.callShowContacts(num)
            override fun showSideMenu(value: String?) {}
            override fun runPayActivity(url: String?) = callbackFunc.runPayActivity(url)
            override fun setBrightness(value: String?) {}
        }, is_modal)
    }

    /**
     * These are the calls the order screen has to handle. Anything the adapter ignores never
     * reaches it.
     */
    interface OrderWebViewInterface {
        fun runExternalActivity(url: String?)
        fun addExternalView(url: String?)
        fun getLonLat()
        fun getLonLat_2()
        fun attachLonLat(url: String?): String
        fun closeView()
        fun runActionView(url: String?)
        fun refreshPage()
        fun runPayActivity(url: String?)
        fun goUrl(url: String?)
        fun callShowContacts(num: String?)
    }
}
