/*
 * An image sticker whose extra handle mirrors the image instead of cropping it.
 */
package seldavel.memecreator.data.model.meme

import android.content.Context
import android.view.MotionEvent
import android.view.View

import seldavel.memecreator.R

class RageObject(ct: Context) : ImageObject(ct) {
    override fun handleCropFlipClick(v: View, event: MotionEvent) {
        when {
            event.action == MotionEvent.ACTION_UP -> {
                // Negating scaleX mirrors the image horizontally, and a second release restores
                // it.
                image.scaleX = image.scaleX * -1f
            }
        }
    }

    override fun selected(hasSelected: Boolean) {
        super.selected(hasSelected)
        // The flip icon replaces the crop icon on every selection change, both select and
        // deselect.
        ivCrop.setImageDrawable(resources.getDrawable(R.drawable.ic_flip_square))
    }
}
