// Stand-in for Google Sign-In's account (play-services-auth).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val idToken: String?)
