// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a finished result or failure, called members only.
package com.google.android.gms.tasks

abstract class Task<TResult> {
  abstract val isSuccessful: Boolean

  abstract val exception: Exception?

  /** The result; throws the failure wrapped in a RuntimeExecutionException when the task failed. */
  abstract fun getResult(): TResult

  /** The result; throws the failure itself when it is an [exceptionType]. */
  abstract fun <X : Throwable> getResult(exceptionType: Class<X>): TResult
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
