/*
 * Drives MemoMain in Robolectric on the simulated storage, microphone and player that Phone sets
 * up. Tests click the record and list buttons and let the main looper's clock run with Phone.idle.
 * They then check the time label, the list button's icon, the joined file and the rows in the memo
 * provider. Recording tests call Phone.setUp before launching; the refusal test leaves it out so
 * that its first click meets storage with no free space.
 */
package org.ralvoto.voicememos6.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import mobi.ralvoto.guide.Guide_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoMainTest {

    @Test
    public void firstStartOpensTheGuideAndReportsASecondStartOpensNone() {
        // Robolectric starts each test with fresh app state, so this is a first start;
        // getNextStartedActivity takes the guide's intent off the queue.
        MemoMain main = Phone.launch(MemoMain.class);
        assertEquals(Guide_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stub's report logs one line under this tag per call.
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsAgent").size());

        // Launched in the same test, so it sees whatever the first start left behind.
        MemoMain again = Phone.launch(MemoMain.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void recordPauseResumeAndStopSaveOneJoinedMemo() throws Exception {
        Phone.setUp();
        MemoMain main = Phone.launch(MemoMain.class);
        ImageView record = main.findViewById(R.id.start_record);
        ImageView list = main.findViewById(R.id.list_record);
        TextView time = main.findViewById(R.id.record_time);

        // Opens the first segment, which speak fills with frames 0 to 149, that is 3000 ms of
        // audio.
        record.performClick();
        Phone.speak(0, 150);
        // After 3500 ms the label reads 00:03, so part seconds are not shown.
        Phone.idle(3500);
        assertEquals("Recording 00:03", time.getText().toString());
        assertEquals(R.drawable.main_stop_selector, Phone.imageOf(list));
        record.performClick();
        // Another 1000 ms while paused leaves the label at 00:03, so paused time is not counted.
        Phone.idle(1000);
        assertEquals("Paused 00:03", time.getText().toString());
        // Resuming opens a second, empty segment; speak fills only that one, since the first
        // already holds bytes.
        record.performClick();
        Phone.speak(150, 100);
        list.performClick();

        Cursor row = main.getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        File memo = new File(row.getString(row.getColumnIndexOrThrow("data")));
        // One header, then frames 0 to 249 in order: the second segment's header was dropped and
        // its frames were appended.
        assertArrayEquals(Phone.amr(0, 250), Files.readAllBytes(memo.toPath()));
        assertEquals(1, Phone.recorderDir().list().length);
        // 250 frames of 20 ms give 5000 ms.
        assertEquals(5000, row.getInt(row.getColumnIndexOrThrow("duration")));
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("label_type")));
        long created = row.getLong(row.getColumnIndexOrThrow("created"));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(created)),
                row.getString(row.getColumnIndexOrThrow("label")));
        assertEquals(R.drawable.main_list_selector, Phone.imageOf(list));

        // A memo under 1000 ms gets no row.
        record.performClick();
        // 49 frames are 980 ms; speak skips the saved memo because it is not empty.
        Phone.speak(0, 49);
        list.performClick();
        assertEquals(1, main.getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null).getCount());
        // Nor does one stopped before it caught anything, which the player refuses.
        record.performClick();
        // Nothing is spoken, so the segment stays at zero bytes and Phone's player has no media
        // info for it.
        list.performClick();
        assertEquals(1, main.getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(R.drawable.main_list_selector, Phone.imageOf(list));
    }

    @Test
    public void aSegmentPausedBeforeItCaughtAnythingAddsNothingToTheMemo() throws Exception {
        Phone.setUp();
        MemoMain main = Phone.launch(MemoMain.class);
        ImageView record = main.findViewById(R.id.start_record);
        record.performClick();
        record.performClick();
        // Set aside while the microphone fills the next segment, so that it stays empty.
        File empty = Phone.recorderDir().listFiles()[0];
        // This path is outside recorderDir, so speak, which fills every empty file there, skips
        // it.
        File aside = new File(Phone.recorderDir().getParentFile(), empty.getName());
        empty.renameTo(aside);
        record.performClick();
        Phone.speak(0, 100);
        // Moved back to its own path before stop, so the empty segment is there to be joined.
        aside.renameTo(empty);
        main.findViewById(R.id.list_record).performClick();
        // Just the 100 spoken frames under one header: the empty segment added no header and no
        // frames.
        assertArrayEquals(Phone.amr(0, 100), Files.readAllBytes(main.audioController.getOutputFile().toPath()));
    }

    @Test
    public void leavingTheScreenWhileRecordingSavesTheMemoAndStopsTheTimer() throws Exception {
        Phone.setUp();
        ActivityController<MemoMain> screen = Robolectric.buildActivity(MemoMain.class).setup();
        screen.get().findViewById(R.id.start_record).performClick();
        Phone.speak(0, 100);
        // 100 frames make 2000 ms, above the 1000 ms minimum, so leaving the screen should save a
        // row.
        Phone.idle(2000);
        screen.pause().stop();
        Phone.idle(0);
        assertEquals(1, screen.get().getContentResolver().query(MemoColumns.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(R.drawable.main_list_selector, Phone.imageOf(screen.get().findViewById(R.id.list_record)));
        // Duration.ZERO means no task is left scheduled on the main looper, so the timer has
        // stopped ticking.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void refusedOrFailedRecordingShowsWhy() throws Exception {
        MemoMain main = Phone.launch(MemoMain.class);
        ImageView record = main.findViewById(R.id.start_record);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // No stats are registered for the storage directory, so no free space is seen and the
        // full-storage tip shows.
        record.performClick();
        assertTips(R.string.storage_is_full);

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        record.performClick();
        assertTips(R.string.insert_sd_card);

        // The recordings folder can't be made: a file stands in its place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Recorder").createNewFile();
        record.performClick();
        assertTips(R.string.error_sdcard_access);
        assertEquals(0, main.audioController.getState());
    }

    /**
     * Reset after each check, so a later check can't pass on a dialog left over from an earlier
     * click.
     */
    private static void assertTips(int message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), dialog.getMessage().toString());
        assertEquals("Voice Memos", dialog.getTitle().toString());
        ShadowAlertDialog.reset();
    }
}
