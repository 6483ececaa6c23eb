/*
 * Creates and versions the SQLite file behind the memo provider: a single memos table at schema
 * version 2, where an upgrade drops the table and rebuilds it empty.
 */
package org.ralvoto.voicememos6.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class MemosDatabaseHelper extends SQLiteOpenHelper {

    MemosDatabaseHelper(Context context) {
        // An older stored version than 2 triggers onUpgrade on the next open.
        super(context, "voice_memo.db", null, 2);
    }

    public final void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so each insert gets a rowid as its id.
        db.execSQL("CREATE TABLE memos (_id INTEGER PRIMARY KEY," +
                "data TEXT," +
                "created INTEGER," +
                "label_type INTEGER," +
                "duration INTEGER," +
                "label TEXT," +
                "modified INTEGER" +
                ");");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("MemosProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS memos");
        onCreate(db);
    }
}
