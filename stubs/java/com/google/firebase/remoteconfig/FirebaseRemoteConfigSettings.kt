// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the fetch interval setting.
package com.google.firebase.remoteconfig

/** Remote config settings; made with [Builder] or remoteConfigSettings { }. */
class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        /** Shortest time between fetches; Firebase's default is 12 hours. */
        var minimumFetchIntervalInSeconds: Long = 43200

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
