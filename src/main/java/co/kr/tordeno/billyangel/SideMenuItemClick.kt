/*
 * Resolves a side-menu item's value into a URL once the menu's closing animation ends, then picks
 * how MainActivity shows it. Values without "http" gain the webui base, so "./a" or "a" becomes
 * ".../webui/a". App-host URLs reload in place when the current page already contains their
 * sub-path, otherwise open as an added view or, for webui/order, the order view; any other value
 * goes to runActionView.
 */
package co.kr.tordeno.billyangel

class SideMenuItemClick(private val value : String?, private val activity : MainActivity): MainActivity.AnimationFinishInterface {
    override fun finishAnimation() {
    //action 타입에 따라 다른기능 수행
        var finalUrl = value
        if (value != null) {
            if (!value.contains("http")) {
                if (value.startsWith("./")) {
                    finalUrl = value.replace("./", "https://app.example/webui/")
                } else {
                    finalUrl = "https://app.example/webui/$value"
                }
            }
        }
        if (finalUrl != null && finalUrl.contains("https://app.example")){
            val url = finalUrl.replace("./","")
            val subPath = activity.getUrlPath(url)
            if (!activity.binding.mainWebView?.url.toString().contains(subPath)) {
                if (!url.contains("webui/order")) {
                    activity.addExternalView(url)
                } else {
                    activity.runOrderMainView(url)
                }
            } else {
                activity.binding.mainWebView?.loadUrl(url)
            }
        }else{

            activity.runActionView(finalUrl)
        }
    }
}
