// Stand-in for the Kakao SDK's UserApiClient: signs in the account a test sets, without a network.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.user.model.User
import java.util.UUID

/**
 * Every callback runs synchronously on the caller's thread, whereas the SDK answers asynchronously
 * after its network or KakaoTalk round trip.
 */
class UserApiClient {
    var kakaoTalkInstalled = false
    var account: User? = null
    var signedIn = false

    fun reset() {
        kakaoTalkInstalled = false
        account = null
        signedIn = false
    }

    fun isKakaoTalkLoginAvailable(context: Context) = kakaoTalkInstalled

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        if (!kakaoTalkInstalled) callback(null, KakaoSdkError("KakaoTalk is not installed"))
        else login(callback)
    }

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) = login(callback)

    /**
     * Clears the listed agreement flags directly, without the consent screen or server request the
     * SDK would make.
     */
    fun loginWithNewScopes(context: Context, scopes: List<String>, callback: (OAuthToken?, Throwable?) -> Unit) {
        if (!signedIn) return callback(null, KakaoSdkError("not signed in", isInvalidTokenError = true))
        val kakaoAccount = account?.kakaoAccount
        if (kakaoAccount != null) for (scope in scopes) when (scope) {
            "account_email" -> kakaoAccount.emailNeedsAgreement = false
            "birthday" -> kakaoAccount.birthdayNeedsAgreement = false
            "birthyear" -> kakaoAccount.birthyearNeedsAgreement = false
            "gender" -> kakaoAccount.genderNeedsAgreement = false
            "phone_number" -> kakaoAccount.phoneNumberNeedsAgreement = false
            "profile" -> kakaoAccount.profileNeedsAgreement = false
            "age_range" -> kakaoAccount.ageRangeNeedsAgreement = false
            "account_ci" -> kakaoAccount.ciNeedsAgreement = false
        }
        callback(OAuthToken(UUID.randomUUID().toString()), null)
    }

    fun me(callback: (User?, Throwable?) -> Unit) {
        if (signedIn) callback(account, null)
        else callback(null, KakaoSdkError("not signed in", isInvalidTokenError = true))
    }

    fun logout(callback: (Throwable?) -> Unit) = signOut(callback)

    fun unlink(callback: (Throwable?) -> Unit) = signOut(callback)

    private fun login(callback: (OAuthToken?, Throwable?) -> Unit) {
        if (account == null) return callback(null, KakaoSdkError("no Kakao account"))
        signedIn = true
        callback(OAuthToken(UUID.randomUUID().toString()), null)
    }

    private fun signOut(callback: (Throwable?) -> Unit) {
        if (!signedIn) return callback(KakaoSdkError("not signed in", isInvalidTokenError = true))
        signedIn = false
        callback(null)
    }

    companion object {
        val instance = UserApiClient()
    }
}
