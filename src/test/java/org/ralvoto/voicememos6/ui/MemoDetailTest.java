/*
 * Tests MemoDetail on a memo of 250 frames, or 5 s, stored with a fixed creation time. setUp
 * prepares the environment through Phone, writes the recording, inserts its row with a time label
 * and type 0, and opens the detail screen for it. The tests check the values shown, the intent
 * that opens trimming, and the round trip through LabelSelect that writes a chosen label back to
 * the row.
 */
package org.ralvoto.voicememos6.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.voicememos6.R;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoDetailTest {
    /**
     * A fixed instant, so the expected date and time texts can be formatted from it with the same
     * patterns.
     */
    private static final long CREATED = 1_700_000_000_000L;
    private File memo;
    private Uri row;
    private MemoDetail detail;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        memo = Phone.write(new File(Phone.recorderDir(), "memo.amr"), Phone.amr(0, 250));
        row = Phone.insert(memo, "09:30:00", 0, CREATED);
        detail = Phone.openDetail();
    }

    private String shown(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMemoAndOpensItsTrim() {
        assertEquals("09:30:00", shown(R.id.memo_detail_label));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(CREATED)), shown(R.id.memo_detail_date));
        // 250 frames at 50 a second are 5 s, shown as 0:05.
        assertEquals("0:05", shown(R.id.memo_detail_duration));

        detail.findViewById(R.id.memo_detail_trim).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(MemoEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(memo.getAbsolutePath(), edit.getStringExtra("memo_path"));
        // The id extra is the one parsed from the inserted row's URI.
        assertEquals(ContentUris.parseId(row), edit.getIntExtra("memo_id", -1));
    }

    @Test
    public void aChosenLabelIsWrittenAndTheFirstBringsTheTimeBack() {
        // The check stands on the memo's current label.
        assertEquals(View.VISIBLE, chooseLabel(2).getChildAt(0).findViewById(R.id.label_check).getVisibility());
        assertLabel("Meeting", 2);

        ListView labels = chooseLabel(0);
        // After the memo was given type 2, the check sits on row 2 and no longer on row 0.
        assertEquals(View.INVISIBLE, labels.getChildAt(0).findViewById(R.id.label_check).getVisibility());
        assertEquals(View.VISIBLE, labels.getChildAt(2).findViewById(R.id.label_check).getVisibility());
        // A row that scrolled out is drawn again for another position.
        View recycled = labels.getAdapter().getView(1, labels.getChildAt(2), labels);
        assertEquals("Idea", ((TextView) recycled.findViewById(R.id.label_name)).getText().toString());
        // The view reused for position 1 must lose the check it carried at position 2, because
        // type 1 is not the current label.
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.label_check).getVisibility());
        // Picking position 0 brings back a label formatted from the creation time, since the first
        // label means none.
        assertLabel(new SimpleDateFormat("HH:mm:ss").format(new Date(CREATED)), 0);

        detail.findViewById(R.id.memo_detail_label_select).performClick();
        LabelSelect select = Phone.follow(detail, LabelSelect.class);
        // Back only has to finish LabelSelect here; no result is handed back to the detail screen.
        select.findViewById(R.id.label_back).performClick();
        assertTrue(select.isFinishing());
    }

    /** Picks a label in LabelSelect and returns its list, as it was before the pick. */
    private ListView chooseLabel(int position) {
        detail.findViewById(R.id.memo_detail_label_select).performClick();
        LabelSelect select = Phone.follow(detail, LabelSelect.class);
        ListView labels = select.findViewById(R.id.label_list);
        // The item click makes LabelSelect set its result and finish, and returnResult then
        // delivers that result to the detail screen's onActivityResult.
        shadowOf(labels).performItemClick(position);
        Phone.returnResult(detail, select);
        return labels;
    }

    /**
     * Both the stored row and the label view are checked, because the detail screen reads the row
     * again after each pick.
     */
    private void assertLabel(String label, int type) {
        Cursor cursor = detail.getContentResolver().query(row, null, null, null, null);
        cursor.moveToFirst();
        assertEquals(label, cursor.getString(cursor.getColumnIndexOrThrow("label")));
        assertEquals(type, cursor.getInt(cursor.getColumnIndexOrThrow("label_type")));
        assertEquals(label, shown(R.id.memo_detail_label));
    }
}
