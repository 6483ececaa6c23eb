/*
 * Draws a meter needle over a background drawable, with the needle angle driven by the attached
 * recorder's amplitude. Each onDraw computes a target angle, lets the needle rise at once but fall
 * by at most 0.18 radians per frame, and draws it from a pivot near the bottom center. It
 * schedules another frame every 70 ms while the recorder is in state 1.
 */
package org.ralvoto.voicememos6.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.b.VoiceRecorder;

public class VUMeter extends View {
    /**
     * Current needle angle in radians, kept between frames so the fall can be limited.
     */
    float level;
    Paint needlePaint;
    VoiceRecorder recorder;
    
    Paint whitePaint;

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }
    
    public VUMeter(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_vu));

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(0xFFFFFFFF);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(0xFF000000);
        needlePaint.setStrokeWidth(3f);
        
        recorder = null;
        
        level = 0;
    }

    /**
     * With null the needle aims at its rest angle; invalidate draws one frame at once, and that
     * frame starts the redraw loop if the recorder is in state 1.
     */
    public void setRecorder(VoiceRecorder r) {
        recorder = r;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // needle angle at rest, in radians
        float target = 0.6731984f;

        if (recorder != null) {
            float val = recorder.getAmplitude();
            // The amplitude divided by 32768 scales the swing: an amplitude of 16384 adds about
            // 0.898 to the rest angle.
            target = target + 1.795196f * val / 32768;
        }
        
        if (target > level) {
            level = target;
        } else {
            // A falling target lowers the needle by at most 0.18 per frame: from 2.0 toward 0.673
            // the needle reads 1.82, then 1.64, and so on.
            level = Math.max(target, level - 0.18f);
        }

        // 2.4683945 is about the rest angle plus the full 1.795196 swing, so the needle stops
        // where an amplitude of 32768 would put it.
        level = Math.min(2.4683945f, level);

        final float width = getWidth();
        final float height = getHeight();

        // The pivot sits at the horizontal center, 13.5 px above the bottom, and the needle length
        // is 7.3/13 of the height, so a view 130 px tall gets a 73 px needle pivoting at y 116.5.
        final float px = width / 2;
        final float py = height - 3.5f - 10;
        final float pl = height * 7.3f / 13f;

        final float cos = (float) Math.cos(level);
        final float sin = (float) Math.sin(level);
        
        // The free end sits at angle level measured from pointing left, rising to straight up at
        // about 1.571; both ends are shifted 2 px right and down.
        canvas.drawLine(px - pl * cos + 2, py - pl * sin + 2, px + 2, py + 2,
                needlePaint);

        // keep animating while recording
        if (recorder != null
                && recorder.getState() == 1) {
            // Without this repost the needle stays at its last angle once the recorder is null or
            // not in state 1.
            postInvalidateDelayed(70);
        }
    }
}
