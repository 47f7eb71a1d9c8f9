/*
 * Keeps one lazily built Room database for the favorite table in a companion field and exposes its
 * FavoriteDao through it.
 */
package seldavel.memecreator.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FavoriteEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract val favoriteDao: FavoriteDao

    companion object {
        private var INSTANCE: AppDatabase? = null
        private const val DB_NAME = "meme_creator_db"

        /**
         * Builds the database on the first call using the application context, so no activity is
         * held, and drops and recreates tables when no migration exists for a version change;
         * later calls return the stored instance.
         */
        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class.java) {
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        DB_NAME
                    ).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE
        }
    }

    /**
     * Clears the shared instance, so the next getInstance call builds a new one.
     */
    fun destroyDB(){
        INSTANCE = null
    }
}
