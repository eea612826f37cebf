// Stand-in for the Kakao SDK's entry point: keeps the app key it is started with.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
