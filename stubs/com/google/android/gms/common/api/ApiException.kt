// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed call and its status code.
package com.google.android.gms.common.api

open class ApiException(val statusCode: Int) : Exception("$statusCode")
