package com.zennora.reader.mvp.presenter;

import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the books recommended at the end of a book in the background, posting each page on
 * EventBus (RecommendBookRespBean), and turns a page into the rows of the end-of-book list.
 */
public class RecommendManager {
    private static final RecommendManager instance = new RecommendManager();

    private RecommendManager() {
    }

    public static RecommendManager getInstance() {
        return instance;
    }

    /** Asks for page pageIndex (from 0) of the book's recommendations. */
    public void loadRecommendBooks(final int bookId, final int pageIndex) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getEndRecommendBooks(bookId, pageIndex));
            }
        });
    }

    /**
     * The rows of a page: the first page starts with the actions block (comment, reward the
     * author, the author's books; it holds the page data) and the "recommended for you" title,
     * then one row per book. Empty when the page has no books.
     */
    public List<NodeDataWraper> convertToNodes(RecommendBookRespBean bean, int pageIndex) {
        List<NodeDataWraper> nodes = new ArrayList<>();
        if (bean == null || bean.getData() == null || bean.getData().getItems() == null
                || bean.getData().getItems().isEmpty()) {
            return nodes;
        }
        if (pageIndex == 0) {
            nodes.add(new NodeDataWraper(RecommendAdapter.TYPE_ACTIONS, bean.getData()));
            nodes.add(new NodeDataWraper(RecommendAdapter.TYPE_TITLE, null));
        }
        for (BookInfoBean book : bean.getData().getItems()) {
            nodes.add(new NodeDataWraper(RecommendAdapter.TYPE_BOOK, book));
        }
        return nodes;
    }
}
