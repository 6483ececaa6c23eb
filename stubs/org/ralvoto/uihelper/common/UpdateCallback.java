package org.ralvoto.uihelper.common;

/**
 * Stand-in for the maker's uihelper library, which no registry serves: the callback that runs
 * when a new version is first started.
 */
public interface UpdateCallback {
    void onAction();
}
