package org.ralvoto.voicememos6.b;

/**
 * Callbacks from VoiceRecorder. Error codes run 1 to 3 and states 0 to 4.
 */
public interface StateListener {
    public abstract void onError(int i);

    public abstract void onStateChanged(int i);
}
