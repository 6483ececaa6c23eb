/*
 * Serves the memos table as a content provider for two URI shapes matched by URI_MATCHER: the
 * whole collection (code 1) and one row whose id is the second path segment (code 2). Queries,
 * updates and deletes on a row URI restrict to that id, combined with any caller selection;
 * inserts are only allowed on the collection. Every write notifies content observers, and query
 * cursors are registered on their URI so they see those changes. The database helper is made in
 * onCreate and opened per call.
 */
package org.ralvoto.voicememos6.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.ralvoto.voicememos6.a.MemoColumns;

public class MemosProvider extends ContentProvider {
    /**
     * Passes each of the seven columns through under its own name; a null projection selects all
     * of them.
     */
    private static HashMap<String, String> PROJECTION_MAP;
    private static final UriMatcher URI_MATCHER;
    /**
     * Created in onCreate, so every other method relies on that having run.
     */
    private MemosDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MemosDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("memos");
        switch (URI_MATCHER.match(uri))
        {
        case 2:
            qb.setProjectionMap(PROJECTION_MAP);
            // For .../memos/42 the segments are memos and 42, so the clause is _id=42; the builder
            // ANDs it with any caller selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;

        case 1:
            qb.setProjectionMap(PROJECTION_MAP);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order given, newest memos come first by created time.
        if(TextUtils.isEmpty(sortOrder))
            orderBy = "created DESC";
        else
            orderBy = sortOrder;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to this URI so notifyChange calls from the write methods reach its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri))
        {
        case 1:
            type = "vnd.android.cursor.dir/org.ralvoto.voicememos.memo";
            break;

        case 2:
            type = "vnd.android.cursor.item/org.ralvoto.voicememos.memo";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection URI accepts inserts; row URIs throw.
        if(URI_MATCHER.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues values;

        if(initialValues != null)
            values = new ContentValues(initialValues);
        else
            values = new ContentValues();

        // label is the null-column hack: an empty values set still inserts a row with label NULL
        // instead of failing.
        long rowId = dbHelper.getWritableDatabase().insert("memos", "label", values);


        // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here.
        if(rowId > 0L)
        {
            Uri memoUri = ContentUris.withAppendedId(MemoColumns.CONTENT_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(memoUri, null /* observer */);
            return memoUri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri))
        {
        case 1:
            where = selection;
            count = db.delete("memos", where, selectionArgs);
            break;

        case 2:
            where = "_id = " + uri.getPathSegments().get(1);
            // The caller selection, when given, is ANDed onto the id match, so memos/7 with
            // label='x' removes row 7 only if its label matches.
            if(selection != null)
                where = where + " AND " + selection;
            count = db.delete("memos", where, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null /* observer */);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri))
        {
        case 1:
            where = selection;
            count = db.update("memos", values, where, selectionArgs);
            break;

        case 2:
            where = "_id = " + uri.getPathSegments().get(1);
            // Same id-and-selection rule as delete; the count is rows changed.
            if(selection != null)
                where = where + " AND " + selection;
            count = db.update("memos", values, where, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null /* observer */);
        return count;
    }

    static
    {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("created", "created");
        PROJECTION_MAP.put("data", "data");
        PROJECTION_MAP.put("duration", "duration");
        PROJECTION_MAP.put("modified", "modified");
        PROJECTION_MAP.put("label_type", "label_type");
        PROJECTION_MAP.put("label", "label");

        // Unknown URIs reach the default branch and throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches numeric segments only, so memos/abc fails to match and throws.
        URI_MATCHER.addURI("org.ralvoto.voicememos6.Memo", "memos", 1);
        URI_MATCHER.addURI("org.ralvoto.voicememos6.Memo", "memos/#", 2);
    }
}
