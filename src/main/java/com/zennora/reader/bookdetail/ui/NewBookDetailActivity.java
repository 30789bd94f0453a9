/*
 * initContent takes the book either from a routed link's query or from the extras that
 * BookDetailEntry puts, gives those params to the presenter and starts loading behind the state
 * view's spinner. The presenter answers through the BookDetailView callbacks: showBookDetail fills
 * the header, showItemList builds the page of lines, and showContent, showBookNotAvailable or
 * showError switch the bottom bar and the state view. The add-to-shelf and read buttons act on the
 * same params.mBookId that the presenter loads.
 */
package com.zennora.reader.bookdetail.ui;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.model.BookDetailItem;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import java.util.List;

/**
 * The book detail page of the special entry mode (/go/newbookdetail, opened by BookDetailEntry):
 * BookDetailPresenter loads the book and BookDetailViews holds the views; the presenter's item
 * list (intro, comments, favourites, provider) is shown as one page of lines under the header.
 */
@Route(path = "/go/newbookdetail")
public class NewBookDetailActivity extends BaseActivity implements BookDetailView, View.OnClickListener {

    private BookDetailViews views;
    private BookDetailPresenter presenter;
    private BookDetailEntry.DetailParams params;

    /**
     * The params must be filled before the presenter is built, because they are passed to its
     * constructor. The retry listener set earlier reads the presenter field only when tapped, and
     * by then the field is assigned.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_new_book_detail);
        views = new BookDetailViews(this);
        params = new BookDetailEntry.DetailParams();
        // When ARouter opened the page from a link with a bookid query, only the id and the two
        // recommendation ids come from the link. Name, voucher and fromRead keep their defaults of
        // null, null and false.
        String raw = getIntent().getStringExtra(ARouter.RAW_URI);
        Uri link = raw == null ? null : Uri.parse(raw);
        if (link != null && link.getQueryParameter("bookid") != null) {
            // A bookid that is not a number, such as "abc", falls back to 0. That is the same id
            // used when the book_id extra is missing.
            try {
                params.mBookId = Integer.parseInt(link.getQueryParameter("bookid"));
            } catch (NumberFormatException e) {
                params.mBookId = 0;
            }
            params.mUpackRecId = link.getQueryParameter("upack_rec_id");
            params.mCPackUniRecId = link.getQueryParameter("cpack_uni_rec_id");
        } else {
            // These are the extras that BookDetailEntry.start puts, read under the same keys.
            params.mBookId = getIntent().getIntExtra("book_id", 0);
            params.mBookName = getIntent().getStringExtra("book_name");
            params.mUserVoucherId = getIntent().getStringExtra("user_voucher_id");
            params.mUpackRecId = getIntent().getStringExtra("upack_rec_id");
            params.mCPackUniRecId = getIntent().getStringExtra("cpack_uni_rec_id");
            params.mFromRead = getIntent().getBooleanExtra("from_read", false);
        }
        views.ivBack.setOnClickListener(this);
        views.rlAddShelf.setOnClickListener(this);
        views.rlReadNow.setOnClickListener(this);
        views.stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                // Retry calls only requestBookDetail, while the first load goes through loadData.
                views.stateView.showLoading();
                presenter.requestBookDetail();
            }
        });
        presenter = new BookDetailPresenter(this, params);
        views.stateView.showLoading();
        presenter.loadData();
    }

    @Override
    protected int getBookId() {
        // params is null until initContent has run, so the id is 0 before then.
        return params == null ? 0 : params.mBookId;
    }

    @Override
    public void onClick(View v) {
        if (v == views.ivBack) {
            finish();
        } else if (v == views.rlAddShelf) {
            BookShelfDataManager.getInstance().addToShelf(params.mBookId, true, null, null, null, null,
                    params.mUpackRecId, params.mCPackUniRecId, true, null);
            // The toast is shown right after the call, not in response to any result from the
            // shelf manager.
            ToastUtil.showToast(R.string.add_book_shelf_success);
        } else if (v == views.rlReadNow) {
            ActivityNavigator.openReadBook(this, params.mBookId);
        }
    }

    @Override
    public void hideLoading() {
        views.stateView.hide();
    }

    @Override
    public void showBookDetail(BookDetailRespBean.DataBean data) {
        views.tvTitle.setText(data.getName());
        views.tvBookName.setText(data.getName());
        views.tvAuthorInfo.setText(data.getAuthor_name());
        // Joins the category name, the finish state and the formatted chapter_count_name string
        // with " · " separators.
        views.tvBookInfo.setText(data.getCate1_name() + " · " + data.getFinish_cn() + " · "
                + getString(R.string.chapter_count_name, data.getChapter_count()));
        views.tvCommentStar.setText(data.getBook_score_cn());
        // The score text is halved and kept within 0 to 5, so "8.6" gives 4.3 stars and text that
        // is not a number gives 0.
        views.rbCommentStar.setRating(com.zennora.reader.bookdetail.util.ScoreUtil.getStar(data.getBook_score_cn()));
    }

    @Override
    public void showItemList(List<BookDetailItem<? extends Object>> list) {
        // All rows go into one vertical layout built here. The pager then shows that layout as its
        // only page, inside a ScrollView.
        final LinearLayout lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        lines.setPadding(32, 16, 32, 16);
        for (BookDetailItem<? extends Object> item : list) {
            Object data = item.getData();
            String text;
            // The presenter must give each type data of the class cast here: types 1 and 2 carry
            // the book's DataBean, 7 a comment, 5 a BookInfoBean and 4 a plain string, while 6
            // uses a fixed title. Type 3 and any other type fall to default and get no text.
            switch (item.getType()) {
                case 1: text = ((BookDetailRespBean.DataBean) data).getDescription(); break;
                case 2: text = ((BookDetailRespBean.DataBean) data).getFirst_chapter_content(); break;
                case 6: text = getString(R.string.read_cover_comment_title); break;
                case 7: text = ((BookDetailRespBean.DataBean.CommentItemBean) data).getContent(); break;
                case 5: text = ((BookInfoBean) data).getName(); break;
                case 4: text = (String) data; break;
                default: text = null; break;
            }
            // A row without text, such as one with a null description or of type 3, adds no line.
            if (text != null) {
                TextView line = new TextView(this);
                line.setText(text);
                line.setPadding(0, 8, 0, 8);
                lines.addView(line);
            }
        }
        // Each call sets a new adapter, so a later item list replaces the page shown before.
        views.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ScrollView itself, so comparing by identity matches
                // a page to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ScrollView page = new ScrollView(container.getContext());
                page.addView(lines);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void showContent() {
        // Only this state shows the bottom bar with the shelf and read buttons. The not-available
        // and error states hide it.
        views.stateView.hide();
        views.llBottomControl.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBookNotAvailable() {
        // The exception page is made visible, and the state view is left in whatever state it was
        // in.
        views.llBottomControl.setVisibility(View.GONE);
        views.exceptionPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        views.llBottomControl.setVisibility(View.GONE);
        // The retry state's tap runs the onRetry listener set in initContent.
        views.stateView.showRetry();
    }

    @Override
    protected void onDestroy() {
        // The presenter and views are created in initContent, which this relies on having run.
        presenter.onDestroy();
        views.releaseActivity();
        super.onDestroy();
    }
}
