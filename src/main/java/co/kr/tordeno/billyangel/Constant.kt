/*
 * Gathers app-wide constants in a companion object: server base URLs, an API path, version and
 * folder names, the PID, request codes and a result key.
 */
package co.kr.tordeno.billyangel

class Constant {

    companion object {
        //새로 설치 , 확인 URL
        const val checkURL =  "https://app.example"
        const val checkURL_https =  "https://app.example"
        const val versionName = "/api/v2"
        const val VERSION="1.0.0"
        const val folderName="webui"
        /**
         * Passed with the UID to build the stamp card URL.
         */
        const val PID = "YOUR_PID"

        const val FILECHOOSER_NORMAL_REQ_CODE = 107
        const val GET_PHONE = 501
        const val GET_PHONE_MULTI = 502
        const val PAY = 303
        const val PERMISSION_REQUEST_READ_CONTACTS = 201
        const val KEY_PAY_RESULT = "key_pay_result"
    }

}
