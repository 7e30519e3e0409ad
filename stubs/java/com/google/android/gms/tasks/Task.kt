// Stand-in for Google Play services' Task: a task whose work is already done when it is handed
// out, so listeners are called at once.
package com.google.android.gms.tasks

/** A finished task that either succeeded or failed. */
class Task<T> internal constructor(val isSuccessful: Boolean) {

    /** Calls [listener] now, since the task is already complete. */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}
