/*
 * Runs when the media player finishes: it puts the play icon back on the row button of the click
 * that started playback and stops playback through the list's audio controller.
 */
package org.ralvoto.voicememos6.ui;

import android.media.MediaPlayer;

import org.ralvoto.voicememos6.R;

final class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

	final PlayClickListener clickListener;
	
	PlayCompletionListener(final PlayClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		// The holder comes from the click listener, so this is the row that was bound when the
		// play button was clicked.
		this.clickListener.holder.playButton.setImageResource(R.drawable.list_play);
		this.clickListener.adapter.list.audioController.stopPlayback();
	}

}
