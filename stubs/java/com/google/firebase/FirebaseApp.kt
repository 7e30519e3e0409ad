// Stand-in for Firebase's FirebaseApp: keeps the application context that remote config reads its
// defaults through. Nothing is contacted.
package com.google.firebase

import android.content.Context

/** The default Firebase app; made once by initializeApp and replaced when it is called again. */
class FirebaseApp private constructor(internal val context: Context) {

    companion object {
        internal var defaultApp: FirebaseApp? = null

        /** Makes the default app from the application context of [context] and returns it. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            val app = FirebaseApp(context.applicationContext ?: context)
            defaultApp = app
            return app
        }

        /** The default app; fails like Firebase does when initializeApp has not run. */
        internal fun getInstance(): FirebaseApp =
            defaultApp ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
