/*
 * An image sticker whose layout adds a crop handle to BaseObject's handles. Releasing that handle
 * shows a toast and asks imageListener, if one is set, to start cropping. The crop handle is shown
 * and hidden together with the other handles.
 */
package seldavel.memecreator.data.model.meme

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import seldavel.memecreator.R

import de.hdodenhof.circleimageview.CircleImageView

open class ImageObject(ct: Context) : BaseObject(ct) {
    lateinit var image: ImageView
    lateinit var ivCrop: CircleImageView
    var imageUri: Uri? = null
    var imageListener: ImageListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(ct: Context): View {
        val view = View.inflate(ct, R.layout.image_object_layout, null)
        image = view.findViewById(R.id.image)
        ivCrop = view.findViewById(R.id.iv_crop)

        // Returning true makes the handle take the whole gesture, so the object's own onTouchEvent
        // never drags it.
        ivCrop.setOnTouchListener { v, event ->
            handleCropFlipClick(v, event)
            true
        }
        return view
    }

    override fun onDispatchDown() {
    }

    fun setImage(bm: Bitmap) {
        image.setImageBitmap(bm)
    }

    override fun selected(hasSelected: Boolean) {
        super.selected(hasSelected)
        ivCrop.visibility = if (hasSelected) View.VISIBLE else View.INVISIBLE
    }

    open fun handleCropFlipClick(v: View, event: MotionEvent) {
        when {
            // It acts only on release; with no imageListener set, only the toast appears.
            event.action == MotionEvent.ACTION_UP -> {
                Toast.makeText(context, "Crop Image", Toast.LENGTH_LONG).show()
                imageListener?.startCrop()
            }
        }
    }

    interface ImageListener {
        fun startCrop()
        fun flip()
    }
}
