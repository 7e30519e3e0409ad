// Stand-in for Firebase Analytics' FirebaseAnalytics: logged events are kept in memory
// (FirebaseAnalytics.loggedEvents) so a test can see them; nothing is sent anywhere.
package com.google.firebase.analytics

import android.os.Bundle

/** Logs events into [loggedEvents]. Get it through Firebase.analytics. */
class FirebaseAnalytics internal constructor() {

    /** Parameter names for logEvent bundles. */
    object Param {
        const val ITEM_ID = "item_id"
    }

    /** Records the event [name] with its [params]. */
    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to params)
    }

    companion object {
        /** Every event logged in this process, oldest first, as (name, params). */
        @JvmField
        val loggedEvents: MutableList<Pair<String, Bundle?>> = mutableListOf()
    }
}
