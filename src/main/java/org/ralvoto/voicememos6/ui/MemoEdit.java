/*
 * Trims one memo whose path and row id arrive as the intent extras "memo_path" and "memo_id".
 * Touch listeners sit on the start and end markers, whose pixel x positions are scaled by
 * trackWidth onto the audio duration in preparePlayback, giving startPosition and endPosition.
 * Both preview and cut read those fields, so preparePlayback must run first. Play previews from
 * startPosition, and scheduleStopCheck polls through progressHandler until playback passes
 * endPosition. Cut writes the range to a new file with AudioCutter, deletes the source, updates
 * the row and returns the new path and trimmed duration as the result.
 */
package org.ralvoto.voicememos6.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.ralvoto.ios6.ui.IPhoneDialogUtil;
import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.ralvoto.voicememos6.b.AudioCutter;
import org.ralvoto.voicememos6.b.StateListener;
import org.ralvoto.voicememos6.b.VoiceRecorder;

public class MemoEdit extends BaseUi
        implements View.OnClickListener, StateListener {

    private String memoPath; // 语音文件路径
    private int memoId; // 语音文件ID
    /**
     * Track width in pixels used to scale marker x positions to milliseconds; while it stays 0,
     * preparePlayback leaves the positions alone and startPlayback schedules no stop check.
     */
    int trackWidth;

    /**
     * Controller whose startPlayback returns the MediaPlayer kept in mediaPlayer; its getState
     * value drives the play button and the stop check.
     */
    private VoiceRecorder audioController;
    private MediaPlayer mediaPlayer;
    private ImageView playButton; // 播放按钮
    private TextView cutButton; // 裁剪按钮
    /**
     * Left package-private, as are the marker coordinates below, so other classes in this package
     * can reach them.
     */
    ImageView startMarker, endMarker, stretchMarker;
    /**
     * startMarkerX and endMarkerX are pixel offsets along the track that preparePlayback converts
     * into startPosition and endPosition.
     */
    int startPadding, endPadding, startMarkerX, endMarkerX, markerHeight,
            markerWidth;
    /**
     * Milliseconds into the source: startPosition and endPosition bound the kept range, and
     * memoDuration is their difference, returned to the caller after a cut.
     */
    private int startPosition, endPosition, memoDuration;


    //初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memos_edit);

        //分别初始化marker与两个button
        startMarker = (ImageView) findViewById(R.id.startmarker);
        endMarker = (ImageView) findViewById(R.id.endmarker);
        stretchMarker = (ImageView) findViewById(R.id.strenchmarker);
        playButton = (ImageView) findViewById(R.id.memos_detail_play);
        cutButton = (TextView) findViewById(R.id.memos_detail_cut);

        //marker与button都设置事件监听
        OnTouchListener markerListener = new MemoEditTouchListener(this);
        // One listener instance, built with this activity, serves both markers.
        startMarker.setOnTouchListener(markerListener);
        endMarker.setOnTouchListener(markerListener);
        playButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        findViewById(R.id.memos_detail_cancel).setOnClickListener(this);

        //编辑的文件路径
        memoPath = getIntent().getStringExtra("memo_path");
        // -1 when no id is passed; cutMemo then skips the database update but still replaces the
        // file.
        memoId = getIntent().getIntExtra("memo_id", -1);

        //控制类初始化，并设置监听
        audioController = new VoiceRecorder();
        // State changes and errors from the controller come back through onStateChanged and
        // onError.
        audioController.setListener(this);
    }

    //button（播放，裁剪，Cancel）的点击监听处理
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.memos_detail_play:
                // 状态：0 空闲，2 播放中，4 播放暂停
                if (audioController.getState() == 0) {
                    //初始化播放
                    preparePlayback();
                    // null once startPlayback has reported the error, e.g. when the file is gone.
                    if (mediaPlayer == null) {
                        break;
                    }
                    //播放按钮变更为暂停按钮
                    playButton.setImageResource(R.drawable.trim_pause_selector);
                    //跳转到startPosition
                    mediaPlayer.seekTo(startPosition);
                    //开始播放
                    startPlayback();
                } else if (audioController.getState() == 4) {
                    //播放按钮变更为暂停按钮
                    playButton.setImageResource(R.drawable.trim_pause_selector);
                    //继续播放
                    startPlayback();
                } else if (audioController.getState() == 2){
                    //暂停按钮变更为播放按钮
                    playButton.setImageResource(R.drawable.trim_play_selector);
                    //暂停播放
                    audioController.pausePlayback();
                }
                break;
            // The result intent is set only when cutMemo succeeds; otherwise the activity finishes
            // with the default RESULT_CANCELED.
            case R.id.memos_detail_cut:
                //裁剪文件
                if (cutMemo()) {
                    Intent it = new Intent();
                    // memoPath now names the newly written file, since cutMemo reassigns it on
                    // success.
                    it.putExtra("memo_path", memoPath);
                    it.putExtra("memo_duration", memoDuration);
                    setResult(RESULT_OK, it);
                }
                this.finish();
            case R.id.memos_detail_cancel:
                this.finish();
                break;
        }
    }

    /**
     * Leaving the screen stops playback whether playing (2) or paused (4), so a preview is not
     * left running or paused after the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (audioController.getState() == 2
                || audioController.getState() == 4) {
            //停止播放
            audioController.stopPlayback();
        }
    }

    //处理marker的拖动事件
    private OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch(v.getId()) {
                        case R.id.startmarker:
                            startMarker.setY(0f);
                            break;
                        case R.id.endmarker:
                            endMarker.setY(0f);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    switch(v.getId()) {
                        //当触摸startMarker的时候
                        case R.id.startmarker:
                            //取出x点的间距
                            int newStartPadding = (int)event.getRawX() - (markerWidth / 2);
                            //判断是否小于0或者大于endPadding左移可能（endMarker.getX -(markerWidth * 3 / 2))
                            if (newStartPadding >= 0 && newStartPadding < (endPadding - (markerWidth * 3 / 2))) {
                                //startPadding记录文件开始的坐标
                                startPadding = newStartPadding;
                                startMarkerX = startPadding;
                                //移动startMarker
                                startMarker.setX(startMarkerX);
                                //移动stretchMarker
                                stretchMarker.setX(startMarkerX + (markerWidth / 2));
                                //spacing为移动的距离
                                int spacing = endPadding - startPadding - markerWidth;
                                //设置stretchMarker的宽
                                stretchMarker.getLayoutParams().width = spacing;
                            }

                            startMarker.setY(markerHeight / 2);
                            break;
                        case R.id.endmarker:
                            int newEndPadding = (int)event.getRawX() - (markerWidth / 2);
                            //判断是否大于trackWidth或者小于startPadding右移可能（startMarker.getX + (3 * markerWidth / 2)）
                            if (newEndPadding <= trackWidth && newEndPadding > (startPadding + (markerWidth * 3 / 2))) {
                                endPadding = newEndPadding;
                                endMarkerX = endPadding;
                                //移动位置
                                endMarker.setX(endMarkerX);
                                //计算移动距离区别于startmarker的先移动在拉伸，endMarker拉伸长度同时移动
                                int spacing = endPadding - startPadding - markerWidth / 2;
                                stretchMarker.getLayoutParams().width = spacing;
                            }
                            endMarker.setY(markerHeight / 2);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    switch(v.getId()) {
                        case R.id.startmarker:
                            startMarker.setY(markerHeight);
                            break;
                        case R.id.endmarker:
                            endMarker.setY(markerHeight);
                            break;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    //开始播放
    private void startPlayback() {
        // resumePlayback starts the player on both the fresh and the paused path from onClick; the
        // stop check is restarted each time so playback still halts at endPosition.
        audioController.resumePlayback();
        if (trackWidth != 0) {
            scheduleStopCheck();
        }
    }

    //播放以及播放控制
    private void preparePlayback() {
        //初始化媒体播放
        mediaPlayer = audioController.startPlayback(memoPath);
        // preparePlayback opens memoPath through the controller on every call, from both play and
        // cut; a null player leaves the positions from the last successful call.
        if (mediaPlayer == null) {
            return;
        }

        int duration = mediaPlayer.getDuration(); // 音频文件时长
        Log.d("MemoDetail","duration:" + duration);

        // Proportional mapping, done in long so marker x times duration cannot overflow int; e.g.
        // startMarkerX 80, endMarkerX 240, trackWidth 320 and duration 60000 give startPosition
        // 15000, endPosition 45000 and memoDuration 30000.
        if (trackWidth != 0) {
            //计算开始位置与结束位置
            startPosition = (int) ((long) startMarkerX * duration / trackWidth);
            endPosition = (int) ((long) endMarkerX * duration / trackWidth);
            //计算裁剪后音频文件时长
            memoDuration = endPosition - startPosition;
        }
    }

    // 安排停止检测
    final void scheduleStopCheck() {
        // Stops once playback passes endPosition. Otherwise, while playing, it posts message 1 to
        // progressHandler after 500 ms; startPlayback begins the check again on resume.
        if ((audioController.getState() == 2)
                && (mediaPlayer.getCurrentPosition() > endPosition)) {
            //停止播放
            audioController.stopPlayback();
        } else if (audioController.getState() == 2) {
            progressHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /**
     * MemoEditHandler is built with this activity; it is the target of the 500 ms message 1 posted
     * by scheduleStopCheck.
     */
    private Handler progressHandler = new MemoEditHandler(this);

    //裁剪
    private boolean cutMemo() {
        //初始化播放（获取位置等信息）
        preparePlayback();
        //初始化音频裁剪类
        AudioCutter cutter = new AudioCutter();
        //将开始位置与结束位置转换为裁剪用的开始时间与结束时间
        int startTime = AudioCutter.toSeconds(startPosition * 0.001);
        // Positions are milliseconds, so multiplying by 0.001 hands AudioCutter.toSeconds a value
        // in seconds; if both results are 0 the method returns false without cutting.
        int endTime = AudioCutter.toSeconds(endPosition * 0.001);

        //开始时间与结束时间不都为0时才进行裁剪
        if (startTime != 0 || endTime != 0) {
            //如果裁剪时长不足1000毫秒
            if (endPosition - startPosition < 1000) {
                // Ranges shorter than 1000 ms are refused with a toast and cutMemo returns false,
                // leaving the file and row untouched.
                Toast.makeText(this, R.string.memo_short, Toast.LENGTH_SHORT).show();
            } else {
                //创建源路径的文件对象
                File audioFile = new File(memoPath);
                //创建新路径的文件对象
                File newFile = VoiceRecorder.createRecordingFile();

                // A FileNotFoundException or IOException from loading or cutting returns false
                // before the source is deleted, so the original memo survives a failed cut.
                try {
                    //源路径加载到cutter
                    cutter.load(audioFile);
                    //裁剪音乐保存到新路径文件
                    cutter.cutTo(newFile, startTime, endTime - startTime);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // The source is deleted only after cutTo returns normally; from here on the memo
                // lives in newFile.
                audioFile.delete();
                //更新记录内容（路径，修改时间，时长）
                int newDuration = endPosition - startPosition;
                if (newDuration >= 1000) {
                    ContentValues cv = new ContentValues();
                    // modified is stored in whole seconds (lastModified milliseconds / 1000, cast
                    // to int) while duration stays in milliseconds.
                    long modifiedTime = newFile.lastModified();
                    cv.put("data", newFile.getAbsolutePath());
                    cv.put("modified", (int)(modifiedTime / 1000));
                    cv.put("duration", newDuration);
                    // The row is addressed as CONTENT_URI plus memoId; with memoId -1 only the
                    // file and memoPath change.
                    if (memoId != -1) {
                        Uri memo = ContentUris.withAppendedId(MemoColumns.CONTENT_URI, memoId);
                        getContentResolver().update(memo, cv, null, null);
                    }
                }
                memoPath = newFile.getAbsolutePath();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onError(int error) {
        int messageId = -1;

        // Error code 1 maps to the storage-access message and 2 to the internal-error message; any
        // other code shows nothing.
        switch (error) {
            case 1:
                messageId = R.string.error_sdcard_access;
                break;
            case 2:
                messageId = R.string.error_app_internal;
        }

        // Display the error message
        if (messageId != -1) {
            IPhoneDialogUtil.showTipsDialog(this, R.string.evm_app_name, messageId);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // Only idle (0) is handled: the pause icon switches back to play, so the next tap takes
        // the state-0 path and starts a fresh preview from startPosition.
        if (state == 0) {
            playButton.setImageResource(R.drawable.trim_play_selector);
        }
    }
}
