package app.photo.editor.common.data

import android.content.SharedPreferences

/**
 * The app's preferences, opened by CustomApplication at start.
 */
object AppPrefs {
    lateinit var sharedPreferences: SharedPreferences
}
