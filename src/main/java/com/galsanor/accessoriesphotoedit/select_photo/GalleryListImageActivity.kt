package com.galsanor.accessoriesphotoedit.select_photo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.editor.EditorActivity

/**
 * The photo picker: the device's photos (newest first, once the read permission is given) and then
 * the bundled samples, in a grid. Tapping one opens the editor with it in the extra "PHOTO".
 */
class GalleryListImageActivity : BaseActivity() {

    private val permissionRequestCode = 1002
    private val readPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
    private val adapter = GalleryImageAdapter { openEditor(it) }

    override fun getLayoutId(): Int = R.layout.activity_gallery_list_image

    override fun bindViews() {
        findViewById<View>(R.id.bt_back).setOnSafeClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_photos)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }

    override fun loadPhoto() {
        if (ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED) {
            showPhotos(true)
        } else {
            // The samples show while the person answers the permission request.
            showPhotos(false)
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), permissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            showPhotos(true)
        }
    }

    /**
     * Lists the device's photos (when withDevice) followed by the samples.
     */
    private fun showPhotos(withDevice: Boolean) {
        val photos = if (withDevice) queryDevicePhotos() else mutableListOf()
        assets.list("sample")?.sorted()?.forEach { photos.add("sample/$it") }
        adapter.setPhotos(photos)
    }

    /**
     * The file paths of the device's images, newest first; none when the query gives no cursor.
     */
    private fun queryDevicePhotos(): MutableList<String> {
        val paths = mutableListOf<String>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA),
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (cursor.moveToNext()) {
                cursor.getString(column)?.let { paths.add(it) }
            }
        }
        return paths
    }

    private fun openEditor(photo: String) {
        val intent = Intent(this, EditorActivity::class.java)
        intent.putExtra("PHOTO", photo)
        startActivity(intent)
    }
}

/**
 * The picker's grid: one thumbnail per photo, a file path or "sample/<name>" for a bundled one.
 */
class GalleryImageAdapter(private val onPick: (String) -> Unit) :
    RecyclerView.Adapter<GalleryImageAdapter.PhotoHolder>() {

    val photos = mutableListOf<String>()

    class PhotoHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    fun setPhotos(list: List<String>) {
        photos.clear()
        photos.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder =
        PhotoHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gallery_image, parent, false) as ImageView
        )

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val photo = photos[position]
        // Samples are read from the app's assets
        val model = if (photo.startsWith("sample/")) "file:///android_asset/$photo" else photo
        Glide.with(holder.imageView).load(model).centerCrop().into(holder.imageView)
        holder.imageView.setOnSafeClickListener { onPick(photo) }
    }

    override fun getItemCount(): Int = photos.size
}
