/*
 * Main recording screen. The start button pauses recording while the controller is in state 1 and
 * otherwise calls startRecording, after checking free space and mounted external storage and
 * broadcasting a pause command to the music service. The list button opens MemoList when the
 * controller is idle (0); in any other state it finishes the recording, reads its length by
 * briefly opening it for playback, and inserts a provider row when it lasts at least 1000 ms.
 * onStop sends a recording in progress through that same list-button path, and every controller
 * state change reaches onStateChanged.
 */
package org.ralvoto.voicememos6.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ralvoto.analytics.AnalyticsAgent;

import org.ralvoto.ios6.ui.IPhoneDialogUtil;
import org.ralvoto.uihelper.util.AppInfoUtil;
import org.ralvoto.uihelper.util.PreferenceHelper;
import org.ralvoto.uihelper.common.UpdateCallback;
import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.ralvoto.voicememos6.b.StateListener;
import org.ralvoto.voicememos6.b.VoiceRecorder;

public class MemoMain extends BaseUi
        implements View.OnClickListener, StateListener {

    private ImageView startButton;
    private ImageView listButton;
    /**
     * Package-private, with recordTimeText, so other classes in this package can reach them.
     */
    VoiceRecorder audioController;
    TextView recordTimeText;
    private VUMeter vuMeter;
    private LinearLayout recordTimeBar;

    /**
     * RecordTimerHandler is built with this activity; onStateChanged is what posts to it.
     */
    private final Handler uiHandler = new RecordTimerHandler(this);

    //初始化：1、初始化各个控件2、绑定监听3、创建控制器，绑定VU表4、新版本介绍5、数据统计
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memos_main);

        //初始化一个管理控制类
        audioController = new VoiceRecorder();

        //初始化了几个button与bar
        vuMeter = (VUMeter) findViewById(R.id.uvmeter);
        startButton = (ImageView) findViewById(R.id.start_record);
        listButton = (ImageView) findViewById(R.id.list_record);
        recordTimeBar = (LinearLayout) findViewById(R.id.record_time_bar);
        recordTimeText = (TextView) findViewById(R.id.record_time);

        //开始与List按钮绑定监听
        startButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        //VU表与录音控制类绑定
        vuMeter.setRecorder(audioController);
        //绑定控制类事件监听
        audioController.setListener(this);

        //设置功能介绍、版本升级等
        UpdateCallback guideCallback = new MemoMainGuideListener(this);
        // Version guide: a PreferenceHelper flag keyed by version name, an underscore and version
        // code decides whether the guide callback runs, and the key is then marked.
        Context ctx = this;
        String packageName = ctx.getPackageName();
        int versionCode = AppInfoUtil.getVersionCode(ctx, packageName);
        String versionName = AppInfoUtil.getVersionName(ctx, packageName);

        // The first-install flag is only marked here, with no other effect in this method.
        if (PreferenceHelper.getFlag(ctx, "key_first_install_uihelper")) {
            PreferenceHelper.markFlag(ctx, "key_first_install_uihelper");
        }
        String versionKey = versionName + "_" + versionCode;
        // When getFlag is true for this version's key, the guide runs before markFlag records the
        // key.
        if (PreferenceHelper.getFlag(ctx, versionKey)) {
            guideCallback.onAction();
            PreferenceHelper.markFlag(ctx, versionKey);
        }

        //数据统计
        AnalyticsAgent.getInstance(this).report();
    }

    //对开始与列表按钮分别做了点击监听的操作
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_record:
                //获取存储卡的空间信息
                StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                //当可用容量不够时
                boolean availFlag = statfs.getAvailableBlocks() > 1;
                if (!availFlag) {
                    IPhoneDialogUtil.showTipsDialog(this, R.string.evm_app_name, R.string.storage_is_full);
                } else if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {//当没有存储卡时
                    IPhoneDialogUtil.showTipsDialog(this, R.string.evm_app_name, R.string.insert_sd_card);
                } else {
                    // Asks the stock music service to pause through its command broadcast before
                    // recording starts.
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "pause");
                    this.sendBroadcast(intent);

                    // State 1 (recording) pauses and restores the record icon; any other state
                    // goes to startRecording and shows the pause and stop icons.
                    if (audioController.getState() == 1) {//处于录制状态时暂停
                        audioController.pauseRecording();
                        startButton.setImageResource(R.drawable.main_record_selector);
                    } else {
                        // The time bar is shown before recording starts and hidden again when the
                        // list button finishes it.
                        recordTimeBar.setVisibility(View.VISIBLE);
                        this.audioController.startRecording(this);
                        listButton.setImageResource(R.drawable.main_stop_selector);
                        startButton.setImageResource(R.drawable.main_pause_selector);
                    }
                }
                break;
            case R.id.list_record:
                // Idle (0) opens the list; any other state ends the recording and saves it.
                if (audioController.getState() == 0) {//空闲状态时打开列表
                    startActivity(new Intent(this, MemoList.class));
                } else {
                    recordTimeBar.setVisibility(View.GONE);
                    audioController.finishRecording();
                    Resources res = getResources();
                    ContentValues values = new ContentValues();
                    // created is stored in milliseconds, modified in whole seconds from the file's
                    // lastModified, and label is the current time formatted with the time_format
                    // string.
                    long currTime = System.currentTimeMillis();
                    File file = audioController.getOutputFile();
                    long modifiedTime = file.lastModified();
                    Date date = new Date(currTime);
                    String dateFormat = res.getString(R.string.time_format);
                    String timeDate = (new SimpleDateFormat(dateFormat)).format(date);
                    String path = file.getAbsolutePath();
                    // The duration is read by briefly opening the file for playback, which is then
                    // stopped. A file that can't be opened, such as one that caught nothing, counts 0.
                    MediaPlayer player = audioController.startPlayback(path);
                    int duration = player != null ? player.getDuration() : 0;
                    audioController.stopPlayback();

                    // Recordings under 1000 ms, including those whose player couldn't be opened,
                    // get no provider row.
                    if (duration >= 1000) {
                        values.put("data", path);
                        values.put("label", timeDate);
                        values.put("label_type", 0);
                        values.put("created", currTime);
                        values.put("modified", (int)(modifiedTime / 1000));
                        values.put("duration", duration);
                        getContentResolver().insert(MemoColumns.CONTENT_URI, values);
                    }
                    ((ImageView) v).setImageResource(R.drawable.main_list_selector);
                    // v is the list button here, also when onStop calls onClick(listButton), so
                    // the cast above holds; both icons go back to their idle images.
                    startButton.setImageResource(R.drawable.main_record_selector);
                }
                break;
        }
    }

    //界面不可见时，结束正在进行的录音
    @Override
    protected void onStop() {
        super.onStop();
        // Only state 1 is finished here, and saved as the list button saves it.
        if (audioController.getState() == 1) {
            // Passing listButton runs the same finish-and-save branch as a tap, since the state is
            // not 0.
            onClick(listButton);
        }
    }

    @Override
    public final void onError(int error) {
        int messageId = -1;

        // Code 1 maps to the storage-access message and 2 to the internal-error one; other codes
        // show nothing.
        switch (error) {
            case 1:
                messageId = R.string.error_sdcard_access;
                break;
            case 2:
                messageId = R.string.error_app_internal;
        }

        if (messageId != -1) {
            IPhoneDialogUtil.showTipsDialog(this, R.string.evm_app_name, messageId);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // Every state change redraws the meter and posts message 1 to uiHandler in place of a
        // pending one.
        vuMeter.invalidate();
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
    }
}
