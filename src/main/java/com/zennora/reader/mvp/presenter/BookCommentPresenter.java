package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.CommentAddRespBean;
import com.zennora.reader.mvp.model.RespBean.CommentPageRespBean;
import com.zennora.reader.network.service.BookService;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads a book's comments and adds new ones in the background, posting each answer on EventBus
 * (CommentPageRespBean, CommentAddRespBean).
 */
public class BookCommentPresenter {
    private static final BookCommentPresenter instance = new BookCommentPresenter();

    private BookCommentPresenter() {
    }

    public static BookCommentPresenter getInstance() {
        return instance;
    }

    /**
     * Loads limit comments of the book from offset on; useCache false asks the server for a fresh
     * page (after a pull to refresh or a new comment).
     */
    public void loadCommentPage(final int bookId, final int offset, final int limit, final boolean useCache) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                CommentPageRespBean resp = BookService.getInstance().getCommentPage(bookId, offset, limit, useCache);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Sends a comment with a rating of 1 to 5 stars on the book. */
    public void addComment(final int bookId, final int rating, final String content) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                CommentAddRespBean resp = BookService.getInstance().addComment(bookId, rating, content);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Loads limit reviews of the book from offset on for the review page; posts the
     * NewCommentListRespBean tagged with the book id.
     */
    public void loadCommentList(final int bookId, final int offset, final int limit) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean resp =
                        BookService.getInstance().getReviewList(bookId, offset, limit);
                resp.setTag(bookId);
                EventBus.getDefault().post(resp);
            }
        });
    }
}
