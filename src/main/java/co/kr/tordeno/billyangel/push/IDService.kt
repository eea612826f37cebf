/*
 * Firebase messaging service that, each time FCM issues a new token, asks
 * PushServerUtil.doRegisterToken to register for the stored user id. Nothing is sent when that id
 * is null, empty or "-1". The server's result is only logged, and an IOException is only printed.
 */
package co.kr.tordeno.billyangel.push

import android.util.Log
import co.kr.tordeno.billyangel.util.PreferencesUtil
import com.google.firebase.messaging.FirebaseMessagingService
import java.io.IOException

class IDService : FirebaseMessagingService() {
    companion object {
        const val TAG = "IDService"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        val uid = PreferencesUtil.getUID(this)
        if ((uid == null) || uid.equals("-1", ignoreCase = true) || uid.equals("", ignoreCase = true))
            return
        try {
            PushServerUtil.doRegisterToken(this, { result ->
                Log.d("test", "result : $result")
            }, uid)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


}
