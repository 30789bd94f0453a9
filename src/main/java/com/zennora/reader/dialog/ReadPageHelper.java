package com.zennora.reader.dialog;

/**
 * What the back button of a reading menu panel does.
 */
public interface ReadPageHelper {
    void onBack();
}
