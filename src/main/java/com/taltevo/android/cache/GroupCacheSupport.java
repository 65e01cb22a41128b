/*
 * Reads and writes one cached group at a time. getByGroupId queries only the json column by the
 * group id as text and parses it with Gson. update serializes the whole group and sends it through
 * the provider's cache function rather than a plain insert, so repeated updates of one group never
 * pile up rows.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.rest.group.GroupDTO;

/**
 * Groups cached as JSON in the provider's neighbor_group table, keyed by group id.
 */
public class GroupCacheSupport {

    private static final String SELECTION_GROUP = "cache_key = ?";

    public static GroupDTO getByGroupId(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_NGROUP,
                new String[]{"json"}, SELECTION_GROUP, new String[]{String.valueOf(groupId)}, null);
        try {
            // An empty cursor means the group was never cached, so null is returned; the finally
            // block closes the cursor on both paths.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), GroupDTO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the group's earlier row, in one transaction of the provider.
     */
    public static void update(Context context, GroupDTO group) {
        ContentValues values = new ContentValues();
        // The key is the id's decimal string, the same form both methods pass as the selection
        // argument, e.g. id 7 is stored and looked up as "7".
        values.put("cache_key", String.valueOf(group.getId()));
        values.put("json", new Gson().toJson(group));
        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheProvider.CacheUri.CONTENT_NGROUP);
        extras.putString("selection", SELECTION_GROUP);
        extras.putStringArray("selectionArgs", new String[]{String.valueOf(group.getId())});
        extras.putParcelableArray("contentValues", new ContentValues[]{values});
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras);
    }
}
