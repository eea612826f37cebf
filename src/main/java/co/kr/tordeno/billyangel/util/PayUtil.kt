/*
 * Starts an external card-payment app through a custom-scheme link and reads its result back.
 * payment() checks that the app package is installed and either calls startPayment() or shows an
 * install prompt. startPayment() splits a pipe-separated order string, encrypts the date-stamped
 * ids, hashes the partner code and id, and launches the link for a result. The order id is kept in
 * companion state, so processPayInfo() can hand it to the callback when the result Intent arrives.
 * That state is static, so a new payment overwrites the previous order's values.
 */
package co.kr.tordeno.billyangel.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class PayUtil {
    companion object {

        private var context: Activity? = null
        private var otc:String? = null
        private var orderId:String? = null
        private var payPrice:String? = null
        /**
         * Request code for startActivityForResult; the caller's onActivityResult must check for
         * this value before passing the Intent to processPayInfo.
         */
        var ORDER = 302

        /**
         * Only checks that the package exists: getApplicationInfo throws NameNotFoundException
         * when it does not.
         */
        private fun isInstalledMobilePayModuleApplication(context: Activity): Boolean {
            val pm = context.packageManager
            try {
                pm.getApplicationInfo("com.nice.appcard", PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return false
            }

            return true
        }

        fun payment(c: Activity? ,url :String) {
            context = c
            // A null Activity throws here, before any payment or dialog.
            if (isInstalledMobilePayModuleApplication(context!!)) {
                startPayment(context, url, ORDER)
            } else {
                installApp(context)
            }
        }

        /**
         * "Cancel" only closes the dialog; "Install" opens a market search for the payment app's
         * package.
         */
        fun installApp(context: Activity?) {
            AlertDialog.Builder(context).run {
                setTitle("알림")
                setMessage("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?")
                setNegativeButton("취소", null)
                setPositiveButton("설치") { dialog, _ ->
                    dialog.dismiss()
                    val uri = Uri.parse("market://search?q=pname:com.nice.appcard")
                    val intent = Intent(Intent.ACTION_VIEW, uri)

                    context!!.startActivity(intent)
                }
                show()
            }
        }

        fun startPayment(context: Activity?, url: String, requestCode: Int) {
            // Expected layout is order id|partner code|partner id|merchant code|van id|price;
            // trailing empty fields are dropped, so "A|B|C|D|E|F|" still gives six fields, and
            // fewer than six throws an index error.
            val fields = url.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val partner_cd = fields[1]
            val partner_id = fields[2]
            val merchant_cd = fields[3]
            val van_id = fields[4]
            payPrice = fields[5]
            orderId = fields[0]

            val intent = Intent(Intent.ACTION_VIEW)

            intent.addCategory(Intent.CATEGORY_DEFAULT)

            val date = KisCipherUtils.getSystemDate()
            // The same time stamp is appended to all three ids before encryption, e.g. partner id
            // "P1" at "020509" becomes "P1020509".
            val partnerId = partner_id + date
            val merchantCd = merchant_cd + date
            val vanId = van_id + date

            var paramEnPartnerId = ""
            var paramEnMerchantCd = ""
            var paramEnVanId = ""

            // If the first encryption throws, the other two are skipped; any id that fails stays
            // empty, and the link is still sent.
            try {
                paramEnPartnerId = KisCipherUtils.getH(partnerId, "YOUR_CIPHER_KEY_")

                try {
                    paramEnMerchantCd = KisCipherUtils.getH(merchantCd, "YOUR_CIPHER_KEY_")

                    paramEnVanId = KisCipherUtils.getH(vanId, "YOUR_CIPHER_KEY_")

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The hash source is the partner code plus the raw partner id, without the time stamp.
            val paramOnSrc = partner_cd+partner_id
            val paramHashSrc = KisCipherUtils.getParamHash256(paramOnSrc)

            val data = "niceappcard://payment?partner_cd=" + partner_cd + "&partner_id=" + paramEnPartnerId + "&merchant_cd=" +
                    paramEnMerchantCd + "&van_id=" + paramEnVanId +
                    "&pay_order=" + "A" + "&partner_rgb=" + "000000" + "&payPrice=" + payPrice + "&id_cd=" + orderId + "&h=" + paramHashSrc

            // URL 형식을 통한 결제화면 호출
            intent.setData(Uri.parse(data))

            context!!.startActivityForResult(intent, requestCode)
        }

        fun processPayInfo(data : Intent, callback: PayUtilInterface) {
            // OTC is stored even if the payment did not succeed.
            otc = data.getStringExtra("OTC")

            // A missing resultMsg counts as failure, because Kotlin's nullable equals returns
            // false for null.
            if (data.getStringExtra("resultMsg").equals("success", ignoreCase = true)) {
                Thread(Runnable {
                    // orderId comes from the last startPayment call, so that call must come before
                    // this one in the same process.
                    callback.callbackPayResult(orderId, otc)
                }).run()
            }
        }


    }

    interface PayUtilInterface{
        fun callbackPayResult(orderID:String?,otc:String?)
    }
}
