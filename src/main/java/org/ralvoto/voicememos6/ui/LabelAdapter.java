/*
 * Supplies the rows of the label list: the constructor loads the label names from a string array
 * resource into the labels field of its LabelSelect, and getCount and getView read that field and
 * the selected index back from it. Each row shows a name and an icon whose image and visibility
 * depend on the row index and the current selection.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.ralvoto.voicememos6.R;

final class LabelAdapter extends BaseAdapter {
	
	final LabelSelect select;
	
	public LabelAdapter(final LabelSelect select, Context ctx) {
		this.select = select;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The labels array is filled here, so getCount and getView work only once this constructor
		// has run.
		select.labels = select.getResources().getStringArray(R.array.labels);
	}

	@Override
	public final Object getItem(int position) {
		// Item and id are both the row index itself; getItem returns it boxed.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View contentView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is passed; a reused row has its text and
		// icon visibility set again below.
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.label_item, null);
		}
		TextView name = (TextView) contentView.findViewById(R.id.label_name);
		name.setText(select.labels[position]);

		ImageView check = (ImageView) contentView.findViewById(R.id.label_check);
		// Index 7 always shows the arrow image, even when it is the selected index, so its
		// checkbox never appears.
		if (position == 7) {
			check.setImageResource(R.drawable.arrow_left);
			check.setVisibility(View.VISIBLE);
		} else if (select.selected == position) {
			check.setImageResource(android.R.drawable.checkbox_on_background);
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.INVISIBLE);
		}
		
		return contentView;
	}

	@Override
	public final int getCount() {
		return select.labels.length;
	}
	
	private LayoutInflater inflater;
}
