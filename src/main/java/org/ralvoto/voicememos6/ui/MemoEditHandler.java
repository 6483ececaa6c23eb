/*
 * Handler that makes the memo edit screen run scheduleStopCheck for every message, whatever its
 * what value; the message content is never read.
 */
package org.ralvoto.voicememos6.ui;

import android.os.Handler;
import android.os.Message;

final class MemoEditHandler extends Handler {
	final MemoEdit edit;
	
	MemoEditHandler(final MemoEdit edit) {
		this.edit = edit;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		edit.scheduleStopCheck();
	}
}
