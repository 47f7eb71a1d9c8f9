// Replacement for the image cropper, which no registry here serves: CropImage.activity(uri)
// .start(activity) opens CropImageActivity for request code 203; it shows the image, and its Crop
// button writes the centre square of the image to a new file and returns that file's uri.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    private const val EXTRA_SOURCE = "crop_source"
    private const val EXTRA_RESULT = "crop_result"

    class ActivityBuilder(private val source: Uri?) {
        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java).putExtra(EXTRA_SOURCE, source)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri)

    @JvmStatic
    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /**
     * Throws when the intent or its result uri is missing, where the library returns null for a
     * null intent.
     */
    @JvmStatic
    fun getActivityResult(data: Intent) = ActivityResult(data.getParcelableExtra<Uri>(EXTRA_RESULT)!!)

    internal fun source(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_SOURCE)

    internal fun result(uri: Uri) = Intent().putExtra(EXTRA_RESULT, uri)
}

class CropImageActivity : Activity() {
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = CropImage.source(intent)
        bitmap = source?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        if (bitmap == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val image = ImageView(this)
        image.setImageBitmap(bitmap)
        val crop = Button(this)
        crop.text = "Crop"
        crop.setOnClickListener { crop() }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(crop)
        layout.addView(image)
        setContentView(layout)
    }

    private fun crop() {
        val source = bitmap!!
        val side = minOf(source.width, source.height)
        // The user cannot move the crop area, unlike in the library: a 400x300 bitmap gives side
        // 300 from x 50, y 0.
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        setResult(RESULT_OK, CropImage.result(Uri.fromFile(file)))
        finish()
    }
}
