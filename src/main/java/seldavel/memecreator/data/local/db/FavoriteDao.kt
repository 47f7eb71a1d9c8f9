/*
 * Declares the Room queries on the favorite table; the reads return RxJava Maybe values, while the
 * writes block the calling thread.
 */
package seldavel.memecreator.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Maybe

@Dao
interface FavoriteDao {
    /**
     * Replaces any row with the same id, so saving a favorite twice keeps a single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavorite(favor: FavoriteEntity)

    @RawQuery()
    fun deleteFavorite(deleteQuery: SupportSQLiteQuery): Boolean

    @Delete
    fun deleteFavorite(entity: FavoriteEntity)

    @get:Query("SELECT * FROM favorite")
    val listFavorite: Maybe<List<FavoriteEntity>>

    /**
     * Emits the row that has this id, or completes empty, and an empty result means the item is
     * not a favorite.
     */
    @Query("SELECT * FROM favorite WHERE id = :id LIMIT 1")
    fun isFavorite(id: Long): Maybe<FavoriteEntity>
}
