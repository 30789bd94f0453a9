package com.zennora.reader.subscribe.core.callback;

import java.util.List;

/**
 * Told by SubscribeApi which chapters a purchase bought; override the hooks needed.
 */
public class SubscribeCallback {
    /** Several chapters were bought at once. */
    public void onChaptersBought(List<Integer> chapterIds) {
    }

    /** One chapter was bought. */
    public void onChapterBought(int chapterId) {
    }
}
