package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database: one table for each table name that CacheProvider registers.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    // Also the table_version that CacheProvider stamps on every row.
    static final int DATABASE_VERSION = 90;

    private static final String[] TABLES = {
            "table_neighbor_group", "table_draft", "table_group_manager_apply", "table_group_member_apply",
            "table_base_message", "table_conversation_message", "table_session_store", "table_message_snapshot",
            "table_assist_info", "table_post_cache", "table_launchpad_layout", "table_launchpad_items",
            "table_banners", "table_path_config", "table_qrcode", "table_entity", "table_scene", "table_contact",
            "table_topic_query_filter", "table_topic_send_scope", "table_bulletin_filter_cache", "table_activity",
            "table_wifi_setting_list_cache", "table_news_cache", "table_aclink_log", "table_activity_category",
            "table_service_alliance", "table_apartment", "table_approval", "table_group_members",
            "table_promotion_entities", "table_map", "table_punch_month_status", "table_punch_day_status",
            "table_community_scene", "table_organization", "table_scene_contact_v2", "table_workflow_search",
            "table_enterprise", "table_auth_community", "table_auth_building", "table_auth_apartment"
    };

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
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_account INTEGER,"
                    + " table_version INTEGER, cache_key TEXT, json TEXT)");
        }
    }

    /**
     * It is a cache: an upgrade drops every table and starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
