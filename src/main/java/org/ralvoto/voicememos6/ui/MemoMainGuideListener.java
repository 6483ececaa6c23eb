/*
 * Callback whose action opens the guide screen from the main screen; each onAction call starts a
 * new Guide_Activity with an explicit intent.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Intent;

import mobi.ralvoto.guide.Guide_Activity;
import org.ralvoto.uihelper.common.UpdateCallback;

final class MemoMainGuideListener implements UpdateCallback {
	final MemoMain main;
	
	MemoMainGuideListener(final MemoMain main) {
		this.main = main;
	}
	
	@Override
	public final void onAction() {
		 main.startActivity(new Intent(
				 main, Guide_Activity.class));
	}
}
