package seldavel.memecreator.ui.creator

import android.graphics.Bitmap
import android.widget.RelativeLayout

import seldavel.memecreator.R
import seldavel.memecreator.data.model.meme.RageObject

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Callback target for a loaded rage bitmap on the object created by the caller.
 */
class AddRageTarget(val rage: RageObject, val activity: MemeCreatorActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>) {
        rage.setImage(resource)
        // Registering assigns the object's ID before it joins the layout, so selection and
        // deletion by ID can find it.
        activity.viewModel.addView(rage)
        activity.findViewById<RelativeLayout>(R.id.main_view).addView(rage)
    }
}
