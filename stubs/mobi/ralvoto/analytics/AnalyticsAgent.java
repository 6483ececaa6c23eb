package mobi.ralvoto.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics library, which no registry serves: report() only logs the
 * start under the tag "AnalyticsAgent" and sends nothing.
 */
public final class AnalyticsAgent {
    private final Context context;

    private AnalyticsAgent(Context context) {
        this.context = context;
    }

    public static AnalyticsAgent getInstance(Context context) {
        return new AnalyticsAgent(context);
    }

    public void report() {
        Log.i("AnalyticsAgent", "report " + context.getPackageName());
    }
}
