/*
 * Lists saved memos from MemoColumns.CONTENT_URI through MemoListAdapter and plays back the chosen
 * one. A row tap reads the memo's path, id and duration from tags on the row's views, marks its
 * index, enables share, delete and the seek bar, and stops a playing memo. Delete opens MemoDelete
 * with request code 2; on RESULT_OK, onActivityResult removes the row and the file and clears the
 * selection. refreshNow and queueNextRefresh update the seek bar and time labels while the
 * controller is playing, using message 1 on progressHandler.
 */
package org.ralvoto.voicememos6.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.ralvoto.ios6.ui.IPhoneDialogUtil;
import org.ralvoto.voicememos6.R;
import org.ralvoto.voicememos6.a.MemoColumns;
import org.ralvoto.voicememos6.b.MemoUtils;
import org.ralvoto.voicememos6.b.StateListener;
import org.ralvoto.voicememos6.b.VoiceRecorder;

public class MemoList extends BaseUi implements View.OnClickListener,
        AdapterView.OnItemClickListener, StateListener {

    private ListView listView; // 历史列表
    private MemoListAdapter adapter; // 列表适配器
    int selectedIndex = -1; // 选中的语音文件的位于列表中的索引号
    private String selectedPath = null; // 选中的语音文件的路径
    private int selectedId = -1; // 选中的语音文件的ID
    /**
     * Milliseconds, from the row's duration tag, and 0 after a delete; refreshNow divides by it
     * only when it is above 0.
     */
    int selectedDuration; // 选中的语音文件的时长

    VoiceRecorder audioController;
    SeekBar progressBar;
    TextView positionText, remainText;
    /**
     * refreshNow reads the position from this only when it is non-null and the controller is
     * playing.
     */
    MediaPlayer mediaPlayer;
    boolean active = false;

    // 播放中时，延时发送刷新进度的消息
    static void queueNextRefresh(MemoList list, long delay) {
        // Only while playing (2): the message is obtained first, then any pending message 1 is
        // removed and this one is sent, so this call leaves a single refresh queued.
        if (list.audioController.getState() == 2) {
            Message message = list.progressHandler.obtainMessage(1);
            list.progressHandler.removeMessages(1);
            list.progressHandler.sendMessageDelayed(message, delay);
        }
    }

    // 刷新进度条与时长显示，返回下次刷新的间隔
    static long refreshNow(MemoList list) {
        // Returns the wait in ms before the next refresh: for a 64000 ms memo at position 12345,
        // formatDuration gets 12 and 51, progress is 12345000 / 64000 = 192 of 1000, and the wait
        // is min(64000 / 320 = 200, 1000 - 345 = 655) = 200.
        long delay;
        if (list.mediaPlayer != null && list.audioController.getState() == 2) {
            long position = list.mediaPlayer.getCurrentPosition();
            if (position >= 0L && list.selectedDuration > 0) {
                list.positionText.setText(MemoUtils.formatDuration(list, position / 1000L));
                list.remainText.setText("-" + MemoUtils.formatDuration(list, (list.selectedDuration - position) / 1000L));
                int progress = (int) (1000L * position / list.selectedDuration);
                list.progressBar.setProgress(progress);
            } else {
                // A negative position or an unknown duration shows 0:00 with the bar full.
                list.positionText.setText("0:00");
                list.progressBar.setProgress(1000);
            }
            // remaining is the time to the next whole second, so the labels tick on time; the
            // per-pixel delay is capped by it or else raised to at least 20 ms (a 3000 ms memo
            // gives 3000 / 320 = 9, raised to 20).
            long remaining = 1000L - position % 1000L;
            int width = list.progressBar.getWidth();
            int barWidth = width == 0 ? 320 : width;
            delay = list.selectedDuration / barWidth;
            if (delay > remaining) {
                delay = remaining;
            } else if (delay < 20L) {
                delay = 20L;
            }
        } else {
            delay = 500L;
        }
        return delay;
    }

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memos_list);
        // 进度条
        progressBar = (SeekBar) findViewById(android.R.id.progress);
        // 正向时长
        positionText = (TextView) findViewById(R.id.current_positon);
        // 倒序时长
        remainText = (TextView) findViewById(R.id.current_remain);
        // 列表
        listView = (ListView) findViewById(R.id.memo_list);
        // 控制类初始化
        audioController = new VoiceRecorder();
        audioController.setListener(this);
        // 监听拖动事件，对调整播放进度
        progressBar.setOnSeekBarChangeListener(seekListener);
        // 设置最大进度1000
        progressBar.setMax(1000);
        // 获取语音文件列表信息
        Cursor cursor = managedQuery(MemoColumns.CONTENT_URI, null, null, null, null);
        // 绑定列表适配器
        adapter = new MemoListAdapter(this, this, cursor, new String[0], new int[0]);
        // 绑定列表
        listView.setAdapter(adapter);
        // 列表条目点击监听
        listView.setOnItemClickListener(this);
        // 分享按钮点击监听
        findViewById(R.id.memo_share).setOnClickListener(this);
        // 删除按钮点击监听
        findViewById(R.id.memo_del).setOnClickListener(this);
        // 完成按钮点击监听
        findViewById(R.id.memo_list_finish).setOnClickListener(this);
        // Share, delete and seeking stay disabled until a row is chosen, so share and delete are
        // not reachable before selectedPath and selectedId are set.
        setControlsEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 状态：2 播放中，4 播放暂停
        if (audioController.getState() == 2
                || audioController.getState() == 4) {
            audioController.stopPlayback();
        }
    }

    /**
     * Seek bar changes go to MemoListSeekListener, built with this activity; the bar runs 0 to
     * 1000, the same scale refreshNow writes.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new MemoListSeekListener(this);

    // 列表项点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 设置选中的语音文件索引
        selectedIndex = position;
        // 更新列表
        adapter.notifyDataSetChanged();
        // 获取所选语音文件的路径
        selectedPath = (String) view.findViewById(R.id.memos_item_path).getTag();
        // 获取所选语音文件的ID
        selectedId = (Integer) view.findViewById(R.id.memos_item__id).getTag();
        // 获取所选语音文件的长度
        selectedDuration = (Integer) view.findViewById(R.id.memos_item_duration).getTag();
        // 设置按钮可点击
        setControlsEnabled(true);
        // 重置进度条、text
        resetTimeDisplay();

        // The id and duration tags read above must be Integer, since a null tag throws on
        // unboxing; then only a playing memo (2) is stopped, while a paused one (4) is left as it
        // is.
        if (audioController.getState() == 2) {
            audioController.stopPlayback();
        }
    }

    // 监听handler
    final Handler progressHandler = new MemoListHandler(this);

    // 分享、删除、完成
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.memo_list_finish:
                this.finish();
                break;
            case R.id.memo_share:
                // 分享方法
                MemoUtils.shareFile(this, selectedPath);
                break;
            case R.id.memo_del:
                // Playback is stopped in any non-idle state before the confirm screen opens.
                if (audioController.getState() != 0) {
                    // 停止播放
                    audioController.stopPlayback();
                }
                // 跳转删除确认
                Intent intent = new Intent(this, MemoDelete.class);
                // Request code 2 is what onActivityResult checks before deleting.
                startActivityForResult(intent, 2);
                break;
        }
    }

    // 执行删除
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 2) {
            // 根据ID删除数据库记录
            Uri memo = ContentUris.withAppendedId(MemoColumns.CONTENT_URI, selectedId);
            // The provider row is addressed by CONTENT_URI plus selectedId; the file is removed
            // only if it still exists.
            getContentResolver().delete(memo, null, null);
            // 删除文件
            File file = new File(selectedPath);
            if (file.exists()) {
                file.delete();
            }
            // Clearing the index and redrawing removes the highlight; selectedDuration 0 makes
            // resetTimeDisplay format a zero remaining time.
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
            // 设置按钮可点击（false）
            setControlsEnabled(false);
            selectedDuration = 0;
            // Text重置
            resetTimeDisplay();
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

        // Display the error message
        if (messageId != -1) {
            IPhoneDialogUtil.showTipsDialog(this, R.string.evm_app_name, messageId);
        }
    }

    @Override
    public final void onStateChanged(int state) {}

    private void setControlsEnabled(boolean enabled) {
        // 设置分享、删除按钮与进度条是否可用
        findViewById(R.id.memo_share).setEnabled(enabled);
        findViewById(R.id.memo_share).setClickable(enabled);
        findViewById(R.id.memo_del).setEnabled(enabled);
        findViewById(R.id.memo_del).setClickable(enabled);
        progressBar.setEnabled(enabled);
    }

    // text重置
    private void resetTimeDisplay() {
        positionText.setText("0:00");
        // selectedDuration is in milliseconds; dividing by 1000 matches the seconds that
        // refreshNow passes to formatDuration.
        String duration = "-" + MemoUtils.formatDuration(this, selectedDuration / 1000);
        remainText.setText(duration);
        progressBar.setProgress(0);
    }

}
