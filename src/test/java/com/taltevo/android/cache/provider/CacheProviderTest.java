/*
 * Exercises CacheProvider through the ContentResolver, as the rest of the app uses it. Each test
 * signs in as uid 42 first, and rows are stamped with and filtered by the signed-in uid.
 * Operations accept either a whole table or a single row id, and the cache function replaces
 * matching rows. Every URI that is not registered must be refused with IllegalArgumentException.
 */
package com.taltevo.android.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void signIn() {
        signIn(42);
    }

    private void signIn(long uid) {
        // Writes the uid into the same preferences file that LocalPreferences.getUid reads, so the
        // provider stamps and filters rows with it.
        app.getSharedPreferences(LocalPreferences.PREFERENCES_NAME, 0).edit().putLong(LocalPreferences.KEY_UID, uid).commit();
    }

    private static ContentValues row(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("json", json);
        return values;
    }

    private List<String> keys(Uri uri, String selection, String... args) {
        List<String> keys = new ArrayList<>();
        // Sorting by _id gives insertion order; an empty args array is passed as null so that no
        // arguments are bound.
        try (Cursor c = resolver.query(uri, new String[]{"cache_key"}, selection, args.length == 0 ? null : args, "_id")) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        return keys;
    }

    private void functionCache(Uri uri, String selection, String[] selectionArgs, ContentValues... values) {
        Bundle extras = new Bundle();
        extras.putParcelable("uri", uri);
        extras.putString("selection", selection);
        extras.putStringArray("selectionArgs", selectionArgs);
        extras.putParcelableArray("contentValues", values);
        // The call always goes to the NGROUP URI; the table actually written is the one named by
        // the uri extra, which is how an unregistered URI reaches the provider's check.
        resolver.call(CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras);
    }

    @Test
    public void insertQueryUpdateDeleteThroughResolver() {
        final List<Uri> changed = new ArrayList<>();
        // With descendants included, the observer hears the row URI that insert notifies, not only
        // the table URI.
        resolver.registerContentObserver(CacheUri.CONTENT_POST, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        Uri inserted = resolver.insert(CacheUri.CONTENT_POST, row("a", "{}"));
        long id = ContentUris.parseId(inserted);
        assertEquals(ContentUris.withAppendedId(CacheUri.CONTENT_POST, id), inserted);
        assertEquals(List.of(inserted), changed);

        try (Cursor c = resolver.query(inserted, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a", c.getString(c.getColumnIndexOrThrow("cache_key")));
            // The caller sent neither column: the provider fills login_account from the signed-in
            // uid 42 and table_version from the database version 90.
            assertEquals(42, c.getLong(c.getColumnIndexOrThrow("login_account")));
            assertEquals(90, c.getInt(c.getColumnIndexOrThrow("table_version")));
        }
        // Even a row URI reports the directory MIME type.
        assertEquals("vnd.android.cursor.dir/vnd.taltevo.phenix.post", resolver.getType(inserted));

        // update and delete on a row URI touch only that id and each return 1.
        assertEquals(1, resolver.update(inserted, row("b", "{}"), null, null));
        assertEquals(List.of("b"), keys(CacheUri.CONTENT_POST, null));
        assertEquals(1, resolver.delete(inserted, null, null));
        assertTrue(keys(CacheUri.CONTENT_POST, null).isEmpty());
    }

    @Test
    public void bulkInsertLimitSelectionAndFunctionCache() {
        // Four entries, one of them null: the count returned is 4, but only three rows are stored,
        // keyed 1, 2 and 3.
        assertEquals(4, resolver.bulkInsert(CacheUri.CONTENT_NGROUP, new ContentValues[]{row("1", "x"), null, row("2", "x"), row("3", "x")}));
        assertEquals(List.of("1", "2", "3"), keys(CacheUri.CONTENT_NGROUP, null));
        // A limit query parameter caps the result, here at the first two rows by _id.
        assertEquals(List.of("1", "2"), keys(CacheUri.CONTENT_NGROUP.buildUpon().appendQueryParameter("limit", "2").build(), null));
        // A caller's OR stays inside the account filter and the row id.
        Uri first = ContentUris.withAppendedId(CacheUri.CONTENT_NGROUP, 1);
        assertEquals(List.of("1"), keys(first, "cache_key = ? OR 1", "2"));

        // On a table URI, the selection limits update and delete to the matching rows, one each
        // here.
        assertEquals(1, resolver.update(CacheUri.CONTENT_NGROUP, row("2", "y"), "cache_key = ?", new String[]{"2"}));
        assertEquals(1, resolver.delete(CacheUri.CONTENT_NGROUP, "cache_key = ?", new String[]{"3"}));

        // The cache function swaps the row that matches key 2 for the new values instead of adding
        // another, so the keys stay 1 and 2 and key 2's json becomes z.
        functionCache(CacheUri.CONTENT_NGROUP, "cache_key = ?", new String[]{"2"}, row("2", "z"));
        assertEquals(List.of("1", "2"), keys(CacheUri.CONTENT_NGROUP, null));
        try (Cursor c = resolver.query(CacheUri.CONTENT_NGROUP, new String[]{"json"}, "cache_key = '2'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("z", c.getString(0));
            // Exactly one row for key 2 shows that the old row was removed rather than kept beside
            // the new one.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void rowsAreLimitedToSignedInAccount() {
        // Inserted while signed in as 42; the account then switches to 7.
        Uri mine = resolver.insert(CacheUri.CONTENT_DRAFT, row("mine", "{}"));
        signIn(7);
        resolver.insert(CacheUri.CONTENT_DRAFT, row("other", "{}"));
        assertEquals(List.of("other"), keys(CacheUri.CONTENT_DRAFT, null));
        // Account 7 cannot change or delete account 42's row, even through its exact id: both
        // calls return 0.
        assertEquals(0, resolver.update(mine, row("taken", "{}"), null, null));
        assertEquals(0, resolver.delete(mine, null, null));

        signIn(42);
        assertEquals(List.of("mine"), keys(CacheUri.CONTENT_DRAFT, null));
        // Deleting the whole table as 42 removes only 42's rows, and 7's row is still there
        // afterwards.
        assertEquals(1, resolver.delete(CacheUri.CONTENT_DRAFT, null, null));
        signIn(7);
        assertEquals(List.of("other"), keys(CacheUri.CONTENT_DRAFT, null));
    }

    @Test
    public void everyRegisteredUriHasItsTable() throws Exception {
        int registered = 0;
        // Every public Uri constant of CacheUri except CONTENT_USER_URI must accept an insert and
        // return that row.
        for (Field field : CacheUri.class.getFields()) {
            Uri uri = (Uri) field.get(null);
            if (uri.equals(CacheUri.CONTENT_USER_URI)) {
                continue;
            }
            assertNotNull(uri.toString(), resolver.insert(uri, row("k", "{}")));
            assertEquals(uri.toString(), List.of("k"), keys(uri, null));
            registered++;
        }
        // 42 tables besides the user URI; a new CacheUri constant without a table either fails its
        // insert or changes this count.
        assertEquals(42, registered);
    }

    /**
     * Lets each resolver operation be tried against the same URIs in one loop.
     */
    private interface Operation {
        void run(Uri uri);
    }

    @Test
    public void unregisteredUriThrowsIllegalArgumentException() {
        Operation[] operations = {
                uri -> resolver.query(uri, null, null, null, null),
                uri -> resolver.insert(uri, row("k", "{}")),
                uri -> resolver.bulkInsert(uri, new ContentValues[]{row("k", "{}")}),
                uri -> resolver.update(uri, row("k", "{}"), null, null),
                uri -> resolver.delete(uri, null, null),
                uri -> resolver.getType(uri),
                uri -> functionCache(uri, null, null, row("k", "{}")),
        };
        // Both the table form and the id form of the user URI must be refused by every operation,
        // including the cache function through its uri extra.
        for (Uri uri : new Uri[]{CacheUri.CONTENT_USER_URI, Uri.withAppendedPath(CacheUri.CONTENT_USER_URI, "5")}) {
            for (Operation operation : operations) {
                try {
                    operation.run(uri);
                    // Reaching this line means the operation accepted the URI, which fails the
                    // test.
                    fail("no exception for " + uri);
                } catch (IllegalArgumentException expected) {
                    // the URI is not registered
                }
            }
        }
    }
}
