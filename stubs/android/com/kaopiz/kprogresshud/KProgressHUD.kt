// Replacement for KProgressHUD, which no registry here serves: a small progress dialog that shows
// its label and the percentage reached.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {
    enum class Style { PIE_DETERMINATE }

    private val dialog = Dialog(context)
    private val text = TextView(context)
    private var label = ""
    private var maxProgress = 100
    private var progress = 0

    init {
        text.gravity = Gravity.CENTER
        text.setTextColor(Color.WHITE)
        dialog.setContentView(text)
        dialog.setCancelable(false)
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    /**
     * The style is ignored; progress appears as the label text with a percentage, not as the pie
     * that KProgressHUD draws for PIE_DETERMINATE.
     */
    fun setStyle(style: Style) = this

    fun setLabel(label: String): KProgressHUD {
        this.label = label
        showText()
        return this
    }

    fun setSize(width: Int, height: Int): KProgressHUD {
        text.minWidth = width
        text.minHeight = height
        return this
    }

    fun setBackgroundColor(color: Int): KProgressHUD {
        dialog.window?.setBackgroundDrawable(ColorDrawable(color))
        return this
    }

    fun setDimAmount(amount: Float): KProgressHUD {
        dialog.window?.setDimAmount(amount)
        return this
    }

    fun setMaxProgress(max: Int): KProgressHUD {
        maxProgress = max
        return this
    }

    fun setProgress(value: Int) {
        progress = value
        showText()
    }

    fun show(): KProgressHUD {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private fun showText() {
        text.text = "$label\n${progress * 100 / maxProgress}%"
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = KProgressHUD(context)
    }
}
