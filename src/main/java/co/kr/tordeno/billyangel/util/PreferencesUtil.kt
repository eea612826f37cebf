/*
 * Reads and writes string settings in one private SharedPreferences file. Each setter takes an
 * editor and calls commit(), so the write is finished before the method returns. setAppInfo copies
 * selected fields of a server JSON reply into fixed preference keys, and getItem reads any of them
 * back by key constant.
 */
package co.kr.tordeno.billyangel.util

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

class PreferencesUtil {

    companion object {
        const val PREFERENCES_NAME = "CHAMSAEMILL"
        /**
         * The user id is stored under this key; logOut removes only this entry.
         */
        const val KEY_UID = "billyangel"
        const val KEY_TOKEN = "TOKEN"
        const val MAIN_COLOR = "MAIN_COLOR"
        const val TAB_BACKGROUND_COLOR = "TAB_BACKGROUND_COLOR"
        const val TAB_OFF_COLOR = "TAB_OFF_COLOR"
        const val TAB_ON_COLOR = "TAB_ON_COLOR"
        const val HEADER_COLOR = "HEADER_COLOR"
        const val ANDROID_VERSION = "ANDROID_VERSION"
        const val TITLE_ABOUTUS = "TITLE_ABOUTUS"
        const val TITLE_COUPON_HISTORY = "TITLE_COUPON_HISTORY"
        const val TITLE_NOTICE = "TITLE_NOTICE"
        const val JOIN_TYPE = "JOIN_TYPE"
        const val LOGIN_TYPE = "LOGIN_TYPE"
        const val KIS_CHANNEL_ID = "KIS_CHANNEL_ID"
        const val TITLE_TERM = "TITLE_TERM"
        const val TITLE_MY_INFO = "TITLE_MY_INFO"
        /**
         * Holds the "menus" array from the app-info reply, stored as JSON text.
         */
        const val MENUS = "MENUS"
        const val CHECK_NOTI_PERMISSION = "CHECK_NOTI_PERMISSION"
        const val LOCATION_PREMISSION_KEY = "LOCATION_PREMISSION_KEY"

        fun setUID(context: Context, uid: String?) {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(KEY_UID, uid)
            editor.commit()
        }

        fun getUID(context: Context): String? {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Returns null when no user id has been saved, for example after logOut.
            return pref.getString(KEY_UID, null)
        }


        fun setToken(context: Context, token: String?) {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(KEY_TOKEN, token)
            editor.commit()
        }

        fun getToken(context: Context): String? {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Unlike the other getters, a missing token returns "-1" rather than null.
            return pref.getString(KEY_TOKEN, "-1")
        }

        fun getItem(context: Context, key: String?): String? {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Returns null for a key that was never set, including color and title keys before
            // setAppInfo has saved a successful reply.
            return pref.getString(key, null)
        }

        fun setItem(context: Context, key: String?, value: String?) {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            // Passing null as the value stores a null string under the key.
            editor.putString(key, value)
            editor.commit()
        }

        /**
         * Writes nothing unless the reply's "result" equals "200", ignoring case.
         */
        fun setAppInfo(context: Context, result: String) {
            var key = arrayOf(
                    MAIN_COLOR,
                    TAB_BACKGROUND_COLOR,
                    TAB_OFF_COLOR,
                    TAB_ON_COLOR,
                    HEADER_COLOR,
                    TITLE_ABOUTUS,
                    TITLE_COUPON_HISTORY,
                    TITLE_NOTICE,
                    JOIN_TYPE,
                    LOGIN_TYPE,
                    KIS_CHANNEL_ID,
                    TITLE_TERM,
                    TITLE_MY_INFO,
                    ANDROID_VERSION
            )
            // Paired with key by index, so both arrays must keep the same order and length:
            // "tab_menu_off" is stored under TAB_OFF_COLOR, and "aos_app_ver" under
            // ANDROID_VERSION.
            var parameter = arrayOf(
                    "main_color",
                    "tab_background",
                    "tab_menu_off",
                    "tab_menu_on",
                    "header_color",
                    "title_aboutus",
                    "title_coupon_history",
                    "title_notice",
                    "join_type",
                    "login_type",
                    "kis_channel_id",
                    "title_term",
                    "title_myinfo",
                    "aos_app_ver"
            )
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            try {
                val jObjResult = JSONObject(result)
                if (jObjResult.getString("result").equals("200", ignoreCase = true)) {
                    for (i in key.indices) {
                        // The check searches the raw reply text, so a field name that appears
                        // anywhere in it, even inside a value, leads to a getString call that can
                        // throw.
                        if (result.contains(parameter[i])) {
                            editor.putString(key[i], jObjResult.getString(parameter[i]))
                        }
                    }

                    // A reply without a "menus" array throws JSONException before commit, so none
                    // of the fields from this reply are saved.
                    editor.putString(MENUS, jObjResult.getJSONArray("menus").toString())
                    editor.commit()
                }
            } catch (e: JSONException) {
                // Only JSONException is caught; the preferences keep their previous values.
                e.printStackTrace()
            }
        }

        fun logOut(context: Context) {
            val pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            // The token and app settings stay, so getToken still returns the saved token after
            // logout.
            editor.remove(KEY_UID)
            editor.commit()
        }
    }
}
