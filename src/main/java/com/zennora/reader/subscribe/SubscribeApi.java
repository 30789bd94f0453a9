package com.zennora.reader.subscribe;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.subscribe.core.callback.SubscribeCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Buys chapters of a book through the chapter subscribe page: subscribe opens the page for the
 * book, and the callback is told the chapters bought there.
 */
public class SubscribeApi {
    private static final SubscribeApi instance = new SubscribeApi();

    private SubscribeCallback callback;

    private SubscribeApi() {
        EventBus.getDefault().register(this);
    }

    public static SubscribeApi getInstance() {
        return instance;
    }

    /** What a purchase is about: the book, and the item code and recommendation ids it came from. */
    public static class Params {
        final int bookId;
        final String itemCode;
        final String upackRecId;
        final String cpackUniRecId;

        Params(SubscribeParamsBuilder builder) {
            bookId = builder.bookId;
            itemCode = builder.itemCode;
            upackRecId = builder.upackRecId;
            cpackUniRecId = builder.cpackUniRecId;
        }
    }

    public static class SubscribeParamsBuilder {
        private final int bookId;
        private String itemCode;
        private String upackRecId;
        private String cpackUniRecId;

        public SubscribeParamsBuilder(int bookId) {
            this.bookId = bookId;
        }

        public SubscribeParamsBuilder setItemCode(String itemCode) {
            this.itemCode = itemCode;
            return this;
        }

        public SubscribeParamsBuilder setUpackRecId(String upackRecId) {
            this.upackRecId = upackRecId;
            return this;
        }

        public SubscribeParamsBuilder setCpackUniRecId(String cpackUniRecId) {
            this.cpackUniRecId = cpackUniRecId;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }

    /**
     * Opens the chapter subscribe page for the book; callback (may be null) is told the chapters
     * bought until the next subscribe.
     */
    public void subscribe(Activity activity, Params params, SubscribeCallback callback) {
        this.callback = callback;
        NewChapterSubscribeJumpBean jumpBean = new NewChapterSubscribeJumpBean();
        jumpBean.tag = "SubscribeApi";
        jumpBean.bookId = params.bookId;
        jumpBean.fromItemCode = params.itemCode;
        Intent intent = new Intent(activity, NewChapterSubscribeActivity.class);
        intent.putExtra("wkwnreader.intent.extra.data", jumpBean);
        intent.putExtra("upack_rec_id", params.upackRecId);
        intent.putExtra("cpack_uni_rec_id", params.cpackUniRecId);
        activity.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchBuy(ChapterBatchBuyRespBean resp) {
        if (callback == null || resp.getCode() != 0 || !resp.hasData()) {
            return;
        }
        List<Integer> chapterIds = resp.getData().getChapter_ids();
        if (chapterIds == null || chapterIds.isEmpty()) {
            return;
        }
        if (chapterIds.size() == 1) {
            callback.onChapterBought(chapterIds.get(0));
        } else {
            callback.onChaptersBought(chapterIds);
        }
    }
}
