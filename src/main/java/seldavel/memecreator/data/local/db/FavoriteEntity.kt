/*
 * Defines one row of the favorite table, keyed by id, holding the template's generator id, display
 * name, image address and box count.
 */
package seldavel.memecreator.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite")
class FavoriteEntity {
    @ColumnInfo(name = "generatorID")
    var generatorID = 0L

    @PrimaryKey
    @ColumnInfo(name = "id")
    var id = 1L

    @ColumnInfo(name = "displayName")
    var displayName = ""

    @ColumnInfo(name = "imageUrl")
    var imageUrl = ""

    @ColumnInfo(name = "box_count")
    var box_count = 2
}
