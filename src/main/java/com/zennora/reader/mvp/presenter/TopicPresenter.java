package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.network.service.BookStoreService;
import com.zennora.reader.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the topic requests in the background and posts each answer on EventBus: a topic tab's
 * books (TopicBookListRespbean), the topic list (TopicRespBean) and a topic's detail (BookIndexRespBean tagged "topic_detail").
 */
public class TopicPresenter {
    private static final String TAG_TOPIC_DETAIL = "topic_detail";
    private static final TopicPresenter instance = new TopicPresenter();

    private TopicPresenter() {
    }

    public static TopicPresenter getInstance() {
        return instance;
    }

    /** limit topics from offset on, from the network; posts the TopicRespBean. */
    public void loadTopics(int offset, int limit) {
        requestTopics(offset, limit, false);
    }

    /** The same, from the cache. */
    public void loadTopicsWithCache(int offset, int limit) {
        requestTopics(offset, limit, true);
    }

    private void requestTopics(final int offset, final int limit, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getTopics(offset, limit, useCache));
            }
        });
    }

    /** A page of the topic tab's books; offline, the cached copy. */
    public void loadBookList(int page, int tabKey) {
        requestBookList(page, tabKey, !NetworkUtil.isConnected());
    }

    /** A page of the topic tab's books, from the network. */
    public void refreshBookList(int page, int tabKey) {
        requestBookList(page, tabKey, false);
    }

    private void requestBookList(final int page, final int tabKey, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getTopicBookList(page, tabKey, useCache));
            }
        });
    }

    /** The topic's detail, from the network. */
    public void loadTopicDetail(int topicId) {
        requestTopicDetail(topicId, false);
    }

    /** The topic's detail, from the cache. */
    public void loadTopicDetailOffline(int topicId) {
        requestTopicDetail(topicId, true);
    }

    private void requestTopicDetail(final int topicId, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BookIndexRespBean resp = BookStoreService.getInstance().getTopicDetail(topicId, useCache);
                resp.setTag(TAG_TOPIC_DETAIL);
                EventBus.getDefault().post(resp);
            }
        });
    }

    private static void runInBackground(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }
}
