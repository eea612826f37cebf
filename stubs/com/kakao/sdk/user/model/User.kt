// Stand-in for the Kakao SDK's user model: only the fields the app reads.
package com.kakao.sdk.user.model

class User(val id: Long?, val kakaoAccount: Account?)

/**
 * Settable here, unlike the SDK's model, so loginWithNewScopes can clear the agreement flags.
 */
class Account(
    var profileNeedsAgreement: Boolean = false,
    var profile: Profile? = null,
    var emailNeedsAgreement: Boolean = false,
    var ageRangeNeedsAgreement: Boolean = false,
    var ageRange: AgeRange? = null,
    var birthyearNeedsAgreement: Boolean = false,
    var birthdayNeedsAgreement: Boolean = false,
    var birthday: String? = null,
    var genderNeedsAgreement: Boolean = false,
    var gender: Gender? = null,
    var phoneNumberNeedsAgreement: Boolean = false,
    var ciNeedsAgreement: Boolean = false,
)

class Profile(val nickname: String?)

enum class Gender { FEMALE, MALE, UNKNOWN }

enum class AgeRange { AGE_0_9, AGE_10_19, AGE_20_29, AGE_30_39, AGE_40_49, AGE_50_59, AGE_60_ABOVE }
