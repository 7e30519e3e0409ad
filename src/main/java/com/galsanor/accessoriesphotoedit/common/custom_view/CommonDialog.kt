/*
 * Wraps an AlertDialog built once, when the object is constructed. It has a title, a message and a
 * single button that runs onPositive; show displays it.
 */
package com.galsanor.accessoriesphotoedit.common.custom_view

import android.app.AlertDialog
import android.content.Context

/**
 * A message with one button, which runs onPositive.
 */
class CommonDialog(
    context: Context,
    title: String,
    message: String,
    positiveButton: String,
    cancelable: Boolean,
    onPositive: () -> Unit
) {
    private val dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(positiveButton) { _, _ -> onPositive() }
        .create()

    fun show() = dialog.show()
}
