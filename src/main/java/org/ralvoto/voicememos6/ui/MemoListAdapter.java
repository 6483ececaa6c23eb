/*
 * Binds memo rows from a cursor to the memos_item layout and highlights the row whose index equals
 * the list's selectedIndex. getView sets the shared highlight state before delegating to
 * SimpleCursorAdapter, which calls newView for new rows and bindView for each row; bindView then
 * reads that state. Each row keeps a MemoViewHolder in its tag. Rows whose file exists get fresh
 * detail and play click listeners that carry the memo id, path and holder.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.b.MemoUtils;

final class MemoListAdapter extends SimpleCursorAdapter {
	
	final MemoList list;

	public MemoListAdapter(final MemoList list, Context context, Cursor c,
			String[] from, int[] to) {
		super(context, R.layout.memos_item, c, from, to);
		this.list = list;
		this.context = context;
		// White until getView picks the color for a row.
		highlightColor = 0xffffffff;
		
		// Column indexes are looked up once and only for a non-null cursor; with a null cursor
		// they stay 0. getColumnIndexOrThrow throws if any named column is missing.
		if(c != null) {
			labelColumn = c.getColumnIndexOrThrow("label");
			labelTypeColumn = c.getColumnIndexOrThrow("label_type");
			durationColumn = c.getColumnIndexOrThrow("duration");
			createdColumn = c.getColumnIndexOrThrow("created");
			idColumn = c.getColumnIndexOrThrow("_id");
			dataColumn = c.getColumnIndexOrThrow("data");
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Log.d("memo","getView, mCurrentPosition:"+list.selectedIndex);
    	// This has to run before super.getView, because bindView reads list.active and
    	// highlightColor for the row being bound; list.active therefore describes only the row
    	// currently being drawn.
    	if(list.selectedIndex == position) {
    		list.active = true;
    		highlightColor = list.getResources().getColor(R.color.bar_blue);
    	} else {
    		list.active = false;
    		highlightColor = 0xffffffff;
    	}
    	return super.getView(position, convertView, parent);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Child views are found once per new row and cached in the holder stored as the view tag,
		// which bindView reads back.
		View v = super.newView(context, cursor, parent);
		MemoViewHolder holder = new MemoViewHolder(this);
		holder.playButton = (ImageView) v.findViewById(R.id.memos_item_play);
		holder.titleView = (TextView) v.findViewById(R.id.memos_item_title);
		holder.createDateView = (TextView) v
				.findViewById(R.id.memos_item_create_date);
		holder.detailButton = (ImageView) v
				.findViewById(R.id.memos_item_detail);
		holder.durationView = (TextView) v
				.findViewById(R.id.memos_item_duration);
		holder.idView = (TextView) v.findViewById(R.id.memos_item__id);
		holder.pathView = (TextView) v.findViewById(R.id.memos_item_path);
		v.setTag(holder);
		return v;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		final MemoViewHolder holder = (MemoViewHolder) view.getTag();
		holder.titleView.setText(cursor.getString(labelColumn));

		String path;
		Integer memoId;
		int duration = cursor.getInt(durationColumn);
		// A zero duration shows an empty label instead of a formatted time.
		if (duration == 0) {
			holder.durationView.setText("");
		} else {
			// Integer division drops the remainder before formatting, so 65400 becomes 65.
			holder.durationView.setText(MemoUtils.formatDuration(context,
					(duration / 1000)));
			holder.durationView.setTag(duration);
		}
		long created = cursor.getLong(createdColumn);

		String dateTimeFormat = list
				.getString(R.string.date_time_format);
		String timeFormat;
		// Label type 0 shows the creation time with the date-only format; every other type uses
		// the date and time format.
		if (cursor.getInt(labelTypeColumn) == 0) {
			timeFormat = list.getString(R.string.date_format);
		} else {
			timeFormat = dateTimeFormat;
		}
		// A new formatter is built on each bind; created is read as milliseconds since the epoch,
		// as Date expects.
		SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat);
		String dateStr = timeFormatter.format(new Date(created));
		holder.createDateView.setText(dateStr);
		path = cursor.getString(dataColumn); // path
		
		memoId = cursor.getInt(idColumn); // id

		// Path and id are stored as tags on the path and id views; their text is not set here.
		holder.pathView.setTag(path);
		holder.idView.setTag(memoId);
		File file = new File(path);
		
		// A memo whose file is missing still gets a row, but with a disabled detail button, a
		// hidden play button and no new click listeners.
		if(!file.exists()) {
			holder.detailButton.setEnabled(false);
			holder.playButton.setVisibility(View.INVISIBLE);
    		// Missing-file rows take the highlight color and white text when selected, and a gray
    		// background with dark text otherwise.
    		if(list.active) {
    			view.setBackgroundColor(highlightColor);
    			holder.titleView.setTextColor(0xffffffff);
    			holder.createDateView.setTextColor(0xffffffff);
    			holder.durationView.setTextColor(0xffffffff);
    		} else {
    			view.setBackgroundColor(0xffcccccc);
    			holder.titleView.setTextColor(0xff000000);
    			holder.createDateView.setTextColor(0xff888888);
    			holder.durationView.setTextColor(0xff0000ff);
    		}
		} else {
			// For an existing file only the selected row shows the play button; unselected rows
			// also reset its image to the play icon.
			if(list.active) {
				holder.playButton.setVisibility(View.VISIBLE);
				holder.titleView.setTextColor(0xffffffff);
				holder.createDateView.setTextColor(0xffffffff);
				holder.durationView.setTextColor(0xffffffff);
			} else {
				holder.playButton.setVisibility(View.INVISIBLE);
				holder.titleView.setTextColor(0xff000000);
				holder.createDateView.setTextColor(0xff888888);
				holder.durationView.setTextColor(0xff0000ff);
				holder.playButton.setImageResource(R.drawable.list_play);
			}
			// Here highlightColor is the blue bar color on the selected row and white on every
			// other row.
			view.setBackgroundColor(highlightColor);
			holder.detailButton.setEnabled(true);
			// New listeners are built on every bind so each carries the current row's memo id,
			// path and holder.
			holder.detailButton.setOnClickListener(new MemoDetailClickListener(this, memoId));
			holder.playButton.setOnClickListener(new PlayClickListener(this, path, holder));
		}
	}

	/**
	 * Empty override: the cursor given at construction stays bound, and the column indexes read
	 * from it stay valid.
	 */
	@Override
	public final void changeCursor(Cursor cursor) {

	}

	/**
	 * Read by the detail listener to start the detail activity.
	 */
	Context context;
	private int highlightColor;

	private int labelColumn;
	private int labelTypeColumn;
	private int durationColumn;
	private int createdColumn;
	private int idColumn;
	private int dataColumn;
}
