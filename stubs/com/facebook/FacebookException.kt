// Stand-in for the Facebook SDK's FacebookException (Facebook Login).
package com.facebook

open class FacebookException(message: String? = null) : RuntimeException(message)
