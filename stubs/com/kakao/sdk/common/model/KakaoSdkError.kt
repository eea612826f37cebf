// Stand-in for the Kakao SDK's error type.
package com.kakao.sdk.common.model

class KakaoSdkError(message: String, val isInvalidTokenError: Boolean = false) : Throwable(message)
