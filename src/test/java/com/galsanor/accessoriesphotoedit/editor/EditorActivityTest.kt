/*
 * Drives EditorActivity through loading, history navigation, compare, saving, the quit dialog and
 * ads. Premium state is written to AppPrefs before an editor starts. Ad fill is switched with
 * static testFill flags on the ad classes. A save is seen through the started SaveAndShareActivity
 * intent, whose PHOTO extra names the written file. That file is decoded and compared pixel by
 * pixel with the history's picture to find the watermark.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.photo.editor.common.data.AppPrefs
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.galsanor.accessoriesphotoedit.CustomApplication
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.history
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idle
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idleUntil
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.startEditor
import com.galsanor.accessoriesphotoedit.editor.filter.FilterFragment
import com.galsanor.accessoriesphotoedit.home.HomeActivity
import com.galsanor.accessoriesphotoedit.save_and_share.SaveAndShareActivity
import com.galsanor.accessoriesphotoedit.select_photo.GalleryListImageActivity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorActivityTest {

    /**
     * The testFill flags are static, so if left on they would carry into later tests.
     */
    @After
    fun reset() {
        InterstitialAd.testFill = false
        MaxInterstitialAd.testFill = false
        AdLoader.testFill = false
        MaxAdView.testFill = false
    }

    /**
     * Stores the premium flag under the key from key8FromJNI. commit writes synchronously, so the
     * editor started next reads the new value.
     */
    private fun setPremium(premium: Boolean) =
        AppPrefs.sharedPreferences.edit().putBoolean(JNIManager.key8FromJNI(), premium).commit()

    /**
     * Runs the main looper for 600 ms so work posted by the click has finished before any check.
     */
    private fun EditorActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun EditorActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Waits for the saved picture's screen and gives the saved file. */
    private fun EditorActivity.savedPicture(): Bitmap {
        // Saving happens after the click returns, so the looper is driven until an activity is
        // queued before it is taken.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        val next = shadowOf(this).nextStartedActivity
        assertEquals(SaveAndShareActivity::class.java.name, next.component!!.className)
        // The PHOTO extra is a file path. decodeFile returns null if no readable image is there.
        return BitmapFactory.decodeFile(next.getStringExtra("PHOTO"))
    }

    @Test
    fun loadStartsTheHistoryWithThePhoto() {
        val activity = startEditor()
        // Only the loaded photo is in the history, so undo starts out disabled.
        assertEquals(1, history().undoStack.size)
        assertFalse(activity.findViewById<View>(R.id.undo_btn).isEnabled)
        val view = activity.findViewById<View>(R.id.iv_main_image_activity)
        val fitted = activity.editorPresenter.bitmap
        // The fitted bitmap keeps the photo's aspect ratio, so at least one side equals the view's
        // side exactly.
        assertTrue(fitted.width == view.width || fitted.height == view.height)
        assertTrue(activity.editorPresenter.sessionItems.isNotEmpty())
    }

    @Test
    fun withoutAReadablePhotoTheDialogGoesBack() {
        // Two failing inputs: no PHOTO extra at all, and a path to a file that does not exist.
        for (intent in listOf(Intent(), Intent().putExtra("PHOTO", "/no/such/photo.jpg"))) {
            // Clears the shared history so this editor starts with no picture.
            FaceAnalysis.instance = null
            val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
            val activity = editor.get()
            idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // With no picture in the history yet, focus changes leave the preview empty
            editor.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true)
            // Pressing the dialog's positive button is what finishes the activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(activity.isFinishing)
            // Resetting means the next round's wait sees only its own new dialog.
            ShadowAlertDialog.reset()
        }
    }

    @Test
    fun undoAndRedoMoveThroughTheHistory() {
        val activity = startEditor()
        val a = history().bitmap
        val b = a.copy(Bitmap.Config.ARGB_8888, true)
        val c = a.copy(Bitmap.Config.ARGB_8888, true)
        // Loading b and then c stacks three entries, with a at the bottom and c current.
        history().load(b, false)
        history().load(c, false)
        activity.click(R.id.undo_btn)
        assertEquals(b, history().bitmap)
        assertTrue(activity.findViewById<View>(R.id.undo_btn).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.redo_btn).isEnabled)
        activity.click(R.id.undo_btn)
        assertEquals(a, history().bitmap)
        // Back at the first entry, undo is disabled. Two redos then reach c and disable redo.
        assertFalse(activity.findViewById<View>(R.id.undo_btn).isEnabled)
        activity.click(R.id.redo_btn)
        activity.click(R.id.redo_btn)
        assertEquals(c, history().bitmap)
        assertFalse(activity.findViewById<View>(R.id.redo_btn).isEnabled)
    }

    @Test
    fun holdingCompareShowsTheUnchangedPhoto() {
        val activity = startEditor()
        val compare = activity.findViewById<View>(R.id.compare)
        val now = SystemClock.uptimeMillis()
        // While the compare button is held the edited image view is hidden. Lifting the finger
        // shows it again.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.iv_main_image_activity))
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(View.VISIBLE, activity.visibility(R.id.iv_main_image_activity))
    }

    @Test
    fun saveWritesThePictureWithTheWatermarkUnlessPremium() {
        setPremium(false)
        // Before Android 11 the write permission is asked for, and its grant saves
        val asking = startEditor()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static. Setting it to Q takes the path for versions below Android 11 for this
        // one click only. The finally block restores the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try { asking.findViewById<View>(R.id.iv_save).performClick() } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(asking).lastRequestedPermission.requestedPermissions[0])
        // Takes any activity already queued, so savedPicture sees the one started after the grant.
        shadowOf(asking).nextStartedActivity
        shadowOf(asking.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 1001 is passed back as the request code, with a result of 0, which is
        // PackageManager.PERMISSION_GRANTED.
        asking.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        asking.savedPicture()
        // Now it is never granted, and the picture is saved without it
        shadowOf(asking.application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = startEditor()
        activity.click(R.id.iv_save)
        // With the real SDK level, saving makes no permission request at all.
        assertNull(shadowOf(activity).lastRequestedPermission)
        val marked = activity.savedPicture()
        val photo = history().bitmap
        // The middle of the watermark, 30 dp in from the right and at the bottom edge
        val x = photo.width - 30 - 47
        val y = photo.height - 27
        assertNotEquals(photo.getPixel(x, y), marked.getPixel(x, y))
        // In the saved file the watermark makes this pixel redder than the photo's pixel.
        assertTrue(Color.red(marked.getPixel(x, y)) > Color.red(photo.getPixel(x, y)))

        setPremium(true)
        val premium = startEditor()
        premium.click(R.id.iv_save)
        // A premium save leaves the pixel exactly as it is in the history.
        assertEquals(history().bitmap.getPixel(x, y), premium.savedPicture().getPixel(x, y))
    }

    @Test
    fun aTouchOnAButtonsWordRunsTheButton() {
        val activity = startEditor()
        // Each word lies over its button's shape, as a finger touches it through the window
        fun touchWordOf(id: Int) {
            val word = (activity.findViewById<View>(id).parent as ViewGroup).getChildAt(1) as TextView
            assertEquals(activity.findViewById<View>(id).contentDescription, word.text)
            val at = IntArray(2).also { word.getLocationInWindow(it) }
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val event = MotionEvent.obtain(now, now, action, at[0] + word.width / 2f, at[1] + word.height / 2f, 0)
                activity.window.decorView.dispatchTouchEvent(event)
            }
            idle()
        }
        activity.click(R.id.iv_filter)
        // The close word ends the filter tool. The back word then opens the quit dialog.
        touchWordOf(R.id.iv_close)
        assertNull(activity.getCurrentFragment())
        touchWordOf(R.id.iv_back)
        assertEquals(View.VISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))
    }

    @Test
    fun quitDialogAndBackOrder() {
        val activity = startEditor()
        activity.click(R.id.iv_back)
        assertEquals(View.VISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))
        activity.click(R.id.bt_cancel_dialog_main_edit_normal)
        assertEquals(View.INVISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))
        // Back toggles the quit dialog: one press shows it and the next press hides it.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))
        activity.onBackPressed()
        assertEquals(View.INVISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))

        // With a tool open, back closes the tool first.
        activity.click(R.id.iv_filter)
        assertTrue(activity.getCurrentFragment() is FilterFragment)
        activity.onBackPressed()
        idle()
        assertNull(activity.getCurrentFragment())
        assertEquals(View.INVISIBLE, activity.visibility(R.id.dialog_quit_main_edit_normal))

        // Confirming sets exitConfirmed and finishes the editor.
        activity.click(R.id.bt_confirm_dialog_main_edit_normal)
        assertTrue(activity.editorPresenter.exitConfirmed)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adsHideForPremiumAndFallBackFromNativeToTheMaxBanner() {
        setPremium(true)
        val premium = startEditor()
        // Premium hides both the banner and the native ad view.
        assertEquals(View.GONE, premium.visibility(R.id.ads_banner_view))
        assertEquals(View.GONE, premium.visibility(R.id.native_ads_dialog_main_edit))

        setPremium(false)
        // With nothing filled, the native container is gone, the MAX banner stays invisible and
        // isBannerLoaded is false.
        val unfilled = startEditor()
        assertEquals(View.GONE, unfilled.visibility(R.id.ad_view_editor_activity_container))
        assertEquals(View.INVISIBLE, unfilled.visibility(R.id.banner_ad_view_max))
        assertFalse(unfilled.isBannerLoaded)

        // A filled MAX banner shows. When the native loader fills as well, the native container
        // shows and the MAX banner is gone, so native takes precedence.
        MaxAdView.testFill = true
        val banner = startEditor()
        assertEquals(View.VISIBLE, banner.visibility(R.id.banner_ad_view_max))
        assertTrue(banner.isBannerLoaded)

        AdLoader.testFill = true
        val native = startEditor()
        assertEquals(View.VISIBLE, native.visibility(R.id.ad_view_editor_activity_container))
        assertEquals(View.GONE, native.visibility(R.id.banner_ad_view_max))
    }

    @Test
    fun aClosedInterstitialLetsThePendingSaveRun() {
        setPremium(false)
        // One round uses an AdMob interstitial and the other a MAX interstitial.
        for (max in listOf(false, true)) {
            InterstitialAd.testFill = !max
            MaxInterstitialAd.testFill = max
            val activity = startEditor()
            shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            activity.findViewById<View>(R.id.iv_save).performClick()
            // The ad is on show: nothing is saved until it closes
            assertTrue(activity.pendingSave)
            assertNull(shadowOf(activity).peekNextStartedActivity())
            // Driving the looper lets the pending save run and start the save screen. No second
            // activity follows, so the save ran only once.
            activity.savedPicture()
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun withNoAdReadyOneSaveTapSavesOnceThenHomeTakesItsAdPath() {
        setPremium(false)
        val activity = startEditor()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onWindowFocusChanged(true)
        activity.click(R.id.iv_save)
        activity.savedPicture()
        // Back from save-and-share: the editor's focus returns, and nothing more is saved
        activity.onWindowFocusChanged(false)
        activity.onWindowFocusChanged(true)
        idle()
        // Regaining focus after the save starts nothing more.
        assertNull(shadowOf(activity).nextStartedActivity)
        val app = activity.application as CustomApplication
        // The editor's save leaves adReady true on the application, so the home screen takes its
        // interstitial path next.
        assertTrue(app.adReady)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Discards the shop screen that a non-premium home start opens, so the picker's intent
        // comes next.
        shadowOf(home).nextStartedActivity
        // The remote config defaults turn the home's ad path on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        home.findViewById<View>(R.id.bt_beauty_editor).performClick()
        idle()
        assertEquals(GalleryListImageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Only the interstitial path clears the flag
        assertFalse(app.adReady)
    }
}
