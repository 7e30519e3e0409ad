// Stand-in for Google Play services' OnCompleteListener: told when a Task completes.
package com.google.android.gms.tasks

/** Called with the task once it completes. */
fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
