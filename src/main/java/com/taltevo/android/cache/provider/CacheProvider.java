/*
 * Exposes local SQLite cache tables through a ContentProvider, mapping each content URI to one
 * table through a static list and a UriMatcher built from that list. Every query, delete, update
 * and insert finds its table through getTableName. Each one is scoped to the current login
 * account: selections are prefixed with a login_account filter, and inserted or updated rows are
 * stamped with that account id and CacheDBHelper.DATABASE_VERSION. Writes run inside a database
 * transaction and notify the content resolver when rows change. The call entry point with
 * FUNCTION_CACHE replaces matching rows by deleting and then inserting in one transaction.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

/**
 * If any time can not query result or happened exceptions,pls check the uri is added to the urimathcher list
 */
public class CacheProvider extends ContentProvider {

    /**
     * Method name accepted by call(); the extras must carry "uri" as a Parcelable Uri, plus
     * "selection", "selectionArgs" and "contentValues" as a ContentValues parcelable array.
     */
    public static final String FUNCTION_CACHE = "function_cache";

    /**
     * URIs that callers pass to the resolver. One is served only if the static block also
     * registers it in sItems; any other makes getTableName, getType and getUri throw
     * IllegalArgumentException.
     */
    public interface CacheUri {

        Uri CONTENT_USER_URI = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/user");
        Uri CONTENT_NGROUP = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/neighbor_group"); // 圈子
        Uri CONTENT_DRAFT = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/draft"); // 草稿
        // cache im message
        Uri BASE_MESSAGE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/base_message");
        Uri CONVERSATION_MESSAGE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/conversation_message");
        Uri SESSION_STORE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/session_store");
        Uri MESSAGE_SNAPSHOT = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/message_snapshot");
        Uri ASSIST_INFO = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/assist_info");
        Uri CONTENT_POST = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/post");
        Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/group_manager_apply"); //群管理员的入群申请
        Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/group_member_apply"); //入群申请
        Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/launchpad_layout");
        Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/launchpad_items");

        Uri CONTENT_BANNER = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/banner");

        Uri PATH_REFERENCE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/path_reference");

        Uri QRCODE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/qrcode");

        Uri ENTITY = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/entity");

        Uri SCENE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/scene");

        Uri CONTACT = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/contact");

        //论坛
        //bulletin 论坛过滤筛选
        Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/topic_query_filter");
        Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/topic_send_scope");
        Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/bulletin_filter_cache");
        //activity cache
        Uri ACTIVITY = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/activity");
        //wifi setting list cache
        Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/wifi_setting_list_cache");
        //news cache
        Uri CONTENT_NEWS_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/news_cache");

        Uri ACLINK_LOG_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/aclink_log_cache");

        Uri ACTIVITY_CATEGORY_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/activity_category_cache");
        //service_alliance cache
        Uri SERVICE_ALLIANCE_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/service_alliance_cache");
        //apartment cache
        Uri APARTMENT_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/apartment_cache");
        //approval cache
        Uri APPROVAL_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/approval_cache");
        //group members cache
        Uri GROUP_MEMBERS_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/group_members");
        //promotion entities cache
        Uri PROMOTION_ENTITIES_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/promotion_entities_cache");
        //community map cache
        Uri COMMUNITY_MAP_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/community_map_cache");
        //user punch month status cache
        Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/punch_month_status_cache");
        //user punch day status cache
        Uri PUNCH_DAY_STATUS_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/punch_day_status_cache");
        Uri COMMUNITY_SCENE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/community_scene");
        Uri WORKFLOW_SEAERCH = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/workflow_search");
        //organization cache
        Uri ORGANIZATION_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/organization");
        Uri SCENCE_CONTACT_V2_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/scene_contact_v2");
        Uri ENTERPRISE_DETAIL_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/enterprise_detail_cache");
        Uri AUTH_COMMUNITY_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/auth_community_cache");
        Uri AUTH_BUILDING_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/auth_building_cache");
        Uri AUTH_APARTMENT_CACHE = Uri.parse("content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/auth_apartment_cache");
    }

    /**
     * Set in onCreate from CacheDBHelper.getInstance; every data method opens a writable database
     * through it.
     */
    private CacheDBHelper cacheDBHelper;

    private static final String URI_HEAD = "content://com.taltevo.android.anbangwuye.phoenix.cacheprovider/";

    // Contains cache items
    static final ArrayList<ProviderItem> sItems = new ArrayList<ProviderItem>();

    /**
     * Filled once in the static block after sItems is complete; a match code c leads back to
     * sItems index c / 2, and its parity tells a table URI from a row URI.
     */
    private static final UriMatcher sUriMatcher;

    static {
        // List order fixes the match codes: the entry at index i gets 2i and 2i+1, so
        // CONTENT_NGROUP at index 0 answers ".../neighbor_group" with 0 and
        // ".../neighbor_group/42" with 1. Inserting an entry in the middle shifts the codes of
        // every later entry.
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));

        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));

        sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));

        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));

        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));

        sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));

        sItems.add(new ProviderItem(CacheUri.ENTITY, "table_entity"));

        sItems.add(new ProviderItem(CacheUri.SCENE, "table_scene"));

        sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
        //bulletin
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));
        //activity
        sItems.add(new ProviderItem(CacheUri.ACTIVITY, "table_activity"));
        //wifi setting
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "table_wifi_setting_list_cache"));
        //news
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE, "table_news_cache"));
        //门禁
        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE, "table_aclink_log"));
        //activity category
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE, "table_activity_category"));
        //service_alliance
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE, "table_service_alliance"));
        //apartment
        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE, "table_apartment"));
        //approval
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE, "table_approval"));
        //group members
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE, "table_group_members"));
        //promotion entities
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE, "table_promotion_entities"));
        //community map
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE, "table_map"));
        //user punch month status
        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE, "table_punch_month_status"));
        //user punch day status
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE, "table_punch_day_status"));

        sItems.add(new ProviderItem(CacheUri.COMMUNITY_SCENE, "table_community_scene"));

        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE, "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE, "table_scene_contact_v2"));

        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH, "table_workflow_search"));

        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));

        sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE, "table_auth_community"));
        sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE, "table_auth_building"));
        sItems.add(new ProviderItem(CacheUri.AUTH_APARTMENT_CACHE, "table_auth_apartment"));

        // Create and initialize URI matcher: even codes match the table, odd codes a single row.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        int len = sItems.size();
        for (int i = 0; i < len; i++) {
            ProviderItem item = sItems.get(i);
            // Each registered URI has a single path segment, so authority plus last segment
            // matches the whole table URI.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment(), i * 2);
            // "#" matches only a numeric segment, so ".../draft/7" gets the odd code while
            // ".../draft/abc" gives NO_MATCH (-1).
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment() + "/#", i * 2 + 1);
        }
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database itself is opened on the first getWritableDatabase
        // call in a data method.
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        return true;
    }

    /**
     * A null observer means no registered observer is skipped when the change is broadcast.
     */
    private void notifyUriChange(Uri resultUri) {
        getContext().getContentResolver().notifyChange(resultUri, null);
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for unknown URIs, so any negative code is rejected.
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Row and table URIs both report a "dir" type built from the last path segment, e.g.
        // "banner" gives "vnd.android.cursor.dir/vnd.taltevo.phenix.banner".
        return sItems.get(match / 2).getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads also go through the writable database handle.
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String tableName = getTableName(uri);
        // An odd code means a ".../table/#" URI; path segment 1 is the id, so ".../draft/7" has
        // segments [draft, 7] and adds "_id=7". SQLiteQueryBuilder ANDs this with the selection
        // below.
        if (sUriMatcher.match(uri) % 2 != 0) {
            String rowID = uri.getPathSegments().get(1);
            queryBuilder.appendWhere("_id" + "=" + rowID);
        }
        queryBuilder.setTables(tableName);
        // The caller's selection is wrapped so only current-account rows come back, e.g. "type=?"
        // becomes "login_account=1001 AND (type=?)".
        selection = appendUser(selection);

        // Optional row cap taken from the URI query string, e.g. ".../news_cache?limit=20";
        // without it the value is null and no LIMIT is applied.
        String limit = uri.getQueryParameter("limit");
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            int count;
            db.beginTransaction();
            String tableName = getTableName(uri);
            // For a row URI the id clause comes first and the caller's selection is parenthesized:
            // ".../draft/7" with "a=1" becomes "_id=7 AND (a=1)".
            if (sUriMatcher.match(uri) %2 != 0) {
                String rowID = uri.getPathSegments().get(1);
                selection = "_id" + "="
                        + rowID + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
            }
            // A null selection becomes the always-true "1"; after appendUser it reads
            // "login_account=<uid> AND (1)", which clears every row of the current account and
            // none of other accounts.
            if (selection == null) {
                selection = "1";
            }
            selection = appendUser(selection);
            count = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
            // Observers hear only about deletes that removed at least one row, and they are
            // notified on the URI as passed, which may be a row URI.
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        String tableName = getTableName(uri);
        // insert every value
        db.beginTransaction();
        // The account id is read once before the loop, so every row in the batch carries the same
        // login_account.
        long userid = LocalPreferences.getUid(getContext());
        try {
            int numvalues = values.length;
            for (int i = 0; i < numvalues; ++i) {
                // Null entries are passed over, and the rest of the batch still inserts.
                if (values[i] != null) {
                    values[i].put("login_account", userid);
                    values[i].put("table_version", CacheDBHelper.DATABASE_VERSION);
                    db.insert(tableName, null, values[i]);
                }
            }

            db.setTransactionSuccessful();
            // One notification covers the whole batch and is sent whenever the array is not empty.
            if (numvalues > 0) {
                notifyUriChange(uri);
            }
            return numvalues;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        if (FUNCTION_CACHE.equals(method)) {
            // Unpacks the four extras described at FUNCTION_CACHE and runs the replace under the
            // provider's lock.
            deleteTHENbulkInsert(extras.getParcelable("uri"), extras.getString("selection"), extras.getStringArray("selectionArgs"), (ContentValues[]) extras.getParcelableArray("contentValues"));
        } else {
            result = super.call(method, arg, extras);
        }
        return result;
    }
    /**
     * The delete and the inserts share one transaction, so they commit together, and if either
     * throws, neither is kept. Synchronized like delete, insert and update.
     */
    public synchronized void deleteTHENbulkInsert(Uri uri,String selection,String[] selectionArgs,ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        if (db == null) {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }
        String tableName = getTableName(uri);
        long userid = LocalPreferences.getUid(getContext());
        try {
            int deleteNum,insertNum;
            db.beginTransaction();
            // Row URIs get the same "_id=<id> AND (selection)" rewrite as in delete.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String rowID = uri.getPathSegments().get(1);
                selection = "_id" + "="
                        + rowID + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
            }
            // As in delete, a null selection becomes "1", so with no selection all of the
            // account's rows in the table are cleared before the new ones go in.
            if (selection == null) {
                selection = "1";
            }
            selection = appendUser(selection);
            // selectionArgs apply only to this delete. For example, "group_id=?" with ["5"] clears
            // group 5's rows for the account, and the loop below then inserts the fresh set.
            deleteNum = db.delete(tableName, selection, selectionArgs);

            // insert every value
            insertNum = values.length;
            for (int i = 0; i < insertNum; ++i) {
                if (values[i] != null) {
                    values[i].put("login_account", userid);
                    values[i].put("table_version", CacheDBHelper.DATABASE_VERSION);
                    db.insert(tableName, null, values[i]);
                }
            }

            db.setTransactionSuccessful();
            // One notification covers the replace, sent if anything was deleted or the array was
            // not empty.
            if (deleteNum +insertNum>0) {
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
    }
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            long rowId;
            db.beginTransaction();
            String tableName = getTableName(uri);
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", CacheDBHelper.DATABASE_VERSION);
            rowId = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
            // SQLiteDatabase.insert returns -1 on failure, in which case this method returns null
            // and sends no notification.
            if (rowId > -1L) {
                // getUri gives the registered table URI without an id, so a new row 15 inserted
                // through ".../draft" or ".../draft/7" yields ".../draft/15", and observers are
                // notified on that row URI.
                Uri resultUri = ContentUris.withAppendedId(getUri(uri), rowId);
                notifyUriChange(resultUri);
                return resultUri;
            }
            return null;
        } finally {
            db.endTransaction();
        }
    }
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            int count;
            db.beginTransaction();
            String tableName = getTableName(uri);
            if (sUriMatcher.match(uri) % 2 !=0) {
                String rowID = uri.getPathSegments().get(1);
                selection = "_id" + "="
                        + rowID + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
            }
            selection = appendUser(selection);
            values.put("login_account",
                    LocalPreferences.getUid(getContext()));
            values.put("table_version", CacheDBHelper.DATABASE_VERSION);

            count = db.update(tableName, values, selection, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }
    // Restricts the selection to rows of the current login account
    private String appendUser(String selection) {
        // The uid is written as a bare number. The parentheses keep an OR in the caller's text
        // inside the account filter: "a=1 OR b=2" becomes "login_account=1001 AND (a=1 OR b=2)".
        StringBuilder where = new StringBuilder();
        where.append("login_account");
        where.append('=');
        where.append(LocalPreferences.getUid(getContext()));
        // Null and empty selections both leave just "login_account=<uid>".
        if (null != selection && selection.length() > 0) {
            where.append(" AND ");
            where.append('(');
            where.append(selection);
            where.append(')');
        }
        return where.toString();
    }
    /**
     * Table and row codes map to the same entry through integer division, e.g. code 5 gives index
     * 2, which is CONTENT_GROUP_MANAGER_APPLY and its "table_group_manager_apply".
     */
    private String getTableName(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return sItems.get(match / 2).tableName;
    }

    /**
     * Returns the registered table URI with no id segment; insert uses it as the base for the new
     * row's URI.
     */
    private Uri getUri(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return sItems.get(match / 2).uri;
    }
    /**
     * Pairs a content URI with its table name; the provider reads the package-private fields
     * directly.
     */
    static class ProviderItem {
        String tableName;

        Uri uri;

        public ProviderItem(Uri uri, String tableName) {
            this.tableName = tableName;
            this.uri = uri;
        }

        /**
         * Every item reports a dir type whose last part is the URI's last path segment, even when
         * getType is asked about a single row.
         */
        public String getMimeType() {
            return "vnd.android.cursor.dir/vnd.taltevo.phenix." + uri.getLastPathSegment();
        }
    }
}
