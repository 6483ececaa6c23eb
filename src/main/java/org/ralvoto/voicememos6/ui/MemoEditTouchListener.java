/*
 * Touch handler that drags the start and end trim markers of the memo edit screen along a track
 * and keeps the stretch bar between them in step. On touch down it samples marker edges into
 * fields of MemoEdit. On each move it shifts the touched marker by the finger's horizontal change,
 * clamped so the start marker stays right of the left padding and left of the end marker, and the
 * end marker the mirror of that. On release it stores both trim positions in MemoEdit.
 */
package org.ralvoto.voicememos6.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class MemoEditTouchListener implements View.OnTouchListener {
    /**
     * Raw screen x of the last down or move event; it starts at -1 and is never set back to -1
     * here, so the padding and track width are sampled only on the first touch down.
     */
    int downX;
	final MemoEdit edit;
	
	MemoEditTouchListener(final MemoEdit edit) {
		this.edit = edit;
		downX = -1;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (downX == -1) {
				edit.startPadding = edit.startMarker.getLeft();
				edit.endPadding = edit.endMarker.getRight();
				edit.trackWidth =  edit.endMarker.getLeft() - edit.startMarker.getRight();
			}
			// Sampled on every down: the start marker's current left edge and the end marker's
			// right edge, which the move clamps use as the other marker's bound during this drag.
			edit.markerHeight = edit.startMarker.getLeft();
			edit.markerWidth = edit.endMarker.getRight();
			
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getRawX();
			int deltaX = moveX - downX;
			int left = v.getLeft() + deltaX;
			int right = v.getRight() + deltaX;
			if (v == edit.startMarker) {
				// Clamp example: startPadding 20 and a computed left of 15 raise deltaX by 5 and
				// put left at 20, so the stretch bar below moves by the corrected amount too.
				if (left < edit.startPadding) {
					Log.d("prb1", "left:" + left + "mMarginLeft:" + edit.startPadding);
					deltaX = deltaX + edit.startPadding - left;
					left = edit.startPadding;
					right = left + edit.startMarker.getWidth();
				}
				// The start marker's right edge may not pass the end marker's left edge as sampled
				// at touch down, which is markerWidth minus the end marker's width.
				if (right > edit.markerWidth - edit.endMarker.getWidth()) {
					deltaX = deltaX + edit.markerWidth - edit.endMarker.getWidth() - right;
					right = edit.markerWidth - edit.endMarker.getWidth();
					left = right - edit.startMarker.getWidth();
				}
			}
			if (v == edit.endMarker) {
				// The end marker's left edge may not pass the start marker's right edge as sampled
				// at touch down.
				if (left < edit.markerHeight + edit.startMarker.getWidth()) {
					deltaX = deltaX + edit.markerHeight + edit.startMarker.getWidth() - left;
					left = edit.markerHeight + edit.startMarker.getWidth();
					right = left + edit.endMarker.getWidth();
				}
				if (right > edit.endPadding) {
					deltaX = deltaX + edit.endPadding - right;
					right = edit.endPadding;
					left = right - edit.endMarker.getWidth();
				}
			}
			v.layout(left, v.getTop(), right, v.getBottom());
			int sLeft = edit.stretchMarker.getLeft();
			int sRight = edit.stretchMarker.getRight();
			// Only the stretch bar edge next to the dragged marker moves, and it moves by the same
			// clamped deltaX.
			if (v == edit.startMarker) {
				sLeft += deltaX;
			}
			if (v == edit.endMarker) {
				sRight += deltaX;
			}
			edit.stretchMarker.layout(sLeft, edit.stretchMarker.getTop(),
					sRight, edit.stretchMarker.getBottom());
			// Resetting the reference on each move makes every deltaX relative to the previous
			// event, not to the down position.
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			// Trim positions are measured from the track start: a stretch left of 150,
			// startPadding 20 and a start marker width of 30 give startMarkerX 100; endMarkerX
			// applies the same offset to the stretch bar's right edge.
			edit.startMarkerX = edit.stretchMarker.getLeft()
					- edit.startPadding - edit.startMarker.getWidth();
			edit.endMarkerX = edit.stretchMarker.getRight() - edit.startPadding
					- edit.startMarker.getWidth();
			break;
		}
		// Every event is consumed so the view keeps receiving move and up events.
		return true;
	}
}
