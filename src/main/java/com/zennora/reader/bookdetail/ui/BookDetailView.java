/*
 * Callbacks through which the presenter gives the detail page its result: the loaded book, its
 * item rows, or the content, not-available and error states.
 */
package com.zennora.reader.bookdetail.ui;

import com.zennora.reader.bookdetail.model.BookDetailItem;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

import java.util.List;

/** The book detail page as BookDetailPresenter drives it. */
public interface BookDetailView {
    void hideLoading();

    void showBookDetail(BookDetailRespBean.DataBean data);

    void showItemList(List<BookDetailItem<? extends Object>> list);

    void showContent();

    void showBookNotAvailable();

    void showError();
}
