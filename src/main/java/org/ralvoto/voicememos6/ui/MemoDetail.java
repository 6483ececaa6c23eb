/*
 * Shows one memo row from the memos content provider and lets the user relabel or trim it.
 * onCreate builds the row's URI from the memo_id extra, and showMemo reads that row into cached
 * fields and the three text views. The clicks start LabelSelect or MemoEdit for a result, and
 * onActivityResult either writes the new label to the row and reads it again, or takes the new
 * path and duration that MemoEdit hands back.
 */
package org.ralvoto.voicememos6.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.ralvoto.voicememos6.b.MemoUtils;

/**
 * Shows one memo, the Integer extra "memo_id": its label, date and duration. It opens LabelSelect
 * to relabel the memo and MemoEdit to trim it.
 */
public class MemoDetail extends BaseUi implements View.OnClickListener {

    private Uri memoUri;
    private int memoId;
    /**
     * Path, label type and creation time are cached by showMemo so the clicks can pass them on
     * without another query; memoPath is replaced after a trim.
     */
    private String memoPath;
    private int labelType;
    /**
     * Milliseconds since the epoch, as Date takes them; also used to rebuild the time label when
     * the first label is picked.
     */
    private long created;
    private TextView labelText, dateText, durationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memos_detail);

        labelText = (TextView) findViewById(R.id.memo_detail_label);
        dateText = (TextView) findViewById(R.id.memo_detail_date);
        durationText = (TextView) findViewById(R.id.memo_detail_duration);
        findViewById(R.id.memo_detail_label_select).setOnClickListener(this);
        findViewById(R.id.memo_detail_trim).setOnClickListener(this);
        findViewById(R.id.memo_detail_back).setOnClickListener(this);

        memoId = getIntent().getIntExtra("memo_id", -1);
        memoUri = ContentUris.withAppendedId(MemoColumns.CONTENT_URI, memoId);
        showMemo();
    }

    // Reads the row and shows its label, date and duration.
    private void showMemo() {
        Cursor cursor = getContentResolver().query(memoUri, null, null, null, null);
        // When no row matches, no view is set and the cached fields keep whatever they held
        // before.
        if (cursor.moveToFirst()) {
            memoPath = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            labelType = cursor.getInt(cursor.getColumnIndexOrThrow("label_type"));
            created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
            labelText.setText(cursor.getString(cursor.getColumnIndexOrThrow("label")));
            dateText.setText(new SimpleDateFormat(getString(R.string.date_time_format))
                    .format(new Date(created)));
            // The stored duration is in milliseconds, and integer division drops the remainder, so
            // 5999 ms shows as 5 s.
            durationText.setText(MemoUtils.formatDuration(this,
                    cursor.getInt(cursor.getColumnIndexOrThrow("duration")) / 1000));
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.memo_detail_label_select:
                // Request code 1 is matched in onActivityResult.
                Intent select = new Intent(this, LabelSelect.class);
                select.putExtra("label_type", labelType);
                startActivityForResult(select, 1);
                break;
            case R.id.memo_detail_trim:
                // Request code 2 is matched in onActivityResult.
                Intent edit = new Intent(this, MemoEdit.class);
                edit.putExtra("memo_path", memoPath);
                edit.putExtra("memo_id", memoId);
                startActivityForResult(edit, 2);
                break;
            case R.id.memo_detail_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child changes nothing, and data is read only after this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // The first label means none: the memo gets back its time label, as MemoMain gives a
            // new recording.
            int type = data.getIntExtra("label_type", 0);
            // Types above 0 index R.array.labels directly, so that array must hold the labels at
            // the same positions LabelSelect returns.
            String label = type == 0
                    ? new SimpleDateFormat(getString(R.string.time_format)).format(new Date(created))
                    : getResources().getStringArray(R.array.labels)[type];
            ContentValues values = new ContentValues();
            values.put("label_type", type);
            values.put("label", label);
            getContentResolver().update(memoUri, values, null, null);
            // The row is read again so the label view shows what was actually stored.
            showMemo();
        } else if (requestCode == 2) {
            // MemoEdit has already updated the row.
            memoPath = data.getStringExtra("memo_path");
            // The extra is in milliseconds, so 6000 shows as 0:06.
            durationText.setText(MemoUtils.formatDuration(this,
                    data.getIntExtra("memo_duration", 0) / 1000));
        }
    }
}
