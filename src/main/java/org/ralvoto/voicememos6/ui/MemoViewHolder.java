/*
 * Per-row cache of a memo row's child views, filled once in MemoListAdapter.newView and stored in
 * the row's tag, so bindView and the play listener reach them without further lookups.
 */
package org.ralvoto.voicememos6.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class MemoViewHolder {
	ImageView playButton;
	TextView titleView;
	TextView durationView;
	ImageView detailButton;
	TextView pathView;
	TextView idView;
	TextView createDateView;

	final MemoListAdapter adapter;
	
	MemoViewHolder(final MemoListAdapter adapter) {
		this.adapter = adapter;
	}
}
