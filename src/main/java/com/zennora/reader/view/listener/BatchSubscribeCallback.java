package com.zennora.reader.view.listener;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.stat.ReaderStat;

import java.util.List;

/**
 * The page hosting the batch subscribe panel: gives it the activity and the loading dialog, and
 * hears what the panel did.
 */
public interface BatchSubscribeCallback extends ReaderStat {
    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);

    void showLoading(String text);

    void dismissLoading();

    /** True while a charge is being paid and checked, false when that ended without a purchase. */
    void setPaying(boolean paying);

    void onSubscribeSuccess();

    void onChaptersSubscribed(List<Integer> chapterIds);

    void onChapterDownloaded(int chapterId);

    void onViewHidden();

    void openVipPage();
}
