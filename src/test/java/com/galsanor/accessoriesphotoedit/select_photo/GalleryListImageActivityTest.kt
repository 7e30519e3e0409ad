/*
 * Robolectric tests of the photo picker. Before the screen opens, a media provider is registered
 * under MediaStore's authority; it answers every query with one row whose DATA column is
 * DEVICE_PHOTO. With the read-images permission granted, the grid must list that device photo
 * ahead of the three bundled samples; when the permission is refused, it lists only the samples.
 * Tapping a cell must start EditorActivity with the photo's path, or its asset name for a sample,
 * in the PHOTO extra.
 */
package com.galsanor.accessoriesphotoedit.select_photo

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryListImageActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val samples = listOf("sample/sample_1.png", "sample/sample_2.png", "sample/sample_3.png")

    /** The device's media store, holding one image at DEVICE_PHOTO. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(DEVICE_PHOTO)) }
        override fun getType(uri: Uri): String = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun open(): GalleryListImageActivity {
        // It must be registered before the activity is built, so the screen's media query during
        // setup finds this provider.
        Robolectric.buildContentProvider(MediaProvider::class.java).create(MediaStore.AUTHORITY)
        val activity = Robolectric.buildActivity(GalleryListImageActivity::class.java).setup().get()
        // This runs what the screen posted to the main looper during setup, so the adapter's list
        // is settled before a test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * This reads the adapter's photos list directly; the cast fails if the grid uses another
     * adapter.
     */
    private fun listed(activity: GalleryListImageActivity): List<String> =
        (activity.findViewById<RecyclerView>(R.id.rv_photos).adapter as GalleryImageAdapter).photos

    /** Taps the grid cell of photo and gives the screen it opened. */
    private fun pick(activity: GalleryListImageActivity, photo: String): Intent {
        val recyclerView = activity.findViewById<RecyclerView>(R.id.rv_photos)
        // indexOf gives -1 for a photo that is not listed, and findViewHolderForAdapterPosition
        // gives null for a cell that is not laid out; either way the !! throws.
        recyclerView.findViewHolderForAdapterPosition(listed(activity).indexOf(photo))!!.itemView.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun pickingASampleOpensTheEditorWithIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()

        val intent = pick(activity, "sample/sample_2.png")

        assertEquals(EditorActivity::class.java.name, intent.component!!.className)
        assertEquals("sample/sample_2.png", intent.getStringExtra("PHOTO"))
    }

    @Test
    fun pickingADevicePhotoOpensTheEditorWithItsPath() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        // The device photo comes first, then the samples in asset order.
        assertEquals(listOf(DEVICE_PHOTO) + samples, listed(activity))

        val intent = pick(activity, DEVICE_PHOTO)

        assertEquals(EditorActivity::class.java.name, intent.component!!.className)
        assertEquals(DEVICE_PHOTO, intent.getStringExtra("PHOTO"))
    }

    @Test
    fun refusedPermissionStillListsTheSamples() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())

        // Robolectric does not answer the request itself, so the test delivers the denial with the
        // recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(samples, listed(activity))
        // All three sample cells must be laid out as children, not just present in the list.
        assertEquals(samples.size, activity.findViewById<RecyclerView>(R.id.rv_photos).childCount)
        activity.findViewById<View>(R.id.bt_back).performClick()
        assertEquals(true, activity.isFinishing)
    }

    companion object {
        const val DEVICE_PHOTO = "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg"
    }
}
