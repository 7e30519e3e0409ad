/*
 * Runs the app's home screen. onCreate builds the layout, may show view2, starts a delayed
 * remote-config fetch, fills a looping pager, wires eight click targets, and opens ShopActivity
 * when the stored flag read as isPremium is false. onStart refreshes the ad-related views and may
 * begin loading a Google interstitial; showInterstitialAd shows that ad, or a ready MAX ad, or
 * goes straight on to proceedAfterInterstitial, which acts on the current filter. The camera path
 * runs from checkCameraPermissionAndOpen through the permission callback to openCamera, then to
 * onActivityResult, which opens EditorActivity with the captured photo's file path. cameraImageUri
 * carries the photo location between openCamera and onActivityResult.
 */
package com.galsanor.accessoriesphotoedit.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible

import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.imbryk.viewPager.LoopViewPager
import com.galsanor.accessoriesphotoedit.CustomApplication
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import com.galsanor.accessoriesphotoedit.select_photo.GalleryListImageActivity
import com.galsanor.accessoriesphotoedit.shop.ShopActivity

import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import app.photo.editor.common.data.AppPrefs
import app.photo.editor.common.data.HomeFilter
import com.galsanor.accessoriesphotoedit.common.extension.applySlideTransition
import com.galsanor.accessoriesphotoedit.common.extension.gone
import com.galsanor.accessoriesphotoedit.common.extension.hide
import com.galsanor.accessoriesphotoedit.common.extension.show
import app.photo.editor.home.HomePagerAdapter
import app.photo.editor.home.InterstitialCallback
import app.photo.editor.home.MaxInterstitialListener
import app.photo.editor.home.RemoteConfigListener

import me.relex.circleindicator.CircleIndicator

import unnamed.HomeClickListener

class HomeActivity : BaseActivity() {

    /**
     * Assigned in onCreate. It is lateinit, so proceedAfterInterstitial throws if it runs before
     * onCreate has set it.
     */
    lateinit var customApplication: CustomApplication
    /**
     * Null until a Google load succeeds, and set back to null when a load fails. onStart only
     * starts a load while this is null, so an ad already held is not reloaded.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Created on the first Google load failure, then reused. Later failures only reload it if it
     * is not ready.
     */
    var maxInterstitialAd: MaxInterstitialAd? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Written by openCamera and read by onActivityResult. If the MediaStore insert returns null,
     * this stays null and the editor receives an empty path.
     */
    var cameraImageUri: Uri? = null
    @JvmField
    var filter: HomeFilter = HomeFilter.Beauty
    /**
     * The two request codes differ so the permission callback and the activity-result callback can
     * each recognise their own results.
     */
    val permissionRequestCode = 1000
    val cameraRequestCode = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        //NOTE SHOW view2 WHEN THE NATIVE VALUE IS NOT IN THE LIST
        val exceptionList: ArrayList<String> = ArrayList()
        // A null result from method1FromJNI is treated the same as a value missing from the
        // two-entry list, so view2 is shown in both cases.
        exceptionList.add(JNIManager.key6FromJNI())
        exceptionList.add(JNIManager.key7FromJNI())
        val appName = JNIManager.method1FromJNI(this)
        if (appName == null || !exceptionList.contains(appName)) {
            findCachedView<View>(R.id.view2).show()
        }

        // Must be set here, before any call to proceedAfterInterstitial, which logs through it.
        firebaseAnalytics = Firebase.analytics
        customApplication = application as CustomApplication
        //NOTE REQUEST REMOTE CONFIG
        Handler().postDelayed({
            // Runs about one second after onCreate on the looper of the thread that made the
            // Handler. A minimum fetch interval of 0 lets every fetch skip the cached result.
            // Setting the defaults is not awaited; only the settings task reports to
            // RemoteConfigListener.
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = 0
            }
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            remoteConfig.setConfigSettingsAsync(configSettings)
                .addOnCompleteListener(RemoteConfigListener(this@HomeActivity, remoteConfig))
        }, 1000)

        //NOTE PREPARE VIEW PAGER
        val homePagerIcon = arrayListOf(
            R.drawable.home_beard,
            R.drawable.home_accessories,
            R.drawable.home_tattoos
        )
        // Holds one empty description for each of the three icons, so pages and texts pair up by
        // index.
        val homePagerDescription = arrayListOf("", "", "")
        findCachedView<LoopViewPager>(R.id.home_view_pager).adapter =
            HomePagerAdapter(homePagerIcon, homePagerDescription)
        // Bound to the same pager instance that was just given the adapter.
        findCachedView<CircleIndicator>(R.id.home_pager_indicator).setViewPager(
            findCachedView<LoopViewPager>(
                R.id.home_view_pager
            )
        )

        //NOTE SETUP CLICK HANDLES
        findCachedView<ConstraintLayout>(R.id.bt_beauty_editor).setOnClickListener(
            HomeClickListener(
                0,
                this
            )
        )
        // Each control gets its own HomeClickListener with a distinct index from 0 to 7 and a
        // reference to this activity.
        findCachedView<ConstraintLayout>(R.id.bt_camera).setOnClickListener(
            HomeClickListener(
                1,
                this
            )
        )
        findCachedView<ImageView>(R.id.bt_pro).setOnClickListener(
            HomeClickListener(
                2,
                this
            )
        )
        findCachedView<ImageView>(R.id.bt_menu).setOnClickListener(
            HomeClickListener(
                3,
                this
            )
        )
        findCachedView<TextView>(R.id.bt_cancel_dialog).setOnClickListener(
            HomeClickListener(
                4,
                this
            )
        )
        findCachedView<TextView>(R.id.bt_confirm_dialog).setOnClickListener(
            HomeClickListener(
                5,
                this
            )
        )
        findCachedView<TextView>(R.id.bt_cancel_dialog_normal).setOnClickListener(
            HomeClickListener(
                6,
                this
            )
        )
        findCachedView<TextView>(R.id.bt_confirm_dialog_normal).setOnClickListener(
            HomeClickListener(
                7,
                this
            )
        )

        //NOTE SHOW SHOP IF USERS HAD NOT HAVE PREMIUM
        val isPremium = AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)
        // Checked on every onCreate, including when the activity is recreated, so the shop can
        // open again each time while the flag is false.
        if (!isPremium) {
            startActivity(Intent(this, ShopActivity::class.java))
            applySlideTransition()
        }
    }


    /**
     * Loads asynchronously. On success, the ad and its full-screen callback are stored. On
     * failure, it falls back to the MAX ad, creating it once and afterwards reloading it only when
     * it is not ready.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, JNIManager.key1FromJNI(), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@HomeActivity.interstitialAd = null
                    if (this@HomeActivity.maxInterstitialAd == null) {
                        this@HomeActivity.maxInterstitialAd = MaxInterstitialAd(JNIManager.key16FromJNI(), this@HomeActivity)
                        this@HomeActivity.maxInterstitialAd?.setListener(MaxInterstitialListener(this@HomeActivity))
                        this@HomeActivity.loadMaxAd()
                    } else {
                        if (this@HomeActivity.maxInterstitialAd?.isReady != true)
                            this@HomeActivity.loadMaxAd()
                    }
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    this@HomeActivity.interstitialAd = ad
                    this@HomeActivity.interstitialAd?.setFullScreenContentCallback(InterstitialCallback(this@HomeActivity))
                }
            })
    }

    /**
     * Does nothing while maxInterstitialAd is null.
     */
    fun loadMaxAd() {
        maxInterstitialAd?.loadAd()
    }

    /**
     * Works on the activity passed in, not on this. If no ad is shown here, it calls
     * proceedAfterInterstitial directly; when an ad is shown, this method does not call it.
     */
    fun showInterstitialAd(activity: HomeActivity) {
        if (activity.interstitialAd != null) {
            activity.interstitialAd?.show(activity)
        } else {
            // The new Google load finishes later, so it cannot serve this call. Only a MAX ad that
            // is already loaded can be shown now.
            activity.loadInterstitialAd()
            if (activity.maxInterstitialAd?.isReady == true) {
                activity.maxInterstitialAd?.showAd()
                return
            }
            activity.proceedAfterInterstitial()
        }
    }

    /**
     * Runs the action chosen by filter once ad handling is done. Beauty and PhotoVideo both open
     * the gallery; other modes besides Camera do nothing, but onInterstitialFinished is still
     * called.
     */
    fun proceedAfterInterstitial() {
        // Logged on every call, whether or not an ad was actually shown.
        firebaseAnalytics.logEvent("show_interstitial_ads",
            bundleOf().apply { putString(
                FirebaseAnalytics.Param.ITEM_ID, "show_interstitial_ads"
            ) })

        // For example, with filter set to Camera this starts the permission check; with Beauty it
        // opens the gallery list.
        when (filter) {
            HomeFilter.Beauty -> {
                val intent = Intent(this, GalleryListImageActivity::class.java)
                startActivity(intent)
                applySlideTransition()
            }
            HomeFilter.PhotoVideo -> {
                val intent = Intent(this, GalleryListImageActivity::class.java)
                startActivity(intent)
                applySlideTransition()
            }
            HomeFilter.Camera -> {
                checkCameraPermissionAndOpen()
            }
            else -> {
            }
        }
        // Runs after every branch, including the empty else.
        customApplication.onInterstitialFinished()
    }

    /**
     * Swaps visibility between bt_pro and the premium logo based on the stored flag.
     * native_ads_dialog is null-checked because it is looked up as a nullable view.
     */
    override fun updateAdViews() {
        val isPremium = AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)
        if (isPremium) {
            if (findCachedView<CardView?>(R.id.native_ads_dialog) != null) {
                findCachedView<CardView>(R.id.native_ads_dialog).gone()
            }
            findCachedView<ImageView>(R.id.bt_pro).hide()
            findCachedView<ImageView>(R.id.iv_app_logo_premium).show()
        } else {
            if (findCachedView<CardView?>(R.id.native_ads_dialog) != null) {
                findCachedView<CardView>(R.id.native_ads_dialog).show()
            }
            findCachedView<ImageView>(R.id.bt_pro).show()
            findCachedView<ImageView>(R.id.iv_app_logo_premium).hide()
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshed on every start, so a flag changed in another screen, such as the shop, shows
        // up when the user returns here.
        updateAdViews()

        val isPremium = AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)
        if (!isPremium) {
            // Loads only when the flag read as isPremium is false, the key12 flag is true, and no
            // ad is held. For example, flag true with interstitialAd null starts a load; flag true
            // with an ad already loaded does nothing.
            if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false) && interstitialAd == null)
                loadInterstitialAd()
        }
    }

    // Camera functionality

    fun checkCameraPermissionAndOpen() {
        // Runtime permissions exist from API 23; older versions grant them at install, so the
        // camera opens directly. From Android 11 on, the write permission is never granted and
        // the camera's picture needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // && binds tighter than ||. On API 30 and later only CAMERA decides; on API 28 a
            // missing WRITE_EXTERNAL_STORAGE also triggers the request.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both permissions are requested on every version. On API 30 and later,
                // onRequestPermissionsResult ignores the second result.
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    /**
     * Inserts an empty MediaStore image row and asks the camera app to write into it. Only
     * ActivityNotFoundException is caught here; other exceptions pass to the caller.
     */
    fun openCamera() {
        try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.TITLE, "New Picture")
                put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
            }
            cameraImageUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }
            // The result comes back to onActivityResult under cameraRequestCode.
            startActivityForResult(intent, cameraRequestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Fail to open your camera app", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        @NonNull permissions: Array<out String>,
        @NonNull grantResults: IntArray,
    ) {
        if (requestCode == permissionRequestCode) {
            // grantResults must hold exactly two entries, so an empty array from a cancelled
            // request shows the toast. Example: [GRANTED, DENIED] opens the camera on API 30 but
            // shows the toast on API 28.
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            ) {
                openCamera()
            } else {
                Toast.makeText(this@HomeActivity, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and a cancelled capture, only pass through to super.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            val filePath = cameraImageUri?.let { getRealPathFromURI(it) } ?: ""
            val bundle = Bundle().apply {
                putString("PHOTO", filePath)
            }
            val intent = Intent(this@HomeActivity, EditorActivity::class.java).apply {
                putExtras(bundle)
            }
            startActivity(intent)
        }
    }

    /**
     * Reads the DATA column of the first row. Returns an empty string when the query returns null
     * or the cursor has no rows.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var result: String? = null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        contentResolver.query(contentUri, proj, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                result = cursor.getString(columnIndex)
            }
        }
        return result ?: ""
    }

    override fun onBackPressed() {
        // Toggles the quit dialog instead of calling super, so the back key never closes this
        // activity through this method.
        if (findCachedView<ConstraintLayout>(R.id.dialog_quit_normal).isVisible)
            findCachedView<ConstraintLayout>(R.id.dialog_quit_normal).hide()
        else
            findCachedView<ConstraintLayout>(R.id.dialog_quit_normal).show()
    }

    companion object {
        /**
         * A shared static value, separate from the instance field filter, which is what
         * proceedAfterInterstitial actually reads.
         */
        @JvmField
        var selectedFilter: HomeFilter = HomeFilter.Beauty
    }

}
