/*
 * Holds one scroll code from the constructor; the companion object defines four codes, numbered 1
 * to 4.
 */
package seldavel.memecreator.data.model.event

class OnScrollEvent(ev: Int) {
    var event = SCROLL_UP

    /**
     * The constructor value always replaces the SCROLL_UP default, so that default is never seen
     * from outside.
     */
    init {
        event = ev
    }

    companion object {

        const val SCROLL_UP = 0x01
        const val SCROLL_DOWN = 0x02
        const val SCROLL_TOP = 0x03
        const val SCROLL_BOTTOM = 0x04
    }
}
