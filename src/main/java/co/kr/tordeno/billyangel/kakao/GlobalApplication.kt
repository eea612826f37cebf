/*
 * Application subclass that initializes the Kakao SDK when the process starts, before any activity
 * is created. It uses the app key read from this package's manifest metadata entry
 * com.kakao.sdk.AppKey.
 */
package co.kr.tordeno.billyangel.kakao

import android.app.Application
import android.content.pm.PackageManager
import com.kakao.sdk.common.KakaoSdk

class GlobalApplication : Application() {

    ///////////////////////////////////////////////////////////////////////////
    // Override Functions
    ///////////////////////////////////////////////////////////////////////////


    override fun onCreate() {
        super.onCreate()
        // 카카오 SDK 초기화
        var key = applicationContext.packageManager.getApplicationInfo(
            applicationContext.packageName,
            PackageManager.GET_META_DATA).metaData?.getString("com.kakao.sdk.AppKey").toString()
        KakaoSdk.init(this, key)
    }
}
