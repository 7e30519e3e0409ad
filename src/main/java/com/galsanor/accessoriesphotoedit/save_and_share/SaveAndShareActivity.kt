package com.galsanor.accessoriesphotoedit.save_and_share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import unnamed.SaveAndShareAction
import java.io.File

/**
 * Shows the saved picture (file path in the extra "PHOTO") with its actions: go pro, back, home,
 * share and share to a named app (SaveAndShareAction ids 0 to 8).
 */
class SaveAndShareActivity : BaseActivity() {

    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    // The picture as a content URI that the app it is shared to can read
    @JvmField
    var imageUri: String = ""

    private var photoPath: String? = null

    override fun getLayoutId(): Int = R.layout.activity_save_and_share

    override fun setupServices(bundle: Bundle?) {
        firebaseAnalytics = Firebase.analytics
        photoPath = intent.getStringExtra("PHOTO")
        photoPath?.let {
            imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, File(it)).toString()
        }
    }

    override fun bindViews() {
        // One view per action, in SaveAndShareAction's order
        listOf(
            R.id.bt_go_pro, R.id.bt_back, R.id.bt_home, R.id.bt_share, R.id.bt_facebook,
            R.id.bt_instagram, R.id.bt_line, R.id.bt_gmail, R.id.bt_twitter
        ).forEachIndexed { actionId, viewId ->
            findViewById<View>(viewId).setOnSafeClickListener { SaveAndShareAction(actionId, this).invoke() }
        }
    }

    override fun loadPhoto() {
        photoPath?.let {
            Glide.with(this).load(File(it)).into(findViewById<ImageView>(R.id.iv_photo))
        }
    }

    companion object {
        const val FILE_PROVIDER_AUTHORITY = "com.galsanor.accessoriesphotoedit.fileprovider"

        /**
         * Sends the picture to the app with the given package; a Toast says so when that app is
         * not installed.
         */
        @JvmStatic
        fun shareToPackage(activity: SaveAndShareActivity, packageName: String) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(activity.imageUri))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setPackage(packageName)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.save_share_app_not_installed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
