/*
 * Click handler for a memo row's detail button: it opens the MemoDetail screen through the
 * adapter's context, passing the memo id it was built with.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Intent;
import android.view.View;

final class MemoDetailClickListener implements View.OnClickListener{
	final MemoListAdapter adapter;
	final Integer memoId;
	
	MemoDetailClickListener(final MemoListAdapter adapter, final Integer memoId) {
		this.adapter = adapter;
		this.memoId = memoId;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(adapter.context, MemoDetail.class); 
		// The id travels as an Integer extra under the key memo_id.
		intent.putExtra("memo_id", memoId);
		adapter.context.startActivity(intent);
	}
}
