/*
 * Confirmation screen for deleting a memo: OK finishes with RESULT_OK and Cancel with
 * RESULT_CANCELED, so the caller acts only on OK.
 */
package org.ralvoto.voicememos6.ui;

import android.os.Bundle;
import android.view.View;

import org.ralvoto.voicememos6.R;

public class MemoDelete extends BaseUi implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memos_delete);

        // Both buttons share this activity as listener; onClick tells them apart by view id.
        findViewById(R.id.memo_del_ok).setOnClickListener(this);
        findViewById(R.id.memo_del_cancel).setOnClickListener(this);
    }

    //点击OK或者Cancel的处理
    @Override
    public void onClick(View v) {
        // Ids other than the two buttons match no case and do nothing.
        switch(v.getId()) {
            case R.id.memo_del_ok:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.memo_del_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
