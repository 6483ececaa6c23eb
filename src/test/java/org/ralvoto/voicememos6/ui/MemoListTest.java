/*
 * Tests the memo list screen on three rows: a 5 s memo with a time label, a newer 3 s memo
 * labelled Meeting, and an older row whose file was deleted after insert. Picking a row and then
 * idling the main looper drives that row's play button, the shared seek bar and time texts,
 * sharing and deleting. Playback is followed through audioController's state and mediaPlayer's
 * position, both read straight from the activity.
 */
package org.ralvoto.voicememos6.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MemoListTest {
    private File older;
    private MemoList list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        older = Phone.write(new File(Phone.recorderDir(), "older.amr"), Phone.amr(0, 250));
        File newer = Phone.write(new File(Phone.recorderDir(), "newer.amr"), Phone.amr(0, 150));
        Phone.insert(older, "09:30:00", 0, 1_700_000_000_000L);
        Phone.insert(newer, "Meeting", 2, 1_700_100_000_000L);
        File gone = Phone.write(new File(Phone.recorderDir(), "gone.amr"), Phone.amr(0, 100));
        Phone.insert(gone, "gone", 0, 1_600_000_000_000L);
        // Deleting the file after the insert leaves a row that points at no file.
        gone.delete();
        list = Phone.openList();
        rows = list.findViewById(R.id.memo_list);
    }

    private String text(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private ImageView pick(int row) {
        shadowOf(rows).performItemClick(row);
        // Idling runs what the click posted before the row's views are read.
        Phone.idle(0);
        return rows.getChildAt(row).findViewById(R.id.memos_item_play);
    }

    @Test
    public void listsMemosNewestFirstAndPickingOneEnablesItsControls() {
        // Newest first gives Meeting, then the time-labelled memo, then the oldest row, which has
        // no file.
        assertEquals(3, rows.getChildCount());
        assertEquals("Meeting", text(0, R.id.memos_item_title));
        // 150 frames at 50 a second are 3 s.
        assertEquals("0:03", text(0, R.id.memos_item_duration));
        // Only the shape of the dates is checked: this row shows date and time, while row 1 shows
        // the date alone.
        assertTrue(text(0, R.id.memos_item_create_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("09:30:00", text(1, R.id.memos_item_title));
        assertEquals("0:05", text(1, R.id.memos_item_duration));
        assertTrue(text(1, R.id.memos_item_create_date).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.memos_item_play).getVisibility());
        // The row without a file is greyed with 0xffcccccc and has no play button.
        assertEquals(0xffcccccc, ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());
        // Sharing stays disabled until a row is picked.
        assertFalse(list.findViewById(R.id.memo_share).isEnabled());

        ImageView play = pick(1);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(list.getResources().getColor(R.color.bar_blue),
                ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
        assertTrue(list.findViewById(R.id.memo_share).isEnabled());
        assertTrue(list.findViewById(R.id.memo_del).isEnabled());
        assertTrue(list.findViewById(android.R.id.progress).isEnabled());
        assertEquals("0:00", ((TextView) list.findViewById(R.id.current_positon)).getText().toString());
        // The remaining time is shown as negative, counting down from the full 5 s.
        assertEquals("-0:05", ((TextView) list.findViewById(R.id.current_remain)).getText().toString());

        // A picked row whose file is gone gets no play button.
        assertEquals(View.INVISIBLE, pick(2).getVisibility());
    }

    @Test
    public void playPauseResumeFollowsTheBarAndEnds() {
        ImageView play = pick(1);
        SeekBar bar = list.findViewById(android.R.id.progress);
        play.performClick();
        assertEquals(R.drawable.list_pause, Phone.imageOf(play));
        Phone.idle(2100);
        assertEquals("0:02", ((TextView) list.findViewById(R.id.current_positon)).getText().toString());
        // 2.9 s left shows as -0:02, so the remaining seconds are truncated as well.
        assertEquals("-0:02", ((TextView) list.findViewById(R.id.current_remain)).getText().toString());
        // The bar's full range is 1000, so 2.1 s of 5 s puts it near 420.
        assertTrue(bar.getProgress() >= 400 && bar.getProgress() < 450);

        play.performClick();
        assertEquals(R.drawable.list_play, Phone.imageOf(play));
        Phone.idle(5000);
        assertEquals(4, list.audioController.getState());
        play.performClick();
        assertEquals(R.drawable.list_pause, Phone.imageOf(play));
        Phone.idle(3000);
        // Resumed near 2.1 s, 3 s of idling passes the 5 s end, so the button shows play again.
        assertEquals(R.drawable.list_play, Phone.imageOf(play));
        // The state after the end is the same 0 the error test expects.
        assertEquals(0, list.audioController.getState());
    }

    @Test
    public void aPlaybackErrorShowsItsMessage() {
        // The shadow player reports 5000 ms of media and raises an unknown error 1 s into
        // playback; the provider lambda returns this info for every data source.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
        pick(1).performClick();
        Phone.idle(1500);
        assertEquals(list.getString(R.string.error_sdcard_access),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the error dialog the controller is back in the same state as after playback ends.
        assertEquals(0, list.audioController.getState());
    }

    @Test
    public void draggingTheBarSeeksThePlayer() throws Exception {
        // Row 1 is the 5 s memo, and one press is enough to move the bar.
        assertDragSeeks(1, 5000, 1);
        // 40 minutes at progress 900: more than an int product of the two holds.
        Phone.insert(Phone.write(new File(Phone.recorderDir(), "long.amr"), Phone.amr(0, 120_000)),
                "long", 0, 1_800_000_000_000L);
        list = Phone.openList();
        rows = list.findViewById(R.id.memo_list);
        // The 40-minute memo is the newest, so it is row 0; 18 presses of 50 from the start reach
        // 900.
        assertDragSeeks(0, 2_400_000, 18);
    }

    private void assertDragSeeks(int row, int duration, int presses) {
        ImageView play = pick(row);
        play.performClick();
        // The second click pauses at once, so the player holds still while the bar is moved.
        play.performClick();
        SeekBar bar = list.findViewById(android.R.id.progress);
        int before = bar.getProgress();
        for (int i = 0; i < presses; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Each DPAD_RIGHT moves the bar by its key increment of 50 out of 1000.
        assertEquals(before + 50 * presses, bar.getProgress());
        Phone.idle(0);
        // The expected seek is duration times progress over 1000 in long arithmetic: 2 400 000 ×
        // 900 / 1000 gives 2 160 000 ms.
        assertEquals((int) ((long) duration * bar.getProgress() / 1000), list.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void shareSendsTheMemoFile() {
        // Row 1 is the older memo, the one whose file is compared below.
        pick(1);
        list.findViewById(R.id.memo_share).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The memo is sent as a file URI pointing at the picked memo's own path.
        assertEquals("file", stream.getScheme());
        assertEquals(older, new File(stream.getPath()));
    }

    @Test
    public void deleteRemovesTheRowAndTheFileOnlyOnOk() {
        pick(1);
        list.findViewById(R.id.memo_del).performClick();
        MemoDelete delete = Phone.follow(list, MemoDelete.class);
        delete.findViewById(R.id.memo_del_cancel).performClick();
        Phone.returnResult(list, delete);
        assertEquals(3, list.getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null).getCount());
        // Cancel keeps all three rows and the file.
        assertTrue(older.exists());

        list.findViewById(R.id.memo_del).performClick();
        delete = Phone.follow(list, MemoDelete.class);
        delete.findViewById(R.id.memo_del_ok).performClick();
        Phone.returnResult(list, delete);
        assertEquals(2, list.getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null).getCount());
        assertFalse(older.exists());
        // With the picked row gone, delete is disabled again and the list drops to two rows.
        assertFalse(list.findViewById(R.id.memo_del).isEnabled());
        assertEquals(2, rows.getChildCount());
    }
}
