/*
 * Shows the recording time as a status word plus an elapsed time formatted by DateUtils; the text
 * and the seconds shown depend on the main screen's audio controller state.
 */
package org.ralvoto.voicememos6.ui;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import org.ralvoto.voicememos6.R;

/**
 * Message 1 updates the recording time label and reposts itself every 1000 ms while recording.
 */
final class RecordTimerHandler extends Handler {
	final MemoMain main;
	
	RecordTimerHandler(final MemoMain main) {
		this.main = main;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	switch(msg.what) {
    	case 1:
    		// update time count
    		String displayText;
    		int timeCount = 0;
    		int state = main.audioController.getState();
    		displayText = main.getString(R.string.recording);
    		// State 1 shows the running elapsed time; state 0 shows the accumulated seconds once
    		// and clears them, so a later message in state 0 shows zero; state 3 shows the
    		// accumulated seconds with the stop text; any other state shows zero with the
    		// recording text.
    		if(state == 1) {
    			timeCount = main.audioController.getElapsedTime();
    		} else if(state == 0) {
    			timeCount = main.audioController.getAccumulatedSeconds();
    			main.audioController.resetAccumulatedTime();
    		} else if(state == 3) {
    			timeCount = main.audioController.getAccumulatedSeconds();
    			displayText = main.getString(R.string.record_stop);
    		}
    		// formatElapsedTime turns seconds into a clock string, for example 75 into 01:15.
    		String timerWording = DateUtils.formatElapsedTime(timeCount);
    		main.recordTimeText.setText(displayText + " " + timerWording);
    		// Other states post nothing, so the loop ends after this update and needs a new
    		// message 1 to start again.
    		if(state == 1) {
    			sendEmptyMessageDelayed(1, 1000);
    		}
    		break;
    	default:
    		;
    	}
    }
}
