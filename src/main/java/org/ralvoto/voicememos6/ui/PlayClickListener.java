/*
 * Handles the play button of a memo row: it reads the audio controller state and starts, resumes
 * or pauses playback of the row's path, swapping the button icon to match. After any click it
 * attaches a completion listener to the list's media player, runs one list refresh, then queues
 * the next.
 */
package org.ralvoto.voicememos6.ui;

import android.view.View;

import org.ralvoto.voicememos6.R;

final class PlayClickListener implements View.OnClickListener {
	final MemoListAdapter adapter;
	final String path;
	final MemoViewHolder holder;
	
	PlayClickListener(final MemoListAdapter adapter, final String path, final MemoViewHolder holder) {
		this.adapter = adapter;
		this.path = path;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		// State 0 starts playback of this path, stores the returned player in the list and then
		// resumes it; state 4 resumes; state 2 pauses; any other state changes neither playback
		// nor the icon.
		int state = adapter.list.audioController.getState();
		if (state == 0) {
			// PLAY
			adapter.list.mediaPlayer = adapter.list.audioController.startPlayback(path);
			adapter.list.audioController.resumePlayback();
			holder.playButton.setImageResource(R.drawable.list_pause);
		} else if (state == 4) {
			// RESUME
			adapter.list.audioController.resumePlayback();
			holder.playButton.setImageResource(R.drawable.list_pause);
		} else if (state == 2) {
			// PAUSE
			adapter.list.audioController.pausePlayback();
			holder.playButton.setImageResource(R.drawable.list_play);
		}
		// Reattached on every click, whatever the state, so finishing playback resets this
		// holder's icon.
		adapter.list.mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this));
		// Same refresh-then-schedule pair as message 1 of MemoListHandler, so the list updates at
		// once and keeps refreshing.
		long next = MemoList.refreshNow(adapter.list);
		MemoList.queueNextRefresh(adapter.list, next);
	}
}
