/*
 * Tests the trim screen, opened from MemoDetail on a memo of 500 frames, or 10 s. Markers are
 * moved with synthetic touch drags, and the play button's image is read to follow playback. A cut
 * is checked through the returned result, the new file's bytes, the removed old file and the
 * updated row. Further tests cover a long memo on a wide screen, the end of playback, a missing
 * file and a span too short to keep.
 */
package org.ralvoto.voicememos6.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.voicememos6.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoEditTest {
    private File memo;
    private Uri row;
    private MemoDetail detail;
    private MemoEdit edit;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        memo = Phone.write(new File(Phone.recorderDir(), "memo.amr"), Phone.amr(0, 500));
        row = Phone.insert(memo, "09:30:00", 0, 1_700_000_000_000L);
        detail = Phone.openDetail();
        detail.findViewById(R.id.memo_detail_trim).performClick();
        edit = Phone.follow(detail, MemoEdit.class);
    }

    /** A finger's drag of a marker by dx pixels. */
    private void drag(int marker, int dx) {
        View view = edit.findViewById(marker);
        // The gesture is a down, one move and an up at the marker's horizontal centre, with event
        // times 0, 10 and 20 ms.
        int x = (view.getLeft() + view.getRight()) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private String rowValue(String column) {
        Cursor cursor = edit.getContentResolver().query(row, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void playsTheSpanAndTrimCutsItIntoANewFile() throws Exception {
        // The track is 240 px for 10 s: the markers move in by 2 s each.
        assertEquals(240, edit.findViewById(R.id.strenchmarker).getWidth());
        // 48 px of the 240 px track is a fifth of 10 s, so the span becomes 2 s to 8 s.
        drag(R.id.startmarker, 48);
        drag(R.id.endmarker, -48);

        ImageView play = edit.findViewById(R.id.memos_detail_play);
        play.performClick();
        assertEquals(R.drawable.trim_pause_selector, Phone.imageOf(play));
        // 6.6 s of looper time runs past the 6 s span, so playback has stopped and the play image
        // is back.
        Phone.idle(6600);
        assertEquals(R.drawable.trim_play_selector, Phone.imageOf(play));

        edit.findViewById(R.id.memos_detail_cut).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        File trimmed = new File(shadowOf(edit).getResultIntent().getStringExtra("memo_path"));
        // 6000 ms is the kept span, 8 s minus 2 s.
        assertEquals(6000, shadowOf(edit).getResultIntent().getIntExtra("memo_duration", 0));
        assertArrayEquals(Phone.amr(100, 300), Files.readAllBytes(trimmed.toPath()));
        assertFalse(memo.exists());
        assertEquals(trimmed.getAbsolutePath(), rowValue("data"));
        assertEquals("6000", rowValue("duration"));

        Phone.returnResult(detail, edit);
        // The detail screen shows the returned 6000 ms as 0:06 without reading the row.
        assertEquals("0:06", ((TextView) detail.findViewById(R.id.memo_detail_duration)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w1200dp")
    public void aLongMemoOnAWideTrackTrimsToItsSpan() throws Exception {
        // 40 minutes over a 1120 px track: more than an int product of the two holds.
        Phone.insert(Phone.write(new File(Phone.recorderDir(), "lecture.amr"), Phone.amr(0, 120_000)),
                "lecture", 0, 1_800_000_000_000L);
        detail = Phone.openDetail();
        detail.findViewById(R.id.memo_detail_trim).performClick();
        edit = Phone.follow(detail, MemoEdit.class);
        // On the 1120 px track, 280 px is a quarter of 40 minutes, so the last 30 minutes are
        // kept, or 1 800 000 ms.
        drag(R.id.startmarker, 280);
        edit.findViewById(R.id.memos_detail_cut).performClick();
        assertEquals(1_800_000, shadowOf(edit).getResultIntent().getIntExtra("memo_duration", 0));
    }

    @Test
    public void playingToTheEndLeavesNoCheckRunning() {
        // Starting at 2 s leaves 8 s to play, and 9 s of idling runs past the end.
        drag(R.id.startmarker, 48);
        edit.findViewById(R.id.memos_detail_play).performClick();
        Phone.idle(9000);
        // A zero time for the next scheduled task means the main looper has nothing queued, so no
        // position check keeps posting itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aMemoWhoseFileIsGoneShowsWhyAndNeitherPlaysNorTrims() {
        // The file disappears after the screen has opened, so the failure shows up when playing
        // and cutting.
        memo.delete();
        ImageView play = edit.findViewById(R.id.memos_detail_play);
        play.performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(R.drawable.trim_play_selector, Phone.imageOf(play));
        edit.findViewById(R.id.memos_detail_cut).performClick();
        // RESULT_CANCELED is also an activity's default result, so this shows that no OK result
        // was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void aSpanUnderASecondChangesNothing() throws Exception {
        drag(R.id.startmarker, 48);
        // Moving the end marker 1000 px to the left leaves a span of less than a second.
        drag(R.id.endmarker, -1000);
        edit.findViewById(R.id.memos_detail_cut).performClick();

        assertEquals(edit.getString(R.string.memo_short), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // The unchanged bytes and path show that nothing was cut, deleted or rewritten before the
        // span was refused.
        assertArrayEquals(Phone.amr(0, 500), Files.readAllBytes(memo.toPath()));
        assertEquals(memo.getAbsolutePath(), rowValue("data"));
    }
}
