package org.ralvoto.uihelper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's uihelper library, which no registry serves: a flag is true until
 * markFlag marks its key, kept in SharedPreferences.
 */
public final class PreferenceHelper {
    public static boolean getFlag(Context context, String key) {
        return preferences(context).getBoolean(key, true);
    }

    public static void markFlag(Context context, String key) {
        preferences(context).edit().putBoolean(key, false).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("uihelper", Context.MODE_PRIVATE);
    }
}
