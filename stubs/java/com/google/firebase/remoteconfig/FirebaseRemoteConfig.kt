// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: serves the in-app defaults from the
// res/xml defaults file. There is no fetch and no network, so the defaults are the values.
package com.google.firebase.remoteconfig

import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp

/** Config values read from the defaults file. Get it through Firebase.remoteConfig. */
class FirebaseRemoteConfig internal constructor() {

    private val defaults = HashMap<String, String>()

    /**
     * Reads the defaults from the XML resource [resourceId], in Firebase's format:
     * `<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>`.
     * Uses the context kept by FirebaseApp.initializeApp.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = FirebaseApp.getInstance().context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "entry") {
                        key = null
                        value = null
                    }
                }
                XmlResourceParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text
                }
                XmlResourceParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) defaults[key] = value ?: ""
                    tag = null
                }
            }
        }
        parser.close()
        return Task(true)
    }

    /** Accepts [settings]; the fetch interval changes nothing here since nothing is fetched. */
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Task(true)

    /** True for "1", "true", "t", "yes", "y" or "on" (any case); false otherwise or when missing. */
    fun getBoolean(key: String): Boolean =
        defaults[key]?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    /** The value of [key], or "" when missing. */
    fun getString(key: String): String = defaults[key] ?: ""

    /** The value of [key] as a number, or 0 when missing or not a number. */
    fun getLong(key: String): Long = defaults[key]?.trim()?.toLongOrNull() ?: 0L
}
