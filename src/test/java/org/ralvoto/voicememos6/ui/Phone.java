/*
 * Fakes the phone parts that recording touches. setUp mounts storage, registers 1000 free blocks
 * and lets the shadow player read a duration from any file in the recorder folder. speak acts as
 * the microphone by writing AMR frames into whatever segment file is still empty there. launch,
 * openList, openDetail and follow start activities from real intents and run the looper once, and
 * idle moves the main looper's clock so that timers fire.
 */
package org.ralvoto.voicememos6.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * What the phone gives the tests: mounted storage with free blocks, a microphone that writes
 * AMR-NB frames (type 7: 32 bytes, 20 ms) and a player that takes each file's duration from its
 * frames and refuses an empty file.
 */
final class Phone {
    static final int FRAME_BYTES = 32;

    static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The provider is consulted when the player is given a source, so files written after
        // setUp are found. It returns null for an empty or unknown file, which leaves the player
        // without media info for that file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File file : recorderDir().listFiles()) {
                if (DataSource.toDataSource(file.getAbsolutePath()).equals(source) && file.length() > 0) {
                    return new ShadowMediaPlayer.MediaInfo(durationOf(file), 0);
                }
            }
            return null;
        });
    }

    /**
     * Makes the folder on every call. If a plain file holds the name, mkdirs fails quietly and
     * listFiles on the result gives null.
     */
    static File recorderDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Recorder");
        dir.mkdirs();
        return dir;
    }

    static int durationOf(File file) {
        // The cast comes before the division, and the division drops part frames. For example, 250
        // frames are 8006 bytes, and (8006 - 6) / 32 * 20 = 5000 ms.
        return (int) (file.length() - 6) / FRAME_BYTES * 20;
    }

    /** The header, then frames whose bytes after the first are their index. */
    static byte[] amr(int firstFrame, int frames) {
        byte[] bytes = new byte[6 + frames * FRAME_BYTES];
        System.arraycopy("#!AMR\n".getBytes(), 0, bytes, 0, 6);
        for (int i = 0; i < frames; i++) {
            // Every frame starts with this fixed byte; the other 31 hold firstFrame + i cast to
            // byte, so index 256 wraps to 0.
            bytes[6 + i * FRAME_BYTES] = 0x3C;
            for (int j = 1; j < FRAME_BYTES; j++) {
                bytes[6 + i * FRAME_BYTES + j] = (byte) (firstFrame + i);
            }
        }
        return bytes;
    }

    static File write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The microphone: frames written where the recorder writes, its still empty segment file. */
    static void speak(int firstFrame, int frames) throws IOException {
        for (File file : recorderDir().listFiles()) {
            if (file.length() == 0) {
                write(file, amr(firstFrame, frames));
            }
        }
    }

    static Uri insert(File file, String label, int labelType, long created) {
        ContentValues values = new ContentValues();
        values.put("data", file.getAbsolutePath());
        values.put("label", label);
        values.put("label_type", labelType);
        values.put("created", created);
        // This is whole seconds when created is in milliseconds. Duration is read from the file,
        // so write the file first.
        values.put("modified", created / 1000);
        values.put("duration", durationOf(file));
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MemoColumns.CONTENT_URI, values);
    }

    static <T extends Activity> T launch(Class<T> type) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.ralvoto.voicememos6");
        return open(type, launch);
    }

    /** The list, as MemoMain's list button opens it after the guide. */
    static MemoList openList() {
        MemoMain main = launch(MemoMain.class);
        // Takes the guide's intent off the queue so that follow reads the list's intent.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.list_record).performClick();
        return follow(main, MemoList.class);
    }

    /** MemoDetail, as the first row's detail button opens it. */
    static MemoDetail openDetail() {
        // Needs at least one row in the provider, or getChildAt(0) is null.
        MemoList list = openList();
        ((ListView) list.findViewById(R.id.memo_list)).getChildAt(0)
                .findViewById(R.id.memos_item_detail).performClick();
        return follow(list, MemoDetail.class);
    }

    /** Starts the activity that "from" started last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; idle(0) then runs what they posted without moving
        // the clock.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Hands the result that the finished child set to the parent that started it for one. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        // receiveResult finds the request made with the child's own intent, so the parent gets
        // back the request code it started the child with.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle(0);
    }

    static void idle(long millis) {
        // Advances the clock and runs every task that falls due, so ticking timers fire as they
        // would on a phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int imageOf(ImageView view) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
