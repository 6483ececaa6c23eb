/*
 * Drives the memo list's refresh loop: message 1 refreshes the list screen now and queues the next
 * refresh after the delay that refreshNow returns; other messages do nothing.
 */
package org.ralvoto.voicememos6.ui;

import android.os.Handler;
import android.os.Message;

final class MemoListHandler extends Handler {
	final MemoList list;
	
	MemoListHandler(final MemoList list) {
		this.list = list;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	switch(msg.what) {
    	case 1:

            long delay = MemoList.refreshNow(list);
            MemoList.queueNextRefresh(list, delay);
            break;
            
    	default:
    		;
    	}

    }
}
