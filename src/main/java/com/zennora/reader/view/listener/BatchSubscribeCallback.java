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
    default void setPaying(boolean paying) {
    }

    /** The panel is exposed to the user (true) or no longer (false). */
    default void onExpose(boolean exposed) {
    }

    default void onSubscribeSuccess() {
    }

    /** The balance does not cover the purchase; the host offers a recharge. */
    default void onBalanceNotEnough() {
    }

    /** The outcome of a subscribe the panel made (true when it went through). */
    default void onSubscribeResult(boolean success) {
    }

    void onChaptersSubscribed(List<Integer> chapterIds);

    void onChapterDownloaded(int chapterId);

    void onViewHidden();

    void openVipPage();

    /** A charge went through, so the balance and vouchers changed; the host shows them again. */
    default void onVoucherRefresh() {
    }

    /** The panel's range of chapters to buy now starts at the chapter (sequence number) start. */
    default void onChapterStart(int start) {
    }

    /** The panel asks its host to open the charge panel with the code. */
    default void onOpenCharge(String code) {
    }
}
