package com.galsanor.accessoriesphotoedit.common.util

import android.content.Context

/**
 * The values the app keeps in its native library. That library is not among these sources, so each
 * keyN gives an opaque name of its own (no real key, ad unit or product id), and the two checks
 * answer unverified.
 */
object JNIManager {

    @JvmStatic
    fun key1FromJNI(): String = "jni_key_1"

    @JvmStatic
    fun key2FromJNI(): String = "jni_key_2"

    @JvmStatic
    fun key6FromJNI(): String = "jni_key_6"

    @JvmStatic
    fun key7FromJNI(): String = "jni_key_7"

    @JvmStatic
    fun key8FromJNI(): String = "jni_key_8"

    @JvmStatic
    fun key9FromJNI(): String = "jni_key_9"

    @JvmStatic
    fun key10FromJNI(): String = "jni_key_10"

    @JvmStatic
    fun key12FromJNI(): String = "jni_key_12"

    @JvmStatic
    fun key13FromJNI(): String = "jni_key_13"

    @JvmStatic
    fun key16FromJNI(): String = "jni_key_16"

    // Unverified: no app name comes back.
    @JvmStatic
    fun method1FromJNI(context: Context): String? = null

    // Unverified: the check fails.
    @JvmStatic
    fun method2FromJNI(context: Context): Boolean = false
}
