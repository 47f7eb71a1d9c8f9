/*
 * Returns a colour resource id, not a resolved colour; an index outside 0..6 throws
 * ArrayIndexOutOfBoundsException.
 */
package seldavel.memecreator.utils

import seldavel.memecreator.R

object ColorUtils {
    private val cells = intArrayOf(
        R.color.cell_0, R.color.cell_1, R.color.cell_2, R.color.cell_3,
        R.color.cell_4, R.color.cell_5, R.color.cell_6
    )

    /**
     * One of seven cell backgrounds for index 0..6.
     */
    fun getDrawableColor(index: Int): Int {
        return cells[index]
    }
}
