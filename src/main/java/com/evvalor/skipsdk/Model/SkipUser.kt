package com.evvalor.skipsdk.Model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The signed-in user as the old Realm store kept it. refreshToken signs them in again with the
 * method named by signInTypeString: the provider token, or base64 "email:password".
 */
open class SkipUser(
    @PrimaryKey
    var id: String = "",
    var email: String = "",
    var signInTypeString: String? = null,
    var refreshToken: String = ""
) : RealmObject()
