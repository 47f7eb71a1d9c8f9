/*
 * Shows a bottom sheet of share targets and forwards each tapped row to a ShareListener callback.
 * The host must call setShareListener before the user taps. The listener is cleared when the sheet
 * is dismissed.
 */
package seldavel.memecreator.ui.creator.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import seldavel.memecreator.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShareDialog : BottomSheetDialogFragment() {

    /**
     * Padding values in pixels, applied once in onCreateView.
     */
    private var marginLeftRight = 50
    private var marginBottom = 500

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Nullable so taps do nothing, through the safe calls below, when no listener is set or after
     * dismissal.
     */
    private var share: ShareListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.dialog_share, container, false)

        // Pads the root view by 50 px on the left and right, 0 px on top and 500 px at the bottom.
        v.setPadding(marginLeftRight, 0, marginLeftRight, marginBottom)

        // Each row ID maps to exactly one listener method, with no other work done here.
        v.findViewById<LinearLayout>(R.id.share_fb).setOnClickListener {
            share?.onFacebookShare()
        }

        v.findViewById<LinearLayout>(R.id.share_messenger).setOnClickListener {
            share?.onMessengerShare()
        }

        v.findViewById<LinearLayout>(R.id.share_twitter).setOnClickListener {
            share?.onTwitterShare()
        }

        v.findViewById<LinearLayout>(R.id.share_whatsapp).setOnClickListener {
            share?.onWhatsappShare()
        }

        v.findViewById<LinearLayout>(R.id.share_viber).setOnClickListener {
            share?.onViberShare()
        }

        v.findViewById<LinearLayout>(R.id.share_reddit).setOnClickListener {
            share?.onRedditShare()
        }

        v.findViewById<LinearLayout>(R.id.share_get_link).setOnClickListener {
            share?.onGetLinkShare()
        }

        v.findViewById<LinearLayout>(R.id.normal_share).setOnClickListener {
            share?.onNormalShare()
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Dropping the listener on dismiss releases the host; showing the sheet again needs a new
        // setShareListener call.
        share = null
    }

    /**
     * Replaces any earlier listener.
     */
    fun setShareListener(sh: ShareListener) {
        share = sh
    }

    interface ShareListener {
        fun onFacebookShare()
        fun onMessengerShare()
        fun onTwitterShare()
        fun onWhatsappShare()
        fun onViberShare()
        fun onRedditShare()
        fun onGetLinkShare()
        fun onNormalShare()
    }
}
