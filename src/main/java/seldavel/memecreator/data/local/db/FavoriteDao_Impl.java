/*
 * Reads and writes FavoriteEntity rows in the favorite table through a RoomDatabase. Two adapters
 * built in the constructor hold the insert and delete statements and bind an entity's fields to
 * them; insertFavorite and deleteFavorite run them inside a transaction. isFavorite and
 * getListFavorite prepare a pooled query up front but return a Maybe that opens a cursor and maps
 * rows to entities only when subscribed. The overload of deleteFavorite that takes a query runs
 * whatever query it is given and reads its first column as a boolean.
 */
package seldavel.memecreator.data.local.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class FavoriteDao_Impl implements FavoriteDao {
    private final RoomDatabase __db;
    /**
     * Deletes by primary key only; the other fields of the entity passed in are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<FavoriteEntity> __deletionAdapterOfFavoriteEntity;
    /**
     * Writes every column with INSERT OR REPLACE, so inserting an entity whose id already exists
     * overwrites that row; e.g. inserting id 7 twice leaves one row holding the second call's
     * values.
     */
    private final EntityInsertionAdapter<FavoriteEntity> __insertionAdapterOfFavoriteEntity;

    public static List<Class<?>> getRequiredConverters() {
        // No custom type converters are needed because every field maps to a plain SQLite integer
        // or text column.
        return Collections.emptyList();
    }

    public FavoriteDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfFavoriteEntity = new EntityInsertionAdapter<FavoriteEntity>(roomDatabase) {

            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                return "INSERT OR REPLACE INTO `favorite` (`id`,`generatorID`,`displayName`,`imageUrl`,`box_count`) VALUES (?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FavoriteEntity favoriteEntity) {
                // Placeholders are 1-based and follow the column order in the statement above: id,
                // generatorID, displayName, imageUrl, box_count.
                supportSQLiteStatement.bindLong(1, favoriteEntity.getId());
                supportSQLiteStatement.bindLong(2, favoriteEntity.getGeneratorID());
                // Null strings are bound as SQL NULL rather than passed to bindString.
                if (favoriteEntity.getDisplayName() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, favoriteEntity.getDisplayName());
                }
                if (favoriteEntity.getImageUrl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, favoriteEntity.getImageUrl());
                }
                supportSQLiteStatement.bindLong(5, favoriteEntity.getBox_count());
            }
        };
        this.__deletionAdapterOfFavoriteEntity = new EntityDeletionOrUpdateAdapter<FavoriteEntity>(roomDatabase) {

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                return "DELETE FROM `favorite` WHERE `id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FavoriteEntity favoriteEntity) {
                // The statement has only the id placeholder, so only the id is bound.
                supportSQLiteStatement.bindLong(1, favoriteEntity.getId());
            }
        };
    }

    @Override // seldavel.memecreator.data.local.db.FavoriteDao
    public void insertFavorite(FavoriteEntity favoriteEntity) {
        // Blocking call: it asserts it is not inside a suspending transaction, then wraps the
        // insert in a transaction that endTransaction commits only after setTransactionSuccessful;
        // an exception from insert rolls it back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfFavoriteEntity.insert(favoriteEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // seldavel.memecreator.data.local.db.FavoriteDao
    public void deleteFavorite(FavoriteEntity favoriteEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle runs the delete for this entity's id; deleting an id with no row changes
            // nothing and does not fail.
            this.__deletionAdapterOfFavoriteEntity.handle(favoriteEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // seldavel.memecreator.data.local.db.FavoriteDao
    public Maybe<FavoriteEntity> isFavorite(long id) {
        // Acquired from Room's shared query pool with one argument slot; the id is bound now, so
        // the query is fixed when isFavorite returns, not when the Maybe is subscribed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite WHERE id = ? LIMIT 1", 1);
        statement.bindLong(1, id);
        return Maybe.fromCallable(new Callable<FavoriteEntity>() {

            @Override // java.lang.Object
            protected void finalize() {
                // Returns the pooled statement once the callable is garbage collected, since call
                // may run on every subscription and so does not release it.
                statement.release();
            }

            @Override // java.util.concurrent.Callable
            public FavoriteEntity call() {
                // Runs on whichever thread subscribes; each subscription opens a fresh cursor.
                Cursor cursor = DBUtil.query(FavoriteDao_Impl.this.__db, statement, false, null);
                try {
                    // Column positions are looked up by name once; getColumnIndexOrThrow throws if
                    // the result lacks one, e.g. after a schema change.
                    int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int cursorIndexOfGeneratorID = CursorUtil.getColumnIndexOrThrow(cursor, "generatorID");
                    int cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
                    int cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int cursorIndexOfBoxCount = CursorUtil.getColumnIndexOrThrow(cursor, "box_count");
                    FavoriteEntity favoriteEntity = null;
                    // Only the first row is read; with no row the callable returns null, which
                    // Maybe.fromCallable turns into an empty completion, so subscribers see "not a
                    // favorite" as onComplete without onSuccess.
                    if (cursor.moveToFirst()) {
                        favoriteEntity = new FavoriteEntity();
                        favoriteEntity.setId(cursor.getLong(cursorIndexOfId));
                        favoriteEntity.setGeneratorID(cursor.getLong(cursorIndexOfGeneratorID));
                        favoriteEntity.setDisplayName(cursor.isNull(cursorIndexOfDisplayName) ? null : cursor.getString(cursorIndexOfDisplayName));
                        favoriteEntity.setImageUrl(cursor.isNull(cursorIndexOfImageUrl) ? null : cursor.getString(cursorIndexOfImageUrl));
                        favoriteEntity.setBox_count(cursor.getInt(cursorIndexOfBoxCount));
                    }
                    return favoriteEntity;
                } finally {
                    // Closed in finally so the cursor is released even when mapping a column
                    // throws.
                    cursor.close();
                }
            }
        });
    }

    @Override // seldavel.memecreator.data.local.db.FavoriteDao
    public boolean deleteFavorite(SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        // The query comes from the caller and is run as given, outside any transaction.
        boolean result = false;
        Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            // True only if the first row's first column is nonzero: e.g. a result of 1 gives true,
            // 0 gives false, and no rows at all gives false.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) != 0) {
                    result = true;
                }
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override // seldavel.memecreator.data.local.db.FavoriteDao
    public Maybe<List<FavoriteEntity>> getListFavorite() {
        // No arguments to bind; the whole table is read on each subscription.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite", 0);
        return Maybe.fromCallable(new Callable<List<FavoriteEntity>>() {

            @Override // java.lang.Object
            protected void finalize() {
                statement.release();
            }

            @Override // java.util.concurrent.Callable
            public List<FavoriteEntity> call() {
                Cursor cursor = DBUtil.query(FavoriteDao_Impl.this.__db, statement, false, null);
                try {
                    int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int cursorIndexOfGeneratorID = CursorUtil.getColumnIndexOrThrow(cursor, "generatorID");
                    int cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
                    int cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int cursorIndexOfBoxCount = CursorUtil.getColumnIndexOrThrow(cursor, "box_count");
                    // Presized to the cursor's row count; an empty table yields an empty list, so
                    // the Maybe emits that list rather than completing empty.
                    List<FavoriteEntity> favorites = new ArrayList<>(cursor.getCount());
                    // moveToNext starts before the first row, so this visits every row once in
                    // cursor order.
                    while (cursor.moveToNext()) {
                        FavoriteEntity favoriteEntity = new FavoriteEntity();
                        favoriteEntity.setId(cursor.getLong(cursorIndexOfId));
                        favoriteEntity.setGeneratorID(cursor.getLong(cursorIndexOfGeneratorID));
                        favoriteEntity.setDisplayName(cursor.isNull(cursorIndexOfDisplayName) ? null : cursor.getString(cursorIndexOfDisplayName));
                        favoriteEntity.setImageUrl(cursor.isNull(cursorIndexOfImageUrl) ? null : cursor.getString(cursorIndexOfImageUrl));
                        favoriteEntity.setBox_count(cursor.getInt(cursorIndexOfBoxCount));
                        favorites.add(favoriteEntity);
                    }
                    return favorites;
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
