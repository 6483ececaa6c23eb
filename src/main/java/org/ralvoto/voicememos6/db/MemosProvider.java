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

/**
 * Serves the memos table: code 1 is the whole collection and code 2 is one row, memos/#.
 */
public class MemosProvider extends ContentProvider {
    private static HashMap PROJECTION_MAP;
    private static final UriMatcher URI_MATCHER;
    private MemosDatabaseHelper dbHelper;

    public MemosProvider() {
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MemosDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
        sqlitequerybuilder.setTables("memos");
        switch (URI_MATCHER.match(uri))
        {
        case 2: // '\002'
            sqlitequerybuilder.setProjectionMap(PROJECTION_MAP);
            // The row id is the second path segment. The # pattern guarantees it is numeric.
            sqlitequerybuilder.appendWhere((new StringBuilder("_id=")).append((String)uri.getPathSegments().get(1)).toString());
            break;

        case 1: // '\001'
            sqlitequerybuilder.setProjectionMap(PROJECTION_MAP);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String s2;
        // Without a sort order, the newest memos come first.
        if(TextUtils.isEmpty(s1))
            s2 = "created DESC";
        else
            s2 = s1;
        SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqlitequerybuilder.query(sqlitedatabase, strings, s, strings1, null, null, s2);
        // Ties the cursor to the URI, so notifyChange on it refreshes observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String s;
        switch (URI_MATCHER.match(uri))
        {
        case 1: // '\001'
            s = "vnd.android.cursor.dir/org.ralvoto.voicememos.memo";
            break;

        case 2: // '\002'
            s = "vnd.android.cursor.item/org.ralvoto.voicememos.memo";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        if(URI_MATCHER.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues contentvalues1;

        // A copy is taken, so the caller's values are never changed.
        if(contentvalues != null)
            contentvalues1 = new ContentValues(contentvalues);
        else
            contentvalues1 = new ContentValues();

        // "label" is the null-column hack, so empty values still insert a row with label NULL.
        long l = dbHelper.getWritableDatabase().insert("memos", "label", contentvalues1);


        // insert returns -1 on failure and a positive rowid otherwise.
        if(l > 0L)
        {
            Uri uri1 = ContentUris.withAppendedId(MemoColumns.CONTENT_ID_URI_BASE, l);
            getContext().getContentResolver().notifyChange(uri1, null /* observer */);
            return uri1;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        Object obj;

        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        int i;
        switch (URI_MATCHER.match(uri))
        {
        case 1: // '\001'
            obj = s;
            // A null selection deletes every row.
            i = sqlitedatabase.delete("memos", ((String) (obj)), strings);
            break;

        case 2: // '\002'
            // The caller's selection is ANDed with the id, so only that row can match.
            obj = (new StringBuilder("_id = ")).append((String)uri.getPathSegments().get(1)).toString();
            if(s != null)
                obj = (new StringBuilder(((String) (obj)))).append(" AND ").append(s).toString();
            i = sqlitedatabase.delete("memos", ((String) (obj)), strings);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no rows changed.
        getContext().getContentResolver().notifyChange(uri, null /* observer */);
        return i;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] strings) {
        Object obj;

        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        int i;
        switch (URI_MATCHER.match(uri))
        {
        case 1: // '\001'
            obj = s;
            i = sqlitedatabase.update("memos", contentvalues, ((String) (obj)), strings);
            break;

        case 2: // '\002'
            // The caller's selection is ANDed with the id, so only that row can be updated.
            obj = (new StringBuilder("_id = ")).append((String)uri.getPathSegments().get(1)).toString();
            if(s != null)
                obj = (new StringBuilder(((String) (obj)))).append(" AND ").append(s).toString();
            i = sqlitedatabase.update("memos", contentvalues, ((String) (obj)), strings);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null /* observer */);
        return i;
    }

    static
    {
        // Identity mapping that restricts queries to these seven columns.
        PROJECTION_MAP = new HashMap();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("created", "created");
        PROJECTION_MAP.put("data", "data");
        PROJECTION_MAP.put("duration", "duration");
        PROJECTION_MAP.put("modified", "modified");
        PROJECTION_MAP.put("label_type", "label_type");
        PROJECTION_MAP.put("label", "label");

        // -1 is UriMatcher.NO_MATCH, so unknown URIs reach the default branch and throw.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("org.ralvoto.voicememos6.Memo", "memos", 1);
        URI_MATCHER.addURI("org.ralvoto.voicememos6.Memo", "memos/#", 2);
    }
}
