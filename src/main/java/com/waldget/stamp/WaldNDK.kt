/*
 * Builds page urls as titleUrl/folderName/page. These values live in the companion object, so
 * every instance shares them, and the setters must run before any url is built. A null uid becomes
 * an empty value.
 */
package com.waldget.stamp

class WaldNDK {

    companion object {
        private var titleUrl = ""
        private var folderName = ""
        private var version = ""
    }

    fun setTitleUrl(url: String) {
        titleUrl = url
    }

    fun setFolderName(name: String) {
        folderName = name
    }

    fun setVersion(ver: String) {
        version = ver
    }

    private fun pageUrl(page: String): String = "$titleUrl/$folderName/$page"

    fun getMainURL(pid: String, uid: String?, version: String): String =
        pageUrl("main.php?pid=$pid&uid=${uid ?: ""}&ver=$version")

    /**
     * page must end in a query key with "=" so that pid attaches to it. For example, pid K0170000
     * with a null uid gives order_history.php?pid=K0170000&uid= under the folder.
     */
    fun getUrlFromUrl(page: String, pid: String, uid: String?): String =
        pageUrl("$page$pid&uid=${uid ?: ""}")

    fun getUserInitUrl(pid: String): String = pageUrl("user_init.php?pid=$pid")

    fun getUserAgreeUrl(pid: String): String = pageUrl("user_agree.php?pid=$pid")

    fun getUserLoginUrl(pid: String): String = pageUrl("user_login.php?pid=$pid")

    fun getOrderListUrl(pid: String, uid: String?): String =
        getUrlFromUrl("order_history.php?pid=", pid, uid)
}
