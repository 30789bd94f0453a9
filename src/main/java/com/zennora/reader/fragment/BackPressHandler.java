package com.zennora.reader.fragment;

/**
 * A fragment that wants the back key before its activity: handleBackPress returns true when it
 * used the key (e.g. to close a panel), false to let the activity go back.
 */
public interface BackPressHandler {
    boolean handleBackPress();
}
