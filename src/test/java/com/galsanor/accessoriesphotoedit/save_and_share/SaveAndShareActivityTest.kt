/*
 * Robolectric tests of the save-and-share screen. Each test copies a bundled sample photo into the
 * app's files folder, opens the screen on that path, taps its buttons and checks the intent each
 * tap started. showsThePicture waits for the image to load, then checks two decoded pixels and
 * that imageUri is a content URI of the app's FileProvider. The other tests check the shop, home
 * and chooser intents, the per-app share intents and the toast shown for an app that is not
 * installed. Native graphics mode makes getPixel return the real decoded colours.
 */
package com.galsanor.accessoriesphotoedit.save_and_share

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.home.HomeActivity
import com.galsanor.accessoriesphotoedit.shop.ShopActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveAndShareActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps the roots it has read in a static map, but each test has its own data folder
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as HashMap<*, *>).clear()
    }

    /** Opens the screen on a saved copy of a sample photo. */
    private fun open(): SaveAndShareActivity {
        // The copy lives under the app's own data folder, which is what lets the screen turn the
        // path into a FileProvider content URI, as showsThePicture checks.
        val saved = File(app.filesDir, "saved.png")
        app.assets.open("sample/sample_1.png").use { input -> saved.outputStream().use { input.copyTo(it) } }
        val intent = Intent(app, SaveAndShareActivity::class.java).putExtra("PHOTO", saved.absolutePath)
        // setup() runs create, start, resume and visible, so the buttons are laid out and
        // clickable when this returns.
        return Robolectric.buildActivity(SaveAndShareActivity::class.java, intent).setup().get()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the intent from its own
     * tap. It gives null when the tap started nothing.
     */
    private fun click(activity: SaveAndShareActivity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun showsThePicture() {
        val activity = open()
        val imageView = activity.findViewById<ImageView>(R.id.iv_photo)
        // Glide decodes off the main thread and delivers on it
        repeat(100) {
            if (imageView.drawable == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }

        val bitmap = (imageView.drawable as BitmapDrawable).bitmap
        // The sample's face (skin tone) sits in the upper middle, its background is grey
        assertEquals(Color.rgb(0xE0, 0xAC, 0x69), bitmap.getPixel(bitmap.width / 2, bitmap.height * 280 / 640))
        assertEquals(Color.rgb(0x80, 0x80, 0x80), bitmap.getPixel(5, 5))
        assertTrue(activity.imageUri.startsWith("content://com.galsanor.accessoriesphotoedit.fileprovider/"))
    }

    @Test
    fun goProHomeShareAndBack() {
        val activity = open()

        assertEquals(ShopActivity::class.java.name, click(activity, R.id.bt_go_pro)!!.component!!.className)
        assertEquals("go_pro_from_saved_screen", FirebaseAnalytics.loggedEvents.last().first)

        val home = click(activity, R.id.bt_home)!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The flags must equal exactly these two, so any extra flag set by the screen fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)

        val chooser = click(activity, R.id.bt_share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT; its stream must be the same URI
        // as imageUri.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Uri.parse(activity.imageUri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        click(activity, R.id.bt_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharesToEachInstalledApp() {
        val activity = open()
        // With this on, Robolectric throws ActivityNotFoundException from startActivity when no
        // activity resolves the intent, instead of recording it.
        shadowOf(app).checkActivities(true)
        val apps = mapOf(
            R.id.bt_facebook to "com.facebook.katana",
            R.id.bt_instagram to "com.instagram.android",
            R.id.bt_line to "jp.naver.line.android",
            R.id.bt_gmail to "com.google.android.gm",
            R.id.bt_twitter to "com.twitter.android"
        )
        for ((id, packageName) in apps) {
            val component = ComponentName(packageName, "$packageName.ShareActivity")
            // Each target package gets an activity that accepts image sends in the default
            // category, so a send limited to that package resolves. The registrations add up over
            // the loop.
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            val filter = IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) }
            shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)

            val send = click(activity, id)!!

            // The screen must aim the send at that one app by package rather than through a
            // chooser.
            assertEquals(packageName, send.`package`)
            assertEquals(Uri.parse(activity.imageUri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        }
    }

    @Test
    fun sharingToAnAppThatIsNotInstalledSaysSo() {
        val activity = open()
        shadowOf(app).checkActivities(true)

        // Twitter's package is never registered in this test, so the send cannot resolve. Nothing
        // is recorded, and the screen must show the toast instead.
        assertNull(click(activity, R.id.bt_twitter))
        assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast())
    }
}
