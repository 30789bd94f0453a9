/*
 * Drives the book detail screen. loadData either replays a cached detail response through the same
 * handler used for network results, or asks BookCachePresenter to fetch one. Responses arrive as
 * events on the main thread in handleBookDetailRespBean, which drops those whose tag is not this
 * book's id and keeps only the first successful data in detailData. On success it shows the
 * detail, builds a typed row list for the view and records cache and recommendation side effects;
 * other result codes map to a not-available or error state.
 */
package com.zennora.reader.bookdetail.ui;

import android.support.annotation.NonNull;

import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.cache.BookDetailCache;
import com.zennora.reader.bookdetail.model.BookDetailItem;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.mvp.BasePresenter;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailPresenter extends BasePresenter<BookDetailView> {

    /**
     * Stays null until the first successful response for this book; once set, later matching
     * responses still hide loading but change nothing else.
     */
    private BookDetailRespBean.DataBean detailData;
    /**
     * Supplies the book id used to filter responses, plus the recommendation ids saved on success.
     */
    private BookDetailEntry.DetailParams params;

    public BookDetailPresenter(@NonNull BookDetailView view, @NonNull BookDetailEntry.DetailParams params) {
        super(view);
        this.params = params;
    }

    private BookDetailEntry.DetailParams getParams() {
        return this.params;
    }

    @Override
    protected boolean useEventBus() {
        // Opts this presenter into event delivery, which the @Subscribe handler below depends on.
        return true;
    }

    @Override
    public void loadData() {
        super.loadData();

        boolean useCache = false;
        // The cache is consulted only when the read-content config equals 1; any other value
        // always goes to the network.
        boolean optUseCache = PrefConfig.getReadContentConfig() == 1;
        if (optUseCache) {
            BookDetailRespBean bookDetailRespBean = BookDetailCache.get(getParams().mBookId);
            if (null != bookDetailRespBean) {
                LogUtil.d("QQQQQQ", "使用缓存...");
                // A cached response passes through the same tag and result-code checks as a
                // network one.
                handleBookDetailRespBean(bookDetailRespBean);
                useCache = true;
            }
        }
        if (!useCache) {
            requestBookDetail();
        }
    }

    /**
     * Emits rows in a fixed order: type 1 for the whole data, type 6 plus one type 7 per comment,
     * type 2 if content is shown, type 3 plus one type 5 per favorite book, and type 4 for a
     * non-empty provider. For example, two comments, hidden content, no favorites and a provider
     * give types [1, 6, 7, 7, 4].
     */
    public void buildItemList(BookDetailRespBean.DataBean dataBean) {
        if (dataBean == null) return;

        List<BookDetailItem<? extends Object>> list = new ArrayList<>();
        BookDetailItem<BookDetailRespBean.DataBean> detailData = new BookDetailItem<>();
        detailData.setType(1);
        detailData.setData(dataBean);
        list.add(detailData);

        // 评论区
        List<BookDetailRespBean.DataBean.CommentItemBean> commentList = dataBean.getComment_list();
        if (null != commentList && !commentList.isEmpty()) {
            BookDetailItem<Object> commentHeader = new BookDetailItem<Object>();
            commentHeader.setType(6);
            list.add(commentHeader);
            for (int i = 0; i < commentList.size(); i++) {
                BookDetailRespBean.DataBean.CommentItemBean comment = commentList.get(i);
                BookDetailItem<BookDetailRespBean.DataBean.CommentItemBean> commentItem = new BookDetailItem<>();
                commentItem.setType(7);
                // Only the last comment hides its bottom line: with three comments, indices 0 and
                // 1 show it and index 2 does not. This mutates the bean itself.
                if (i == commentList.size() - 1) {
                    comment.setNeedShowBottomLine(false);
                } else {
                    comment.setNeedShowBottomLine(true);
                }
                commentItem.setData(comment);
                // Position is the index within the comment section, not within the whole list; the
                // favorite rows below do the same.
                commentItem.setPosition(i);
                list.add(commentItem);
            }
        }

        boolean isOpen = dataBean.is_content_show();
        if (isOpen) {
            BookDetailItem<BookDetailRespBean.DataBean> content = new BookDetailItem<>();
            content.setType(2);
            content.setData(dataBean);
            list.add(content);
        }

        // 猜你喜欢、推荐模块
        BookDetailRespBean.DataBean.TabFavoriteBean tabFavoriteBean = dataBean.getTab_favorite();
        if (null != tabFavoriteBean) {
            List<BookInfoBean> guessList = tabFavoriteBean.getList();
            // The favorites header is added only when there is at least one book to follow it.
            if (null != guessList && !guessList.isEmpty()) {
                BookDetailItem<BookDetailRespBean.DataBean.TabFavoriteBean> header = new BookDetailItem<>();
                header.setType(3);
                header.setData(tabFavoriteBean);
                list.add(header);
                for (int i = 0; i < guessList.size(); i++) {
                    BookInfoBean guess = guessList.get(i);
                    BookDetailItem<BookInfoBean> item = new BookDetailItem<>();
                    item.setType(5);
                    item.setData(guess);
                    item.setPosition(i);
                    list.add(item);
                }
            }
        }

        //底部供应商模块
        if (!StringUtil.isEmpty(dataBean.getProvider())) {
            BookDetailItem<String> provider = new BookDetailItem<>();
            provider.setType(4);
            provider.setData(dataBean.getProvider());
            list.add(provider);
        }
        // The view may already be detached, so every view call in this class is null-checked.
        if (view != null) {
            view.showItemList(list);
        }
    }

    /**
     * Receives every posted detail response, including those requested by other pages, which is
     * why the tag check comes first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDetailRespBean(BookDetailRespBean bookDetailRespBean) {
        // 保证只处理本页面发出去的网络请求
        Object tag = bookDetailRespBean.getTag();
        // The tag must be an Integer whose value equals this page's book id; any other tag is
        // ignored silently.
        if (!(tag instanceof Integer)) {
            return;
        } else if (Integer.parseInt(tag.toString()) != getParams().mBookId) {
            return;
        }

        // Loading is hidden before the duplicate check, so a repeated response still clears the
        // spinner.
        if (view != null) {
            view.hideLoading();
        }

        if (null != detailData) {
            // 当前页面数据已加载
            return;
        }

        // Success needs code 0 and non-null data. The detail is shown before the list is built and
        // the content state is revealed.
        if (bookDetailRespBean.getCode() == 0 && bookDetailRespBean.getData() != null) {
            detailData = bookDetailRespBean.getData();
            if (view != null) {
                view.showBookDetail(detailData);
            }

            buildItemList(detailData);

            if (view != null) {
                view.showContent();
            }

            // The book is cached by the id returned in the data, while the recommendation is saved
            // under the requested book id.
            BookCachePresenter.getInstance().cacheBook(detailData.getId());
            RecommendManager.getInstance().save(new RecommendModel(getParams().mBookId, getParams().mCPackUniRecId, getParams().mUpackRecId));
        } else if (bookDetailRespBean.getCode() == 201000) {
            if (view != null) {
                view.showBookNotAvailable();
            }

        } else if (bookDetailRespBean.getCode() != 1) {
            if (view != null) {
                view.showError();
            }
        }
    }

    /**
     * Fires the fetch without waiting for a result; this presenter updates the view only from
     * handleBookDetailRespBean.
     */
    public void requestBookDetail() {
        BookCachePresenter.getInstance().requestBookDetail(getParams().mBookId);
    }

}
