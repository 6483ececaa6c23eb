/*
 * Tests the memos content provider through the application's ContentResolver, so every call
 * reaches it by the authority in MemoColumns.CONTENT_URI. A single test inserts two rows and then
 * checks their order, update and delete by id, and the MIME types of the list and item URIs. It
 * also checks that URIs the provider does not serve are refused.
 */
package org.ralvoto.voicememos6.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemosProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(String label, long created) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("created", created);
        return resolver.insert(MemoColumns.CONTENT_URI, values);
    }

    /**
     * Joins the label of every remaining row with single spaces; a cursor with no rows gives an
     * empty string.
     */
    private static String labels(Cursor cursor) {
        StringBuilder labels = new StringBuilder();
        while (cursor.moveToNext()) {
            labels.append(cursor.getString(cursor.getColumnIndexOrThrow("label"))).append(' ');
        }
        return labels.toString().trim();
    }

    @Test
    public void servesMemosThroughTheManifestsAuthority() {
        Uri older = insert("older", 1000L);
        Uri newer = insert("newer", 2000L);
        // Rows come back newest created first, so 2000 comes before 1000.
        assertEquals("newer older", labels(resolver.query(MemoColumns.CONTENT_URI, null, null, null, null)));

        ContentValues values = new ContentValues();
        values.put("label", "renamed");
        // The id is parsed from the URI that insert returned and appended again, the same way
        // MemoDetail addresses a row.
        Uri olderById = ContentUris.withAppendedId(MemoColumns.CONTENT_URI, ContentUris.parseId(older));
        // Reporting one changed row shows that the id URI matches only that memo.
        assertEquals(1, resolver.update(olderById, values, null, null));
        assertEquals("renamed", labels(resolver.query(olderById, null, null, null, null)));

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(MemoColumns.CONTENT_URI, ContentUris.parseId(newer)), null, null));
        assertEquals("renamed", labels(resolver.query(MemoColumns.CONTENT_URI, null, null, null, null)));

        // List URIs get the dir type and id URIs the item type.
        assertEquals("vnd.android.cursor.dir/org.ralvoto.voicememos.memo", resolver.getType(MemoColumns.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/org.ralvoto.voicememos.memo", resolver.getType(olderById));
        Uri unknown = Uri.parse("content://org.ralvoto.voicememos6.Memo/labels");
        // A path the provider does not match makes query throw IllegalArgumentException, and
        // insert refuses an id URI the same way.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(olderById, values));
    }
}
