/*
 * Shows a paged list of comments for one book, named by the "book_id" intent extra, with a button
 * that opens that book for reading. initContent checks the id, builds the views, binds the
 * listeners and asks the BookCommentPresenter singleton for the first page. Results arrive later
 * as NewCommentListRespBean events, which handleBookCommendList handles on the main thread. The
 * fields isRefresh and loadedCount link the request side to that handler: isRefresh decides
 * whether a response replaces or extends the list, and loadedCount is the offset of the next page.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.glide.GlideCircleTransformWithBorder;
import com.zennora.reader.mvp.presenter.BookCommentPresenter;
import com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.view.ExpandTextView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新版书评页
 */
public class NewBookCommendActivity extends BaseActivity implements StateView.StateListener, com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
    private View backView;
    private TextView titleView;
    private TextView freeReadView;
    private TextView allCountView;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private RecyclerAdapter<NewCommentListRespBean.DataBean.CommentItemBean> commentAdapter;
    /**
     * Stays -1 until initBookId reads the extra; initContent closes the page for any value of zero
     * or below.
     */
    private int bookId=-1;
    /**
     * Offset sent with the next page request; it grows by the item count of each successful
     * response.
     */
    private int loadedCount = 0;
    private int pageSize = 10;
    /**
     * Set before every request and read when the response arrives, so the handler treats a
     * response by whichever request kind was started last.
     */
    private boolean isRefresh;
    /**
     * A missing extra falls back to -1, so both a missing and a non-positive id return false.
     */
    private boolean initBookId(){
        bookId=getIntent().getIntExtra("book_id",-1);
        if(bookId<=0){
            return false;
        }
        return true;

    }
    private void bindListeners() {
        stateView.setStateListener(this);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        freeReadView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Logs the free-read click with this page's code and the book id, and records the
                // block as the last one, before opening the reader.
                StatManager.getInstance().onClickEvent(getExtSourceId(),getPageCode(), "wkr18801", "wkr1880101", getBookId(), query(), System.currentTimeMillis(), -1, null);
                StatManager.getInstance().setLastBlock("wkr18801");
                ActivityNavigator.openReadBook(NewBookCommendActivity.this, getBookId());
            }
        });
    }

    /**
     * Starts over at offset 0 and flags a refresh, so the response replaces the adapter contents
     * instead of being appended.
     */
    private void initData() {
        isRefresh=true;
        loadedCount=0;
        BookCommentPresenter.getInstance().loadCommentList(getBookId(), loadedCount, pageSize);
    }


    private void initView(){
        backView = findViewById(R.id.new_commend_back);
        titleView = findViewById(R.id.new_commend_title);
        freeReadView = findViewById(R.id.new_commend_free_read);
        allCountView = findViewById(R.id.new_commend_all_count);
        smartRefreshLayout = findViewById(R.id.new_commend_smartRefreshLayout);
        recyclerView = findViewById(R.id.new_commend_recyclerView);
        stateView = findViewById(R.id.stateView);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(this));
        // Each row shows the user name, a round bordered avatar, an optional time and the comment
        // text, collapsed to three lines.
        commentAdapter = new RecyclerAdapter<NewCommentListRespBean.DataBean.CommentItemBean>(this, R.layout.item_book_detail_comment_item) {
            @Override
            public void convert(ViewHolder h, int pos, NewCommentListRespBean.DataBean.CommentItemBean t) {
                // A null item hides its row and binds nothing.
                if(t == null){
                    h.itemView.setVisibility(View.GONE);
                    return;
                }
                h.setText(R.id.comment_user_name, t.getUser_name());
                ExpandTextView expandTextView = (ExpandTextView) h.getView(R.id.comment_content);
                final TextView expandLabel = (TextView) h.getView(R.id.comment_expand);
                expandTextView.setExpandText(t.getComment_content());
                // The time view is hidden when create_cn is empty and shown with that text
                // otherwise.
                if (StringUtil.isEmpty(t.getCreate_cn())) {
                    h.setVisibility(R.id.comment_time, View.GONE);
                } else {
                    h.setVisibility(R.id.comment_time, View.VISIBLE);
                    h.setText(R.id.comment_time, t.getCreate_cn());
                }
                Glide.with(h.itemView.getContext()).load(t.getAvatar()).placeholder(R.drawable.default_avatar).transform(new GlideCircleTransformWithBorder(h.itemView.getContext(), DensityUtil.dp2px(0.5f), h.itemView.getContext().getResources().getColor(R.color.gray_99_alpha_50))).into((ImageView) h.getView(R.id.comment_user_avatar));
                expandTextView.setMaxShowLines(3);
                // The expand label is shown or hidden through these callbacks from the
                // ExpandTextView.
                expandTextView.setExpandListener(new ExpandTextView.ExpandListener() {
                    @Override
                    public void onShowExpand() {
                        expandLabel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHideExpand() {
                        expandLabel.setVisibility(View.GONE);
                    }
                });
                expandLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandTextView.setMaxShowLines(Integer.MAX_VALUE);
                    }
                });
                // While the expand label is visible, a tap opens the text to all lines; otherwise
                // the tap sets the limit back to three.
                expandTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandLabel.getVisibility() == View.VISIBLE) {
                            expandTextView.setMaxShowLines(Integer.MAX_VALUE);
                        } else {
                            expandTextView.setMaxShowLines(3);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(commentAdapter);
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        initData();
    }
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Keeps loadedCount, so the next page starts where the last response ended.
        isRefresh=false;
        BookCommentPresenter.getInstance().loadCommentList(getBookId(), loadedCount, pageSize);
    }
    @Override
    public void onRetry() {
        initData();
    }
    @Override
    public void onEmptyClick() {

    }
    @Override
    protected void initContent() {
        // With no valid id the activity finishes before any layout is set, so none of the view
        // fields are assigned.
        if(!initBookId()){
            finish();
            return;
        }
        setContentView(R.layout.activity_new_book_commend);
        initView();
        bindListeners();
        // The full loading state is shown only here; a retry or pull-to-refresh requests data
        // without it.
        stateView.showLoading();
        initData();
    }
    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
    @Override
    protected String getPageCode() {
        return "wkr188";
    }
    @Override
    protected int getBookId() {
        return bookId;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookCommendList(NewCommentListRespBean event) {
        // Only a successful response that carries data is applied; anything else ends the running
        // animation and shows retry.
        if(event.getCode()==0&&event.hasData()){
            // A response tagged with another book's id is dropped; a response with no Integer tag
            // is still applied.
            if (event.getTag() instanceof Integer) {
                if ((int) event.getTag() == getBookId()) {
                    //正常走
                } else {
                    return;
                }
            }
            NewCommentListRespBean.DataBean bean=event.getData();
            if(isRefresh){
                stateView.hide();
                smartRefreshLayout.finishRefresh();
                titleView.setText(bean.getBook_name());
                // If comment_count_cn is "35", the header reads 全部书评（35）.
                allCountView.setText(String.format("全部书评（%s）",bean.getComment_count_cn()));
                commentAdapter.setData(bean.getItems());
            }else{
                smartRefreshLayout.finishLoadMore();
                commentAdapter.addData(bean.getItems());
            }
            // A refresh that returns 10 items sets loadedCount to 10, and a following load-more
            // that returns 7 raises it to 17.
            loadedCount += bean.getItems().size();
        }else{
            if(isRefresh){
                smartRefreshLayout.finishRefresh();
            }else{
                smartRefreshLayout.finishLoadMore();
            }
            // Retry is shown even when a load-more fails, and its onRetry restarts from offset 0.
            stateView.showRetry();
        }
    }
    @Override
    public void onOpenSettings(int bookId) {
        // Passes the given book id to the system settings screen and opens that screen for a
        // result.
        ActivityNavigator.openSystemSettingsForResult(this, bookId, true);
    }
}
