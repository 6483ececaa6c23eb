/*
 * Records microphone audio as AMR-NB part files in a Recorder folder on external storage, plays
 * files back, and reports state changes and errors to an optional listener. Each startRecording
 * opens a new part; pauseRecording closes it and banks elapsed seconds, and finishRecording joins
 * the parts into one output file. Playback is prepared by startPlayback and started by
 * resumePlayback; completion or a player error stops it. States: 0 idle, 1 recording, 2 playing, 3
 * recording paused, 4 playback paused.
 */
package org.ralvoto.voicememos6.b;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Changed after construction only through setState, so the listener sees each change.
     */
    int state;
    /**
     * Part files of the current recording, in order; cleared by finishRecording.
     */
    private List<File> recordedParts;
    StateListener listener;
    long segmentStartTime;
    /**
     * Whole seconds banked from ended segments; finishRecording keeps it, only
     * resetAccumulatedTime zeroes it.
     */
    int accumulatedSeconds;
    File outputFile;
    MediaRecorder recorder;
    MediaPlayer player;

    public VoiceRecorder() {
        state = 0;
        recordedParts = new ArrayList<File>();
        segmentStartTime = 0L;
        accumulatedSeconds = 0;
        outputFile = null;
        recorder = null;
        player = null;
        listener = null;
    }

    public final void setListener(StateListener newListener)
    {
        listener = newListener;
    }

    public final int getState()
    {
        return state;
    }

    public final int getElapsedTime()
    {
        // 12 banked seconds and a segment begun 4,700 ms ago give 16; outside recording, paused
        // included, this reports 0.
        if(state == 1)
            return (int)(accumulatedSeconds + (System.currentTimeMillis() - segmentStartTime) / 1000L);
        else
            return 0;
    }

    public final int getAmplitude()
    {
        // The recorder exists in state 1 only; elsewhere it may be null.
        if(state != 1)
            return 0;
        else
            return recorder.getMaxAmplitude();
    }

    public final int getAccumulatedSeconds()
    {
        return accumulatedSeconds;
    }

    public final File getOutputFile()
    {
        return outputFile;
    }

    public final void resetAccumulatedTime()
    {
        accumulatedSeconds = 0;
    }

    public final void startRecording(Context context)
    {
        // The part is listed before the recorder is prepared; its path is read back as the list's
        // last entry.
        File dir = getRecordingDir();
        try {
            File part = File.createTempFile("recording", ".amr", dir);
            recordedParts.add(part);
        } catch (IOException e) {
            notifyError(1);
            return;
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setOutputFile(recordedParts.get(recordedParts.size() - 1).getAbsolutePath());
        try
        {
            recorder.prepare();
        } catch (IOException e) {
            notifyError(2);
            // A failed recorder is reset, released and cleared so later calls find none.
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        try
        {
            recorder.start();
        } catch (RuntimeException e) {
            // In a call the microphone is held by the call.
            if(((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL)
                notifyError(3);
            else
                notifyError(2);
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        // Timing begins only once start succeeds, so failed attempts add no time.
        segmentStartTime = System.currentTimeMillis();
        setState(1);
    }

    /**
     * Creates an empty .amr file in the recording folder without adding it to the parts list;
     * returns null when creation fails.
     */
    public static File createRecordingFile() {
        File dir = getRecordingDir();
        File file = null;
        try {
            file = File.createTempFile("recording", ".amr", dir);
        }
        catch(IOException e) {

        }
        return file;
    }

    public final void finishRecording()
    {
        if(recorder != null)
            releaseRecorder();
        // One part becomes the output as is; any other count, including none, is joined into a
        // fresh file.
        if(recordedParts.size() == 1) {
            outputFile = recordedParts.get(0);

        } else {
            File dir = getRecordingDir();
            try {
                File joined = File.createTempFile("recording", ".amr", dir);
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(joined);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Join the parts; each part after the first non-empty one skips its 6-byte AMR header
                for (int i = 0; i < recordedParts.size(); i++) {
                    File part = recordedParts.get(i);

                    try (FileInputStream fis = new FileInputStream(part)) {
                        // joined.length() reads the size on disk, so it stays zero until the first
                        // part with bytes is written; parts of 1000 and 800 bytes give 1000 + 794
                        // = 1794.
                        byte buf[] = new byte[fis.available()];
                        int length = buf.length;
                        if(joined.length() == 0){
                            while (fis.read(buf) > 0) {
                                fos.write(buf);
                            }
                        }
                        else{
                            while (fis.read(buf) > 0) {
                                fos.write(buf, 6, length - 6);
                            }

                        }
                        fos.flush();

                        // Copied parts are deleted; a failing part is kept, reported as error 1,
                        // and later parts still join.
                        part.delete();

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(1);
                    }
                }
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputFile = joined;

            } catch (IOException e) {
                notifyError(1);
            }

        }
        recordedParts.clear();
        // A segment still recording is banked here, one paused was banked by pauseRecording; begun
        // at 10,000 ms and ending at 14,700 ms it adds 4 s.
        if(state == 1)
            accumulatedSeconds = accumulatedSeconds + (int)((System.currentTimeMillis() - segmentStartTime) / 1000L);
        setState(0);
    }

    public final void pauseRecording()
    {
        if(recorder != null)
        {
            releaseRecorder();
            // Banks the segment; the next startRecording opens a new part.
            accumulatedSeconds = accumulatedSeconds + (int)((System.currentTimeMillis() - segmentStartTime) / 1000L);
            setState(3);
        }
    }

    private void releaseRecorder()
    {
        // stop throws if nothing was captured. The recorder is released either way.
        try
        {
            recorder.stop();
        } catch (RuntimeException e) {
        }
        recorder.release();
        recorder = null;
    }

    public final MediaPlayer startPlayback(String path)
    {
        // Only prepares; resumePlayback starts it, and completion or error callbacks stop it.
        player = new MediaPlayer();
        try
        {
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
        }
        catch(IllegalArgumentException e)
        {
            // Error 2 for a rejected path, 1 for an I/O failure; the player is dropped and null
            // returned.
            notifyError(2);
            player = null;
            return null;
        }
        catch(IOException e)
        {
            notifyError(1);
            player = null;
            return null;
        }
        return player;
    }

    public final void resumePlayback()
    {
        player.start();
        segmentStartTime = System.currentTimeMillis();
        setState(2);
    }

    public final void seekTo(int msec)
    {
        if(player != null)
            player.seekTo(msec);
    }

    public final void pausePlayback()
    {
        if(player != null)
        {
            player.pause();
            setState(4);
        }
    }

    public final void stopPlayback()
    {
        if(player != null)
        {
            // The player is released, so playing again needs a new startPlayback.
            player.stop();
            player.release();
            player = null;
            setState(0);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        stopPlayback();
        notifyError(1);
        // Returning true marks the error handled, so MediaPlayer skips onCompletion.
        return true;
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        stopPlayback();
    }

    private void setState(int newState)
    {
        // Only real changes reach the listener; repeating the current state is silent.
        if(newState != state)
        {
            state = newState;
            if(listener != null)
                listener.onStateChanged(state);
        }
    }

    private void notifyError(int error)
    {
        if(listener != null)
            listener.onError(error);
    }

    private static File getRecordingDir()
    {
        // Created on first use under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(),"Recorder");

        if(!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
