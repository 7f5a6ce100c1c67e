// Stand-in for the Facebook SDK's LoginResult (Facebook Login).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
