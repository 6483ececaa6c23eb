/*
 * Click handler that closes the label selection screen it holds by calling finish on it, whatever
 * view was clicked.
 */
package org.ralvoto.voicememos6.ui;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final LabelSelect select;
	
	FinishClickListener(final LabelSelect select) {
		this.select = select;
	}

	@Override
	public final void onClick(View v) {
		select.finish();
	}
}
