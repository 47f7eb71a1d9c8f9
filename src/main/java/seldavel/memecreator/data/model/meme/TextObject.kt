/*
 * A text sticker that shows an outlined text view set in bold Roboto. It forwards its current text
 * to objectListener on each touch-down, and sets its outline and shadow according to the chosen
 * text colour.
 */
package seldavel.memecreator.data.model.meme

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import seldavel.memecreator.R
import seldavel.memecreator.ui.base.view.OutlineTextView

class TextObject(ct: Context) : BaseObject(ct) {

    /**
     * The initializer writes the backing field directly and skips the setter, so the text keeps
     * its layout size until textSize is assigned.
     */
    var textSize = 25
        set(size) {
            field = size
            // Scales linearly against 25. Example: if the dimension resolves to 40px, a size of 25
            // gives 40px and a size of 50 gives 80px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                size * getResources().getDimension(R.dimen.text_size) / 25)
        }

    private lateinit var textView: OutlineTextView

    fun getText(): String {
        return textView.text.toString()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(ct: Context): View {
        val view = View.inflate(ct, R.layout.text_object_layout, null)
        textView = view.findViewById(R.id.text)
        val typeface = ResourcesCompat.getFont(ct, R.font.roboto_bold)
        textView.setTypeface(typeface)
        return view
    }

    override fun onDispatchDown() {
        objectListener.updateTextToCaption(textView.text.toString())
    }

    fun setAllCap(allCap: Boolean) {
        textView.setAllCaps(allCap)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        // The four listed colours get a white outline with no shadow (radius 0); every other
        // colour gets a grey outline and a grey shadow of radius 2.
        if (color == resources.getColor(R.color.color_grey)
            || color == resources.getColor(R.color.color_red)
            || color == resources.getColor(R.color.color_ping)
            || color == resources.getColor(R.color.color_blue)
        ) {
            textView.setOutlineColor(resources.getColor(R.color.color_white))
            textView.setShadowLayer(0F, 0F, 0F, resources.getColor(R.color.color_white))
        } else {
            textView.setOutlineColor(resources.getColor(R.color.color_grey))
            textView.setShadowLayer(2F, 0F, 0F, resources.getColor(R.color.color_grey))
        }
        textView.setTextColor(color)
    }

    fun setTypeface(type: Typeface) {
        textView.setTypeface(type)
    }
}
