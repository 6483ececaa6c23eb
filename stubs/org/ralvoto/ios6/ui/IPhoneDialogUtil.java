package org.ralvoto.ios6.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the maker's dialog library, which no registry serves: a plain AlertDialog with the
 * given title and message and an OK button.
 */
public final class IPhoneDialogUtil {
    public static void showTipsDialog(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
