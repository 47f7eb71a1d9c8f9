/*
 * Receives the dialog's font, color, size and case choices; applyAll carries the checkbox state.
 */
package seldavel.memecreator.ui.creator.view

import android.graphics.Typeface

interface TextFontInterface {
    fun changeFont(typeface: Typeface?, index: Int)
    fun changeColor(color: Int, applyAll: Boolean)
    fun updateSize(size: Int, applyAll: Boolean)
    fun setAllCap(applyAll: Boolean)
    fun offAllCap(applyAll: Boolean)
}
