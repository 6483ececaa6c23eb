/*
 * Shows the labels as a list and returns the one the user picks to the activity that started it.
 * LabelAdapter builds the rows and is given this activity, and a row click ends the activity with
 * that row's position.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.ralvoto.voicememos6.R;

/**
 * Lists the labels with a check on the one handed in as "label_type". Picking a row returns its
 * position as "label_type" with RESULT_OK.
 */
public class LabelSelect extends BaseUi implements AdapterView.OnItemClickListener {
    String[] labels; // filled by LabelAdapter
    int selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_select);

        // With no extra, position 0 is taken as the current one.
        selected = getIntent().getIntExtra("label_type", 0);
        ListView listView = (ListView) findViewById(R.id.label_list);
        listView.setAdapter(new LabelAdapter(this, this));
        listView.setOnItemClickListener(this);
        findViewById(R.id.label_back).setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is returned as the label type, so the list order must match the
        // label_type values the caller stores.
        setResult(RESULT_OK, new Intent().putExtra("label_type", position));
        finish();
    }
}
