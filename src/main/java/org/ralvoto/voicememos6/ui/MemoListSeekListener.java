/*
 * Turns user drags on the seek bar into seek calls on the list's audio controller, scaling the
 * 0..1000 progress by the selected memo's duration; the start and stop of tracking are ignored.
 */
package org.ralvoto.voicememos6.ui;

import android.widget.SeekBar;

final class MemoListSeekListener implements SeekBar.OnSeekBarChangeListener {

	final MemoList list;
	
	MemoListSeekListener(final MemoList list) {
		this.list = list;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code rather than by the user causes no seek; the long cast keeps
		// duration times progress from overflowing int for long durations.
		if (fromUser) {
			// Progress runs 0..1000. A duration of 60000 at progress 250 seeks to 15000.
			int position = (int) ((long) list.selectedDuration * progress / 1000);
			list.audioController.seekTo(position);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
