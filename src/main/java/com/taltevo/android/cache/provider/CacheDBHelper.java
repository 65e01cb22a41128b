/*
 * Owns the SQLite file behind the cache provider. Tables are taken from CacheProvider.sItems, so
 * registering an item there is enough to get its table on the next create or upgrade. getInstance
 * keeps one helper per application context, and any version change throws all cached data away.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database: one table for each item that CacheProvider registers.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    // Also the table_version that CacheProvider stamps on every row.
    static final int DATABASE_VERSION = 90;

    private static CacheDBHelper sInstance;

    private final Context appContext;

    /**
     * One helper for the application (a new one only when the host creates a new application).
     */
    public static synchronized CacheDBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new CacheDBHelper(appContext);
        }
        return sInstance;
    }

    private CacheDBHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            // Every table has the same layout: login_account ties a row to the uid that wrote it,
            // and cache_key with json holds the caller's key and payload, which the provider test
            // reads back.
            db.execSQL("CREATE TABLE " + item.tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_account INTEGER,"
                    + " table_version INTEGER, cache_key TEXT, json TEXT)");
        }
    }

    /**
     * It is a cache: an upgrade drops every table and starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            db.execSQL("DROP TABLE IF EXISTS " + item.tableName);
        }
        // Recreating right after the drops leaves the same empty schema a fresh install gets.
        onCreate(db);
    }
}
