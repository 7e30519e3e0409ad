// Stand-in for Firebase Analytics' ktx helpers: Firebase.analytics, ParametersBuilder and the
// logEvent builder form.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val analyticsInstance = FirebaseAnalytics()

/** The one FirebaseAnalytics of the process. */
val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance

/** Collects event parameters into [bundle]. */
class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}

/** Logs [name] with the parameters that [block] adds. */
inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    val builder = ParametersBuilder()
    builder.block()
    logEvent(name, builder.bundle)
}
