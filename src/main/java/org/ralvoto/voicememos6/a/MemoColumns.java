/*
 * Holds the fixed content URIs for the memo provider's authority: the memos collection, a base to
 * which a row id is appended, and an id pattern.
 */
package org.ralvoto.voicememos6.a;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MemoColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.voicememos6.Memo/memos");

    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://org.ralvoto.voicememos6.Memo/memos/");

    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://org.ralvoto.voicememos6.Memo/memos//#");
}
