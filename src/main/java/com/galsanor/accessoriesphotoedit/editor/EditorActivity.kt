/*
 * Runs the photo editor screen: it loads the photo named by the PHOTO extra, keeps the working
 * picture in the FaceAnalysis history and hands view-sized copies to EditorPresenter, opens the
 * tool fragments, and saves the result. loadPhoto must run before anything that touches
 * editorPresenter; Glide's PhotoLoadListener then leads to onBitmapReady, which resets the history
 * and waits for layout before the presenter gets its first bitmap. Crop and rotate write the
 * current picture to a cache file before launching their cropper, and returned pictures come back
 * through onActivityResult into the same history. Undo and redo move entries between the history's
 * two stacks and repaint through the listener callbacks below. Saving may first show an
 * interstitial, then writes a PNG to disk, watermarked unless the key8FromJNI preference is true,
 * and opens SaveAndShareActivity. Banner, native and interstitial ads are loaded from the main ad
 * network, with MAX objects as fallbacks when a load fails.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.galsanor.accessoriesphotoedit.CustomApplication
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import com.galsanor.accessoriesphotoedit.common.custom_view.CommonDialog
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.common.custom_view.original_image_view.OriginalImageView
import com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen.PickItemFragment
import com.galsanor.accessoriesphotoedit.common.extension.dpToPx
import com.galsanor.accessoriesphotoedit.common.extension.getHandledBitmap
import com.galsanor.accessoriesphotoedit.common.extension.gone
import com.galsanor.accessoriesphotoedit.common.extension.invisible
import com.galsanor.accessoriesphotoedit.common.extension.loadedNativeAd
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.common.extension.visible
import app.photo.editor.common.data.AppPrefs
import com.galsanor.accessoriesphotoedit.common.util.EditType
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysisListener
import com.galsanor.accessoriesphotoedit.editor.adjust.AdjustFragment
import com.galsanor.accessoriesphotoedit.editor.body_heighten.HeightenFragment
import com.galsanor.accessoriesphotoedit.editor.body_muscles.MuscleFragment
import com.galsanor.accessoriesphotoedit.editor.body_tattoo.TattooFragment
import com.galsanor.accessoriesphotoedit.editor.brush.BrushFragment
import com.galsanor.accessoriesphotoedit.editor.face_accessories.FaceAccessoriesFragment
import app.face.beard.BeardFragment as FaceBeardFragment
import app.face.hair.HairFragment as FaceHairFragment
import com.galsanor.accessoriesphotoedit.editor.filter.FilterFragment
import com.galsanor.accessoriesphotoedit.editor.focus.EraserFragment
import com.galsanor.accessoriesphotoedit.editor.tool.ToolFragment
import com.galsanor.accessoriesphotoedit.save_and_share.SaveAndShareActivity
import com.yalantis.ucrop.UCrop
import app.editor.support.BannerAdListener
import app.editor.support.CroppyLauncher
import app.editor.support.EditorCallback
import app.editor.support.InterstitialAdListener
import app.editor.support.RealmResourceRepository
import app.editor.support.UCropLauncher
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The override methods below are the callbacks that the presenter, the history and the tool
 * fragments reach; the activity itself holds no picture and reads the current one from
 * FaceAnalysis.get(this).bitmap.
 */
class EditorActivity : BaseActivity(), EditorCallback, FaceAnalysisListener {

    /**
     * These fields live in the companion, so they are shared by every instance and survive the
     * activity being recreated.
     */
    companion object {
        /**
         * Set only by the muscle, accessories, hair and beard buttons; other tools leave the
         * previous value in place.
         */
        var editType = EditType.None
        /**
         * Cleared in onDestroy; refreshAds reads it to choose between invisible, which keeps the
         * banner's space, and gone, which frees it.
         */
        var adsVisibleFlag = false
    }

    /**
     * Created in loadPhoto, so reading it before loadPhoto runs throws for an uninitialised
     * lateinit.
     */
    lateinit var editorPresenter: EditorPresenter
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Both are assigned in setupServices; the save button and the analytics events depend on them.
     */
    lateinit var customApplication: CustomApplication
    @JvmField
    var photoPath: String = ""
    @JvmField
    var tempCropPath: String = ""
    /**
     * Created only after the first failed main-network interstitial load, then reused.
     */
    var maxInterstitialAd: MaxInterstitialAd? = null
    /**
     * Non-null means an ad is loaded and ready to show; refreshAds and onFocusChanged request a
     * new one only while this is null.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Set by the save button before showInterstitialAd; handleSaveClick clears it when it saves
     * directly.
     */
    var pendingSave: Boolean = false
    @JvmField
    var isBannerLoaded: Boolean = false

    @JvmField
    var galleryRequestCode = 101
    override fun getLayoutId() = R.layout.activity_editor

    /**
     * Requests one interstitial from the main network with the key from JNIManager.key1FromJNI;
     * the result arrives in one of the two callbacks below.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            JNIManager.key1FromJNI(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // On failure the stored ad is cleared; the MAX interstitial is built and loaded
                // the first time, and later it is reloaded only when it has no ad ready, so a
                // ready MAX ad is never thrown away.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@EditorActivity.interstitialAd = null
                    val maxAd = maxInterstitialAd
                    if (maxAd == null) {
                        maxInterstitialAd = MaxInterstitialAd(JNIManager.key16FromJNI(), this@EditorActivity)
                        maxInterstitialAd?.setListener(InterstitialAdListener(this@EditorActivity))
                        loadMaxInterstitialAd()
                    } else {
                        if (!maxAd.isReady) {
                            loadMaxInterstitialAd()
                        }
                    }
                }

                // Keeps the ad so showInterstitialAd can show it; AdDismissCallback gets the
                // full-screen events.
                override fun onAdLoaded(ad: InterstitialAd) {
                    this@EditorActivity.interstitialAd = ad
                    ad.setFullScreenContentCallback(AdDismissCallback(this@EditorActivity))
                }
            })
    }

    /**
     * Does nothing until loadInterstitialAd's failure path has created the MAX interstitial.
     */
    fun loadMaxInterstitialAd() {
        maxInterstitialAd?.loadAd()
    }

    /**
     * Reached from showInterstitialAd when neither network has an ad ready. If a save is pending
     * it saves directly, once. Otherwise it only requests another interstitial and does not save.
     */
    fun handleSaveClick() {
        firebaseAnalytics.logEvent("show_interstitial_ads") {
            param(
                FirebaseAnalytics.Param.ITEM_ID,
                "show_interstitial_ads"
            )
        }
        if (pendingSave) {
            // The flag is cleared before saving so a later fallback from onFocusChanged cannot
            // save the picture a second time.
            pendingSave = false
            saveImageToDevice()
        } else {
            customApplication.onInterstitialRequested()
            loadInterstitialAd()
        }
    }

    /**
     * Requests one native ad and, once loaded, puts it into ad_view_editor_activity_container in
     * place of whatever ad was there; if the load fails, the MAX banner is loaded instead.
     */
    private fun loadNativeAd() {
        val adLoader = AdLoader.Builder(this@EditorActivity, JNIManager.key2FromJNI())
            .forNativeAd { nativeAd ->
                if (this@EditorActivity.isDestroyed || this@EditorActivity.isFinishing || this@EditorActivity.isChangingConfigurations) {
                    nativeAd.destroy()
                    return@forNativeAd
                }

                // The earlier native ad is destroyed before the new one replaces it, so only one
                // is held at a time.
                loadedNativeAd?.destroy()
                loadedNativeAd = nativeAd

                // Inflated without a parent; the container below adopts it once every asset is
                // bound.
                val adView = layoutInflater
                    .inflate(R.layout.ad_unified_banner, null) as NativeAdView


                // Each asset view is registered with NativeAdView before setNativeAd, so the ad
                // can track them and handle clicks.
                adView.apply {
                    headlineView = findViewById(R.id.ad_headline)
                    bodyView = findViewById(R.id.ad_body)
                    callToActionView = findViewById(R.id.ad_call_to_action)
                    iconView = findViewById(R.id.ad_app_icon)
                    starRatingView = findViewById(R.id.ad_stars)
                    (headlineView as TextView).text = nativeAd.headline

                    if (nativeAd.callToAction == null) {
                        // A missing call to action uses INVISIBLE, which keeps its space in the
                        // layout; a missing icon or rating uses GONE instead.
                        callToActionView?.visibility = View.INVISIBLE
                    } else {
                        callToActionView?.visibility = View.VISIBLE
                        (callToActionView as Button).text = nativeAd.callToAction
                    }
                    if (nativeAd.icon == null) {
                        iconView?.visibility = View.GONE
                    } else {
                        (iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
                        iconView?.visibility = View.VISIBLE
                    }

                    // The body text is set only when there is no star rating; an ad with a rating
                    // shows the stars and leaves the body view as the layout had it.
                    if (nativeAd.starRating == null) {
                        starRatingView?.visibility = View.GONE
                        if (nativeAd.body == null) {
                            bodyView?.visibility = View.GONE
                        } else {
                            bodyView?.visibility = View.VISIBLE
                            (bodyView as TextView).text = nativeAd.body
                        }
                    } else {
                        (starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                        starRatingView?.visibility = View.VISIBLE
                    }

                    // Called after every asset view is filled, so the ad is bound to finished
                    // views.
                    setNativeAd(nativeAd)

                    // Clearing the container first keeps at most one native ad view inside it.
                    this@EditorActivity.findViewById<LinearLayout>(R.id.ad_view_editor_activity_container).removeAllViews()
                    this@EditorActivity.findViewById<LinearLayout>(R.id.ad_view_editor_activity_container).addView(adView)

                }
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(
                        VideoOptions.Builder()
                            .setStartMuted(true)
                            .build()
                    )
                    .setMediaAspectRatio(2)
                    .setAdChoicesPlacement(2)
                    .build()
            )
            .withAdListener(object : AdListener() {
                // On failure the native container is hidden and the MAX banner is loaded into
                // banner_ad_view_max as the fallback.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Timber.d("domain: " + loadAdError.domain + ", code: " + loadAdError.code + ", message: " + loadAdError.message + "\"")
                    findViewById<LinearLayout>(R.id.ad_view_editor_activity_container).gone()
                    findViewById<MaxAdView>(R.id.banner_ad_view_max).setListener(BannerAdListener(this@EditorActivity))
                    findViewById<MaxAdView>(R.id.banner_ad_view_max).loadAd()
                }

                override fun onAdLoaded() {
                    // Marks the banner as loaded so no further native requests are made, then
                    // hides the MAX banner so only one ad shows.
                    isBannerLoaded = true
                    findViewById<MaxAdView>(R.id.banner_ad_view_max).gone()
                    findViewById<LinearLayout>(R.id.ad_view_editor_activity_container).visible()
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Wires every button of the editor screen; each tool button logs its own analytics event,
     * where it has one, before opening its fragment.
     */
    override fun bindViews() {
        findViewById<View>(R.id.view_edit_2).apply {
            if (JNIManager.method2FromJNI(this@EditorActivity)) {
                gone()
            } else {
                visible()
            }
        }
        // The back icon opens the normal quit dialog; each of the two quit dialogs has its own
        // cancel and confirm button below.
        findViewById<ImageView>(R.id.iv_back).setOnSafeClickListener {
            findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit_normal).visible()
        }
        findViewById<TextView>(R.id.bt_cancel_dialog_main_edit).setOnSafeClickListener {
            findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit).invisible()
        }
        findViewById<TextView>(R.id.bt_confirm_dialog_main_edit).setOnSafeClickListener {
            // Both confirm buttons mark the exit as confirmed on the presenter before finishing
            // the activity.
            editorPresenter.exitConfirmed = true
            finish()
        }
        findViewById<TextView>(R.id.bt_cancel_dialog_main_edit_normal).setOnSafeClickListener {
            findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit_normal).invisible()
        }
        findViewById<TextView>(R.id.bt_confirm_dialog_main_edit_normal).setOnSafeClickListener {
            editorPresenter.exitConfirmed = true
            finish()
        }
        findViewById<ImageView>(R.id.iv_save).setOnSafeClickListener {
            // The interstitial comes first only when ads are enabled and the key8FromJNI
            // preference is false. pendingSave is set before showInterstitialAd, so its
            // handleSaveClick fallback saves when no ad is ready.
            if (customApplication.adsEnabled && AppPrefs.sharedPreferences.getBoolean(
                    JNIManager.key8FromJNI(), false
                ).not()
            ) {
                pendingSave = true
                showInterstitialAd()
            } else {
                saveImageToDevice()
            }
            // Marked as confirmed even when the save is still waiting on an interstitial or a
            // permission request.
            editorPresenter.exitConfirmed = true
        }
        findViewById<ImageView>(R.id.undo_btn).setOnSafeClickListener {
            // Undo: move the current state to the redo stack and show the previous one
            val history = FaceAnalysis.get(this)
            // With an empty undo stack nothing moves and the button is only disabled.
            if (history.undoStack.size == 0) {
                history.listener.disableUndo()
            } else {
                history.redoStack.push(history.undoStack.pop())
                history.listener.showPreview(history.peekBitmap())
                history.listener.enableRedo()
                // Undo stays enabled only while more than one entry remains; for example with
                // three entries, one undo leaves two and keeps it enabled, a second leaves one and
                // disables it.
                if (history.undoStack.size > 1) {
                    history.listener.enableUndo()
                } else {
                    history.listener.disableUndo()
                }
                // The shown state becomes the history's current bitmap, so crop, rotate and save
                // use what the user sees.
                history.bitmap = history.peekBitmap()
            }
            // Set even when nothing was undone.
            editorPresenter.hasChanges = true
        }
        findViewById<ImageView>(R.id.redo_btn).setOnSafeClickListener {
            // Redo: move the last undone state back to the undo stack and show it
            val history = FaceAnalysis.get(this)
            if (history.redoStack.size == 0) {
                history.listener.disableRedo()
            } else {
                history.undoStack.push(history.redoStack.pop())
                history.listener.showPreview(history.peekBitmap())
                history.listener.enableUndo()
                // For example with two entries waiting, one redo leaves one and keeps the button
                // enabled; the next leaves none and disables it.
                if (history.redoStack.size > 0) {
                    history.listener.enableRedo()
                } else {
                    history.listener.disableRedo()
                }
                history.bitmap = history.peekBitmap()
            }
            editorPresenter.hasChanges = true
        }
        // Holding the button hides the edited image so the unchanged copy loaded into
        // iv_original_image_without_changing shows through. Releasing or cancelling restores it.
        findViewById<ImageView>(R.id.compare).setOnTouchListener(object : View.OnTouchListener {
            // Returning true consumes the touch, so the view keeps receiving the UP or CANCEL that
            // shows the edited image again.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<OriginalImageView>(R.id.iv_main_image_activity).invisible()
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<OriginalImageView>(R.id.iv_main_image_activity).visible()
                    }
                }
                return true
            }
        })
        findViewById<ImageView>(R.id.iv_body).setOnSafeClickListener {
        }
        findViewById<ImageView>(R.id.iv_beauty).setOnSafeClickListener {
        }
        findViewById<ImageView>(R.id.iv_adjust).setOnSafeClickListener {
        }
        findViewById<ImageView>(R.id.iv_filter).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_filter") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_filter"
                )
            }
            openFragment(FilterFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_muscles).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_body_muscles") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_body_muscles"
                )
            }
            // Each of these four face and body buttons records the tool in editType before opening
            // its fragment.
            editType = EditType.Muscle
            openFragment(MuscleFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_heighten).setOnSafeClickListener {
            openFragment(HeightenFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_tatoo).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_body_tattoo") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_body_tattoo"
                )
            }
            openFragment(TattooFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_accessories).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_face_accessories") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_face_accessories"
                )
            }
            editType = EditType.Accessories
            openFragment(FaceAccessoriesFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_hair).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_face_hair") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_face_hair"
                )
            }
            editType = EditType.Hair
            openFragment(FaceHairFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_bread).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_face_beard") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_face_beard"
                )
            }
            editType = EditType.Beard
            openFragment(FaceBeardFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_adjust).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_adjust_adjust") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_adjust_adjust"
                )
            }
            openFragment(AdjustFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_brush).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_adjust_brush") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_adjust_brush"
                )
            }
            openFragment(BrushFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_focus).setOnSafeClickListener {
            openFragment(EraserFragment::class)
        }
        findViewById<LinearLayout>(R.id.bt_crop).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_adjust_crop") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_adjust_crop"
                )
            }
            // prepareSave runs before the current picture is written; the cropper launches only
            // once the cache file exists, because the launcher is passed as the action that runs
            // after the write.
            prepareSave()
            saveBitmapToCacheFile(
                    CroppyLauncher(this)
            )
        }
        findViewById<LinearLayout>(R.id.bt_rotate).setOnSafeClickListener {
            firebaseAnalytics.logEvent("editor_adjust_rotate") {
                param(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "editor_adjust_rotate"
                )
            }
            prepareSave()
            saveBitmapToCacheFile(
                UCropLauncher(this)
            )
        }
    }

    /**
     * The file is written on the IO dispatcher and the action runs on the main thread afterwards.
     * After a failed write the action does not run and the editor comes back. Every call
     * overwrites the same tempCrop.png.
     */
    fun saveBitmapToCacheFile(action: () -> Unit) {
        // This scope is not tied to the activity's lifecycle, so the write and the action can
        // still run after the activity has finished.
        CoroutineScope(Dispatchers.IO).launch {
            val written = runCatching {
                cacheDir.deleteOnExit()
                tempCropPath = "${cacheDir.absolutePath}/tempCrop.png"
                // The history's current bitmap is read here, on the IO thread.
                val bitmap = FaceAnalysis.get(this@EditorActivity).bitmap
                FileOutputStream(tempCropPath).use { fOut ->
                    bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        fOut
                    )
                    fOut.flush()
                }
            }.isSuccess
            // The action or returnToEditor always runs on the main thread, since either may touch
            // views.
            CoroutineScope(Dispatchers.Main).launch {
                if (written) action() else returnToEditor()
            }
        }
    }

    /**
     * The presenter is created before anything else so that a missing photo can already report
     * through it.
     */
    override fun loadPhoto() {
        editorPresenter = EditorPresenter(this, RealmResourceRepository())
        val photo = intent.getStringExtra("PHOTO")
        photo?.let {
            photoPath = it
        }
        if (photo == null) {
            // Without a PHOTO extra the error dialog from onDone opens, and its button finishes
            // the activity.
            editorPresenter.view.onDone()
        } else {
            // Bundled sample photos are loaded from the app's assets
            val path = if (photo.startsWith("sample/")) "file:///android_asset/$photo" else photo
            // The load is asynchronous; PhotoLoadListener receives the decoded bitmap or the
            // failure, and the editor continues from there.
            Glide.with(this)
                .asBitmap()
                .load(path)
                .listener(PhotoLoadListener(editorPresenter))
                .submit()
        }
    }

    override fun setupServices(bundle: Bundle?) {
        firebaseAnalytics = Firebase.analytics
        customApplication = application as CustomApplication
        // The body button starts tinted with the active colour.
        findViewById<ImageView>(R.id.iv_body).setColorFilter(
                ContextCompat.getColor(
                this,
                R.color.colorButtonActive
            )
        )
    }

    /**
     * Each of these four methods keeps the button's enabled state and its icon in step.
     */
    override fun enableRedo() {
        findViewById<ImageView>(R.id.redo_btn).apply {
            isEnabled = true
            setImageResource(R.drawable.ic_redo_enable)
        }
    }

    override fun disableRedo() {
        findViewById<ImageView>(R.id.redo_btn).apply {
            isEnabled = false
            setImageResource(R.drawable.ic_redo_disable)
        }
    }

    override fun enableUndo() {
        findViewById<ImageView>(R.id.undo_btn).apply {
            isEnabled = true
            setImageResource(R.drawable.ic_undo_enable)
        }
    }

    override fun disableUndo() {
        findViewById<ImageView>(R.id.undo_btn).apply {
            isEnabled = false
            setImageResource(R.drawable.ic_undo_disable)
        }
    }

    /**
     * Called for every history state the image view should show.
     */
    override fun showPreview(bitmap: Bitmap) {
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).setPreview(bitmap)
        // Each state the history moves to (a tool's result, undo, redo) is the presenter's picture
        // too, so the face tools find the faces again.
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).apply {
            // The picture is passed through getHandledBitmap with the view's current width and
            // height, together with those sizes.
            editorPresenter.applyBitmap(getHandledBitmap(bitmap, width, height), width, height)
        }
    }

    /**
     * Only a change to loading while FilterFragment is open has an effect here: the filter is
     * applied with an empty argument; false does nothing.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            getCurrentFragment()?.apply {
                when (this) {
                    is FilterFragment -> {
                        applyFilter("")
                    }
                }
            }
        }
    }

    /**
     * Error dialog for a picture that cannot be loaded; its only button finishes the activity.
     */
    override fun onDone() {
        CommonDialog(
            this,
            getString(R.string.common_dialog_title_sth_wrong),
            getString(R.string.common_dialog_message_can_not_load_image),
            getString(R.string.common_dialog_positive_button_back_to_home),
            false
        ) { finish() }.show()
    }

    /**
     * Hands the presenter's detected faces to whichever face tool is open; the !! calls need
     * detectFaces to have stored faces first, and only the accessories tool also chooses a face
     * type.
     */
    override fun onReset() {
        getCurrentFragment()?.apply {
            when (this) {
                is FaceAccessoriesFragment -> {
                    // returnToEditor runs before the faces are set in every branch.
                    editorActivity.returnToEditor()
                    requireView().findViewById<ImageEditorContainer>(R.id.image_editor_container_face_accessories)
                        .setFaces(editorActivity.editorPresenter.faces!!)
                    editorActivity.setFaceType(FaceType.ACCESSORIES)
                }
                is FaceHairFragment -> {
                    (activity as EditorActivity).returnToEditor()
                    requireView().findViewById<ImageEditorContainer>(R.id.image_editor_container_face_hair)
                        .setFaces((activity as EditorActivity).editorPresenter.faces!!)
                }
                is FaceBeardFragment -> {
                    (requireActivity() as EditorActivity).returnToEditor()
                    requireView().findViewById<ImageEditorContainer>(R.id.image_editor_container_face_beard)
                        .setFaces(
                                (requireActivity() as EditorActivity).editorPresenter.faces!!)
                }
            }
        }
    }

    /**
     * Starts the editing session for a newly loaded picture: the history singleton is thrown away
     * and rebuilt from this bitmap.
     */
    override fun onBitmapReady(bitmap: Bitmap) {
        FaceAnalysis.instance = null
        // Loading with true here, unlike the false used for pictures returned in onActivityResult.
        FaceAnalysis.get(this).load(bitmap, true)
        val basicBitmap = FaceAnalysis.get(this).bitmap
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).setBitmap(basicBitmap)
        // The check comes after setBitmap and before Glide, because Glide.with refuses an activity
        // that is already destroyed.
        if (isDestroyed || isFinishing) {
            return
        }
        Glide.with(this).load(basicBitmap).into(findViewById<ImageView>(R.id.iv_original_image_without_changing))
        // The session's item list starts empty for each new picture.
        editorPresenter.view.setLoading(false)
        editorPresenter.sessionItems = ArrayList()
        q.c.p_2.m().k(PhotoTransaction(editorPresenter, basicBitmap))
        // The view's width and height are zero until layout, so the presenter's first bitmap is
        // sized inside a global layout callback.
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).viewTreeObserver.addOnGlobalLayoutListener(
            object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<OriginalImageView>(R.id.iv_main_image_activity).overlayHolder.view.apply {
                        // The overlay shows only while the key8FromJNI preference is false, the
                        // same test that turns the watermark on.
                        if (AppPrefs.sharedPreferences.getBoolean(
                                JNIManager.key8FromJNI(), false
                            ).not()
                        ) visible() else invisible()
                    }
                    val width = findViewById<OriginalImageView>(R.id.iv_main_image_activity).width
                    val height = findViewById<OriginalImageView>(R.id.iv_main_image_activity).height
                    editorPresenter.applyBitmap(
                        getHandledBitmap(
                            FaceAnalysis.get(this@EditorActivity).bitmap,
                            width,
                            height
                        ),
                        width,
                        height
                    )

                    // Remove the listener once done, otherwise it is triggered on every layout change.
                    findViewById<OriginalImageView>(R.id.iv_main_image_activity).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            }
        )
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the picture stays as it was.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                galleryRequestCode, UCrop.REQUEST_CROP -> {
                    if (requestCode == galleryRequestCode) {
                        // For a gallery pick, a missing intent or URI leaves the picture
                        // unchanged.
                        if (data != null) {
                            val uri = data.data
                            if (uri != null) {
                                // getBitmap is copied to a mutable ARGB_8888 bitmap, so later
                                // canvas drawing on it, such as the watermark, can work.
                                val bmp: Bitmap =
                                    MediaStore.Images.Media.getBitmap(contentResolver, uri)
                                        .copy(Bitmap.Config.ARGB_8888, true)
                                // Added to the existing history with false, not reset as in
                                // onBitmapReady; the view and the presenter are then updated the
                                // same way showPreview does.
                                FaceAnalysis.get(this).load(bmp, false)
                                findViewById<OriginalImageView>(R.id.iv_main_image_activity).setPreview(bmp)
                                findViewById<OriginalImageView>(R.id.iv_main_image_activity).apply {
                                    editorPresenter.applyBitmap(
                                        getHandledBitmap(bmp, width, height),
                                        width,
                                        height
                                    )
                                }
                            }
                        }
                    } else if (requestCode == UCrop.REQUEST_CROP) {
                        // The cropped picture's URI is read with UCrop.getOutput and then handled
                        // exactly like a gallery pick.
                        val imageUri = if (data != null) UCrop.getOutput(data) else null
                        val bmp: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                            .copy(Bitmap.Config.ARGB_8888, true)
                        FaceAnalysis.get(this).load(bmp, false)
                        findViewById<OriginalImageView>(R.id.iv_main_image_activity).setPreview(bmp)
                        findViewById<OriginalImageView>(R.id.iv_main_image_activity).apply {
                            editorPresenter.applyBitmap(
                                getHandledBitmap(bmp, width, height),
                                width,
                                height
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Back is handled in order: an open pick-item screen is closed through its own back icon, then
     * the open tool fragment is closed by its type, and with no tool open the quit dialog is
     * toggled.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) != null &&
            (supportFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) is PickItemFragment) &&
            (supportFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) as PickItemFragment).isOpened
        ) {
            (supportFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) as PickItemFragment)
                .requireView().findViewById<ImageView>(R.id.iv_back)
                .performClick()
        } else {
            if (getCurrentFragment() != null) {
                when (val fragment = getCurrentFragment()) {
                    is ToolFragment -> {
                        fragment.close()
                    }
                    is MuscleFragment -> {
                        // MuscleFragment is closed through its CloseRunnable after a 100 ms delay
                        // rather than at once.
                        Handler(Looper.getMainLooper()).postDelayed(MuscleFragment.CloseRunnable(fragment), 100)
                    }
                    is AdjustFragment -> {
                        fragment.close()
                    }
                    else -> {
                        // Any other open fragment, the face tools included, goes to
                        // toggleQuit(false).
                        toggleQuit(false)
                    }
                }
            } else {
                // With no tool open, back shows the normal quit dialog, or hides it if it is
                // already showing.
                if (findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit_normal).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit_normal).invisible()
                } else {
                    findViewById<ConstraintLayout>(R.id.dialog_quit_main_edit_normal).visible()
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the presenter's load job stops a running face detection, including its
        // main-thread step that would touch this activity's views.
        editorPresenter.loadJob.cancel(null)
        adsVisibleFlag = false
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // One second after every pause, returnToEditor runs, whether or not the activity has come
        // back to the front by then.
        Handler(Looper.getMainLooper()).postDelayed({
            returnToEditor()
        }, 1000)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is the code saveImageToDevice asks with; when the permission is granted the save
        // runs again, and when it is denied nothing happens.
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToDevice()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Ads are refreshed on every start, so a preference changed elsewhere shows up on return.
        refreshAds()
    }

    /**
     * With the key8FromJNI preference true, the banner and the dialog's native ad are hidden and
     * nothing is loaded; otherwise both show, and an interstitial (while the key13FromJNI
     * preference, true by default, allows one) and a native ad are requested while none is held.
     */
    override fun refreshAds() {
        if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)) {
            if (adsVisibleFlag) {
                findViewById<ConstraintLayout>(R.id.ads_banner_view).invisible()
            } else {
                findViewById<ConstraintLayout>(R.id.ads_banner_view).gone()
            }
            findViewById<CardView>(R.id.native_ads_dialog_main_edit).gone()
        } else {
            findViewById<ConstraintLayout>(R.id.ads_banner_view).visible()
            findViewById<CardView>(R.id.native_ads_dialog_main_edit).visible()
            if (AppPrefs.sharedPreferences.getBoolean(
                    JNIManager.key13FromJNI(), true
                ) && interstitialAd == null) {
                loadInterstitialAd()
            }
            if (!isBannerLoaded) {
                loadNativeAd()
            }
        }
        // The overlay follows the same preference in both branches.
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).apply {
            overlayHolder.view.apply {
                if (AppPrefs.sharedPreferences.getBoolean(
                        JNIManager.key8FromJNI(), false
                    ).not()
                ) visible() else invisible()
            }
        }
    }

    /**
     * Each time the window gains focus with ads enabled and the key8FromJNI preference false, an
     * interstitial is shown; with pendingSave false and no ad ready this only requests another
     * one, through handleSaveClick.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            if (customApplication.adsEnabled && AppPrefs.sharedPreferences.getBoolean(
                    JNIManager.key8FromJNI(), false
                ).not()
            ) {
                showInterstitialAd()
            }
        }
        // These loads run on every focus change, whether focus was gained or lost.
        if (AppPrefs.sharedPreferences.getBoolean(
                JNIManager.key13FromJNI(), true
            ) && interstitialAd == null) {
            loadInterstitialAd()
        }
        if (!isBannerLoaded) {
            loadNativeAd()
        }
        // On every focus change the image view is reset to the history's current bitmap.
        findViewById<OriginalImageView>(R.id.iv_main_image_activity).setPreview(
            FaceAnalysis.get(
                this
            ).bitmap
        )
    }

    /**
     * Tries the main network's loaded ad first, then a ready MAX ad, and only when neither can
     * show does it fall back to handleSaveClick; when an ad is shown, pendingSave is left set.
     */
    fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.show(this)
        } else {
            // A new main-network request starts before the MAX check, so an ad may be ready next
            // time.
            loadInterstitialAd()
            val maxAd = maxInterstitialAd
            if (maxAd != null && maxAd.isReady) {
                maxInterstitialAd?.showAd()
                return
            }
            handleSaveClick()
        }
    }

    /**
     * prepareSave always runs first; the file is written only on Android 11 and later, or when
     * write permission is already granted.
     */
    fun saveImageToDevice() {
        prepareSave()
        try {
            // Before Android 11, saving runs only with write permission. Otherwise permission is
            // requested, and the result comes back through onRequestPermissionsResult. From
            // Android 11 on, that permission is never granted and the app's own pictures need none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The file work runs on the Default dispatcher in a scope not tied to the
                // activity.
                CoroutineScope(Dispatchers.Default).launch {

                    val appName = getString(R.string.app_name)
                    // The pattern gives one name per second; two saves within the same second use
                    // the same name, and FileOutputStream overwrites the first file.
                    val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                    val timeStamp: String = simpleDateFormat.format(Date())
                    // With external storage mounted, the file goes into a folder named after the
                    // app inside the public Pictures directory; otherwise it goes into the app's
                    // private files directory.
                    val path = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        val file = File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            ), appName
                        )
                        val dir = if (!file.exists() && !file.mkdirs()) {
                            ""
                        } else {
                            file.absolutePath
                        }
                        ("${dir}${File.separator}${timeStamp}.png")
                    } else {
                        ("${filesDir.path}${File.separator}${timeStamp}.png")
                    }
                    val f: File? = if (TextUtils.isEmpty(path)) null else File(path)
                    // The history bitmap is copied, so the watermark is drawn only on the saved
                    // copy and never on the picture being edited.
                    val bmp: Bitmap = FaceAnalysis.get(this@EditorActivity).bitmap.copy(
                        Bitmap.Config.ARGB_8888,
                        true
                    )


                    // The watermark is drawn only while the key8FromJNI preference is false.
                    if (!(AppPrefs.sharedPreferences.getBoolean(
                            JNIManager.key8FromJNI(), false
                    ))) {
                        // Draw the watermark in the bottom right corner
                        val can = Canvas(bmp)
                        var bit: Bitmap
                        // A BitmapDrawable's bitmap is used as it is; any other drawable is drawn
                        // onto a new bitmap of its intrinsic size.
                        if (getDrawable(R.drawable.ic_watermark_white) is BitmapDrawable) {
                            bit = ((getDrawable(R.drawable.ic_watermark_white)) as BitmapDrawable).bitmap
                        } else {
                            val shape = getDrawable(R.drawable.ic_watermark_white)
                            bit = Bitmap.createBitmap(
                                shape!!.intrinsicWidth,
                                shape.intrinsicHeight,
                                Bitmap.Config.ARGB_8888
                            )
                                .copy(
                                    Bitmap.Config.ARGB_8888,
                                    true
                                )
                            val c = Canvas(bit)
                            shape.setBounds(0, 0, c.width, c.height)
                            shape.draw(c)
                        }
                        // The ratio scales the watermark to the picture as it is scaled to the
                        // screen: a 3000 px wide picture on a 1080 px wide screen gives about
                        // 2.78, so if dpToPx(63) is 189 the mark comes out about 525 px wide.
                        val ratio: Float = bmp.width.toFloat() / Resources.getSystem().displayMetrics.widthPixels.toFloat()
                        val scaledBit: Bitmap = getHandledBitmap(bit,
                            (dpToPx(63, this@EditorActivity) * ratio).toInt(), (dpToPx(36, this@EditorActivity) * ratio).toInt()
                        )
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        // Alpha 180 of 255 leaves the watermark about 70% opaque.
                        paint.alpha = 180
                        // The mark sits flush with the bottom edge; the 30 dp right margin is not
                        // multiplied by ratio, so it stays the same in pixels whatever the
                        // picture's size.
                        can.drawBitmap(
                            scaledBit,
                            bmp.width - scaledBit.width - dpToPx(30, this@EditorActivity).toFloat(),
                            bmp.height - scaledBit.height.toFloat(),
                            paint
                        )
                    }

                    // imagePath becomes null on an IOException. The media scan below still runs,
                    // but SaveAndShareActivity opens only after a successful write; after a failed
                    // one the editor comes back and says so.
                    val imagePath = try {
                        BufferedOutputStream(FileOutputStream(f!!.absolutePath)).use { outputStream ->
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                            outputStream.flush()
                        }
                        f.absolutePath
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }

                    // The media scan lets gallery apps find the new file.
                    MediaScannerConnection.scanFile(
                        this@EditorActivity,
                        arrayOf(f.toString()),
                        null,
                        null
                    )
                    if (imagePath != null) {
                        CoroutineScope(Dispatchers.Main).launch {
                            val args = Bundle()
                            // SaveAndShareActivity receives the saved file's path under the same
                            // PHOTO key this activity reads.
                            args.putString("PHOTO", f!!.absolutePath)
                            val i = Intent(
                                this@EditorActivity,
                                SaveAndShareActivity::class.java
                            )
                            i.putExtras(args)
                            startActivity(i)
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            returnToEditor()
                            Toast.makeText(this@EditorActivity, R.string.common_dialog_title_sth_wrong, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                // Reached only below Android 11 without the permission; below Android 6 nothing is
                // requested, so no save happens on that path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1001
                        )
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the faces of the presenter's picture off the main thread, in the presenter's load job,
     * with its face-detection setup (made here when there is none). Back on the main thread the
     * faces are stored, the picture counts as analysed and onReset hands them to the open face
     * tool. The loading view shows meanwhile.
     */
    fun detectFaces() {
        // prepareSave runs on the main thread before the picture is read.
        prepareSave()
        val bitmap = editorPresenter.bitmap
        // The face-detection setup is built once and stored on the presenter, so later calls reuse
        // it.
        val faceAnalysis = editorPresenter.faceAnalysis
            ?: app.common.model.face.FaceAnalysis.Builder.with(this).build().also { editorPresenter.setFaceAnalysis(it) }
        // The job is stored on the presenter so onDestroy can cancel it; the main-thread step is
        // its child, so cancelling stops it as well.
        editorPresenter.loadJob = CoroutineScope(Dispatchers.Default).launch {
            val faces = faceAnalysis.findFaces(bitmap)
            launch(Dispatchers.Main) {
                editorPresenter.faces = faces
                // Clearing isImageChanged marks the stored faces as matching the current picture.
                editorPresenter.isImageChanged = false
                // Also when the face tool closed meanwhile
                returnToEditor()
                onReset()
            }
        }
    }

    /**
     * Lists the store's categories and items of [faceType] in the open face tool.
     */
    fun setFaceType(faceType: FaceType) {
        (getCurrentFragment() as? app.common.base.FaceEditFragment)?.showResources(faceType)
    }

    /**
     * Only fragment_container is checked; the pick-item screen lives in its own container, which
     * onBackPressed looks up by itself.
     */
    fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_container)
    }
}
