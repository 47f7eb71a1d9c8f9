package seldavel.memecreator.utils

import kotlin.random.Random

object Utils {
    /**
     * A one-letter query, so the first search lists the names that hold it.
     */
    fun getRandomString(): String {
        return ('a' + Random.nextInt(26)).toString()
    }
}
