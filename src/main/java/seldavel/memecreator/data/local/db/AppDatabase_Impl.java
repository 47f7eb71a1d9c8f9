/*
 * Backs AppDatabase with a single SQLite table, favorite, keyed by id. createOpenHelper wires a
 * RoomOpenHelper delegate that creates or drops the table and checks the live schema against the
 * expected five columns. On open, the delegate records the database handle and starts invalidation
 * tracking for favorite. getFavoriteDao hands out one shared FavoriteDao_Impl built on first use.
 * clearAllTables empties the table in a transaction, then checkpoints the write-ahead log and
 * vacuums the file.
 */
package seldavel.memecreator.data.local.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO; volatile so the unsynchronised read in getFavoriteDao sees a fully published
     * instance written by another thread.
     */
    private volatile FavoriteDao _favoriteDao;

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks changes to the favorite table only; the two empty maps mean no shadow tables and
        // no views are involved.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "favorite");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Builds the platform open helper from the configuration's factory with the configured
        // context and file name and a RoomOpenHelper as callback; the delegate is for schema
        // version 1, and the two strings after it are the identity hashes RoomOpenHelper compares
        // with the one stored in room_master_table.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Every column is NOT NULL and id is the primary key, so two rows can never share
                // an id.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER NOT NULL, `generatorID` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `box_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash, which must equal the first hash string passed
                // to RoomOpenHelper below for later opens to accept the file.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46daaa98a1079ec22b8d463c5e84bed6')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Drops the table first, then lets each registered callback react to the
                // destructive migration on the now-empty schema.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `favorite`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mCallbacks may be null when no callbacks were registered, hence the guard; each
                // callback sees onCreate in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Stores the handle before initialising invalidation tracking and before notifying
                // callbacks, so anything they do through this database object finds it already
                // set.
                AppDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                AppDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes full-text-search sync triggers before any migration runs; onPostMigrate
                // below has nothing to restore.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Builds the expected layout: five NOT NULL columns, with only id at primary-key
                // position 1, and no foreign keys or indices; it then reads the actual table and
                // compares the two.
                HashMap hashMap = new HashMap(5);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("generatorID", new TableInfo.Column("generatorID", "INTEGER", true, 0, null, 1));
                hashMap.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                hashMap.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
                hashMap.put("box_count", new TableInfo.Column("box_count", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("favorite", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "favorite");
                if (tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // On mismatch the result carries both layouts, so the failure message shows
                // expected and found side by side.
                return new RoomOpenHelper.ValidationResult(false, "favorite(seldavel.memecreator.data.local.db.FavoriteEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "46daaa98a1079ec22b8d463c5e84bed6", "34932474777c20ae25f318210a51c66e")).build());
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations, and below, no specs they would need.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // FavoriteDao needs no type converters; its entry maps to the empty list from
        // FavoriteDao_Impl.
        hashMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override // seldavel.memecreator.data.local.db.AppDatabase
    public FavoriteDao getFavoriteDao() {
        FavoriteDao favoriteDao;
        // Double-checked creation: the first check skips the lock once the DAO exists, and the
        // second check inside the lock stops two racing threads from each building one.
        if (this._favoriteDao != null) {
            return this._favoriteDao;
        }
        synchronized (this) {
            if (this._favoriteDao == null) {
                this._favoriteDao = new FavoriteDao_Impl(this);
            }
            favoriteDao = this._favoriteDao;
        }
        return favoriteDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread, since it writes to and vacuums the whole file.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `favorite`");
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction commits only if setTransactionSuccessful was reached;
            // otherwise the delete is rolled back.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint; the returned cursor is closed at once
            // because only the side effect matters.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open, e.g. when this call was nested in another one.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }
}
