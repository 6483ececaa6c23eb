/*
 * Static helpers that render a duration in seconds through a format resource chosen by length, and
 * share an audio file through the system chooser.
 */
package org.ralvoto.voicememos6.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Formatter;
import java.util.Locale;

import org.ralvoto.voicememos6.R;

public final class MemoUtils {

    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];

    public static String formatDuration(Context context, long d) {
        String durationformat = context.getString(
                d < 3600 ? R.string.durationformatshort: R.string.durationformatlong
        );
        // The shared builder is emptied so earlier output does not prefix this result.
        builder.setLength(0);
        // Every format gets hours, total minutes, minute within the hour, total seconds and second
        // within the minute; d = 3725 gives 1, 62, 2, 3725, 5.
        formatArgs[0] = d / 3600;
        formatArgs[1] = d / 60;
        formatArgs[2] = (d / 60) % 60;
        formatArgs[3] = d;
        formatArgs[4] = d % 60;
        return formatter.format(durationformat, formatArgs).toString();
    }

    public static void shareFile(Context context, String path) {
        Uri uri = Uri.parse("file:///" + path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        context.startActivity(Intent.createChooser(
                intent, context.getString(R.string.list_share_title)));
    }
}
