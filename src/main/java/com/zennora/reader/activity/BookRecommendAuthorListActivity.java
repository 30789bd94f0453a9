/*
 * Lists the books that BookCachePresenter.requestSameAuthorBooks returns for the book id in the
 * launch intent, in a vertical RecyclerView with a divider. initContent binds the views, builds
 * the adapter and sends the request, and the subscribed handler fills the adapter on the main
 * thread or shows a toast for failure codes. A scroll listener reports a show event for each
 * exposed item. Item clicks open the book detail and report a click event, both under page code
 * "wkr49", block "wkr4901" and this book id.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSameAuthorRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookRecommendAuthorListActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerAdapter<BookInfoBean> bookAdapter;
    /**
     * Read from the "book_id" extra, -1 when missing; it is sent with the request and returned by
     * getBookId for statistics.
     */
    private int bookId;
    /**
     * Decides whether the next response replaces the list or is appended to it.
     */
    private boolean firstLoad;

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // Negative positions are skipped, and only non-null items are reported, each with its
            // own id next to the source book id.
            if (position < 0) {
                return;
            }

            final BookInfoBean bookInfoBean = bookAdapter.getItem(position);
            if (bookInfoBean != null) {
                StatManager.getInstance().onShowEvent(
                        getExtSourceId(), getPageCode(), "wkr4901",
                        null, getBookId(),
                        query(), System.currentTimeMillis(), bookInfoBean.getId(), null
                );
            }
        }
    });

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        BookListDivider divider = new BookListDivider(context);
        recyclerView.addItemDecoration(divider);
        bookAdapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean bookInfoBean) {
                TomatoImageGroup imageContainer = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);
                imageContainer.setData(bookInfoBean.getCover(), bookInfoBean.getMark());
                holder.setText(R.id.txt_book_name, bookInfoBean.getName());
                holder.setText(R.id.txt_desc, bookInfoBean.getDescription().trim());
                holder.setText(R.id.txt_auth, bookInfoBean.getAuthor_name());
                holder.setText(R.id.txt_cate, bookInfoBean.getCate1_name());
                holder.setText(R.id.txt_finish, bookInfoBean.getFinish_cn());
                holder.setText(R.id.txt_word_count, bookInfoBean.getWord_count_cn());
            }
        };

        bookAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last block is recorded before the detail page is opened.
                StatManager.getInstance().setLastBlock("wkr4901");

                final BookInfoBean bookInfoBean = bookAdapter.getItem(position);
                ActivityNavigator.openBookDetailSimple(context, bookInfoBean.getId(), bookInfoBean.getName(), true);
                if (bookInfoBean != null) {
                    StatManager.getInstance().onClickEvent(
                            getExtSourceId(), getPageCode(), "wkr4901",
                            null, getBookId(),
                            query(), System.currentTimeMillis(), bookInfoBean.getId(), null
                    );
                }
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.addOnScrollListener(scrollListener);

    }

    private void initData() {
        // Read first because the request at the end of this method needs the id.
        bookId = getIntent().getIntExtra("book_id", -1);
        setSupportActionBar(toolbar);
        setToolbarTitle("作者还写过");

        setupRecycler();
        firstLoad = true;
        // Results arrive later through handlerRecommendSameAuthorInfo, so setupRecycler must
        // already have created the adapter.
        BookCachePresenter.getInstance().requestSameAuthorBooks(bookId);
    }

    private void initView() {
        setContentView(R.layout.activity_book_page_common_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_book_page);
    }

    @Override
    protected void initContent() {
        setupWindow();
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRecommendSameAuthorInfo(RecommendSameAuthorRespBean recommendSameAuthorRespBean) {
        // Code 0 with a non-empty item list updates the adapter, and code 0 with no items changes
        // nothing. Code -1 shows the load_failed toast and -3 a toast asking to check the network;
        // other codes are ignored.
        if (recommendSameAuthorRespBean.getCode() == 0) {
            if (recommendSameAuthorRespBean.getData() != null &&
                    recommendSameAuthorRespBean.getData().getItems() != null &&
                    !recommendSameAuthorRespBean.getData().getItems().isEmpty()) {
                List<BookInfoBean> bookInfoBeans = recommendSameAuthorRespBean.getData().getItems();
                if (firstLoad) {
                    // Exposure tracking is reset on the recycler before the list is replaced.
                    scrollListener.reset(recyclerView);
                    bookAdapter.setData(bookInfoBeans);
                } else {
                    bookAdapter.addData(bookInfoBeans);
                }
            }
        } else if (recommendSameAuthorRespBean.getCode() == -1) {
            ToastUtil.showToast(context, R.string.load_failed);
        } else if (recommendSameAuthorRespBean.getCode() == -3) {
            ToastUtil.showToast(context, "加载失败，请检查网络后重试");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setStatusBarColor(int colorRes) {
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getPageCode() {
        return "wkr49";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
