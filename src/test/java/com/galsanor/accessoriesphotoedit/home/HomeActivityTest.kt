/*
 * Tests for HomeActivity. Each start writes the premium flag and the ad-path flag into AppPrefs
 * and sets adReady on the application before the activity is built, so these values already hold
 * while it starts. Started activities are taken from the shadow one at a time, so each test drops
 * the ones it does not check. The tests cover the looping pager, the remote config result, the
 * beauty editor's way to the photo picker with and without an interstitial, the camera's
 * permission and capture flow, and both quit dialogs.
 */
package com.galsanor.accessoriesphotoedit.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.photo.editor.common.data.AppPrefs
import app.photo.editor.common.data.HomeFilter
import com.galsanor.accessoriesphotoedit.CustomApplication
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import com.galsanor.accessoriesphotoedit.select_photo.GalleryListImageActivity
import com.galsanor.accessoriesphotoedit.setting.SettingActivity
import com.galsanor.accessoriesphotoedit.shop.ShopActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * Uses the keys from key8FromJNI and key12FromJNI. commit writes synchronously so the activity
     * built next reads both values.
     */
    private fun start(premium: Boolean = false, adFlag: Boolean = false): HomeActivity {
        val app = RuntimeEnvironment.getApplication() as CustomApplication
        AppPrefs.sharedPreferences.edit().putBoolean(JNIManager.key8FromJNI(), premium)
            .putBoolean(JNIManager.key12FromJNI(), adFlag).commit()
        app.adReady = adFlag
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun HomeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // idle runs only the tasks that are due now and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun HomeActivity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun startShowsTheLoopingPagerAndTheShopThenAppliesRemoteConfig() {
        val activity = start(adFlag = false)
        val pager = activity.findViewById<ViewPager>(R.id.home_view_pager)
        assertEquals(3, pager.adapter!!.count)
        // The adapter reports 3 pages, and a move to index 3 ends on 0, so going past the last
        // page wraps to the first.
        pager.setCurrentItem(3, false)
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view2).visibility)
        // A non-premium start opens the shop straight away.
        assertEquals(ShopActivity::class.java.name, activity.next().component!!.className)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_pro).visibility)
        // After one second of looper time, the remote config result is stored as true under the
        // key12FromJNI key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false))
    }

    @Test
    fun premiumUserGetsNoShopAndThePremiumLogo() {
        val activity = start(premium = true)
        // A premium start launches no activity.
        assertNull(activity.next())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bt_pro).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_app_logo_premium).visibility)
    }

    @Test
    fun beautyEditorOpensThePhotoPickerWithOrWithoutTheInterstitial() {
        // No ad path; the ad path with no ad to show; the ad path with an AdMob ad that is closed.
        for ((adFlag, fill) in listOf(false to false, true to false, true to true)) {
            InterstitialAd.testFill = fill
            val activity = start(adFlag = adFlag)
            // Drops the shop that the non-premium start queues. Clearing the events means the
            // first logged event is this click's.
            activity.next()
            FirebaseAnalytics.loggedEvents.clear()
            activity.click(R.id.bt_beauty_editor)
            assertEquals(GalleryListImageActivity::class.java.name, activity.next().component!!.className)
            assertEquals(HomeFilter.Beauty, HomeActivity.selectedFilter)
            assertEquals("home_body", FirebaseAnalytics.loggedEvents.first().first)
            // Across the three cases, show_interstitial_ads is logged exactly when the ad path is
            // on, even with no ad filled.
            assertEquals(adFlag, FirebaseAnalytics.loggedEvents.any { it.first == "show_interstitial_ads" })
            // Every case ends with adReady false.
            assertFalse((activity.application as CustomApplication).adReady)
        }
        // The fill flag is static, so it is cleared for later tests.
        InterstitialAd.testFill = false
    }

    @Test
    fun cameraAsksForPermissionsThenOpensTheEditorWithThePicture() {
        val activity = start(premium = true)
        activity.click(R.id.bt_camera)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val denied = PackageManager.PERMISSION_DENIED
        // Denying both results shows the Permission denied toast.
        activity.onRequestPermissionsResult(activity.permissionRequestCode, arrayOf("a", "b"), intArrayOf(denied, denied))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        // The write permission is never granted now, and the camera needs only its own
        val granted = PackageManager.PERMISSION_GRANTED
        activity.onRequestPermissionsResult(activity.permissionRequestCode, arrayOf("a", "b"), intArrayOf(granted, denied))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, activity.next().action)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.click(R.id.bt_camera)
        val camera = activity.next()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // RESULT_OK with no data intent is enough for the editor to be started with the picture.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        val editor = activity.next()
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        // The new MediaStore row's file
        assertTrue(editor.getStringExtra("PHOTO")!!.endsWith(".jpg"))
    }

    @Test
    fun withoutACameraAppTheUserIsTold() {
        val activity = start(premium = true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // checkActivities makes the shadow resolve intents against installed apps. No app handles
        // image capture, so opening the camera fails and the toast reports it.
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.bt_camera)
        assertEquals("Fail to open your camera app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun proAndMenuOpenShopAndSettings() {
        val activity = start(premium = true)
        activity.click(R.id.bt_pro)
        assertEquals(ShopActivity::class.java.name, activity.next().component!!.className)
        activity.click(R.id.bt_menu)
        assertEquals(SettingActivity::class.java.name, activity.next().component!!.className)
    }

    @Test
    fun backTogglesTheQuitDialogWhoseButtonsHideOrFinish() {
        val activity = start(premium = true)
        val dialog = activity.findViewById<View>(R.id.dialog_quit_normal)
        activity.onBackPressed()
        assertEquals(View.VISIBLE, dialog.visibility)
        activity.click(R.id.bt_cancel_dialog_normal)
        assertFalse(dialog.visibility == View.VISIBLE)
        activity.onBackPressed()
        // Back shows the dialog again, and confirm finishes the activity.
        activity.click(R.id.bt_confirm_dialog_normal)
        assertTrue(activity.isFinishing)

        val other = start(premium = true)
        // The second dialog is made visible directly before its own cancel and confirm buttons are
        // tested.
        other.findViewById<View>(R.id.dialog_quit).visibility = View.VISIBLE
        other.click(R.id.bt_cancel_dialog)
        assertFalse(other.findViewById<View>(R.id.dialog_quit).visibility == View.VISIBLE)
        other.click(R.id.bt_confirm_dialog)
        assertTrue(other.isFinishing)
    }
}
