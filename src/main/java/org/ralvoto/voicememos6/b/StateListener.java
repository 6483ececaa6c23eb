/*
 * Callback through which the recorder reports numeric error codes and state changes.
 */
package org.ralvoto.voicememos6.b;

public interface StateListener {
    void onError(int error);

    void onStateChanged(int state);
}
