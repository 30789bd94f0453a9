/*
 * Shows the message center as a list that can be pulled to refresh or extended by loading more,
 * filled page by page from BookReportWindow.loadMessages. The message center style in
 * ReaderSettings picks one of two item layouts, and only the newer one reports item exposures and
 * clicks. Each answer arrives on the main thread as a MessageRespBean in handleMessge, and the
 * shared pageOffset tells it whether to replace the list or append to it. initContent must bind
 * the views in initView before initData wires the adapter and sends the first request.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.presenter.BookReportWindow;
import com.zennora.reader.mvp.model.RespBean.MessageRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/message")
public class MessageActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;

    private BaseRecyclerAdapter<MessageRespBean.DataBean.ItemsBean> adapter;

    /**
     * 0 means the next answer is a first page (initial load, refresh or retry); a positive value
     * means it is a load-more answer. handleMessge relies on this to decide what to do.
     */
    private int pageOffset = 0;
    private int pageSize = 10;

    private boolean useNewLayout = true;
    /**
     * Reports an item exposure only in the new layout, for a valid position and an item with an
     * item code, sending its type and type_id as extra data.
     */
    private ExposureScrollListener exposureScrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (!useNewLayout) {
                return;
            }
            if (position < 0) {
                return;
            }
            MessageRespBean.DataBean.ItemsBean itemsBean = adapter.getItem(position);
            if (itemsBean == null || TextUtils.isEmpty(itemsBean.getItemcode())) {
                return;
            }
            try {
                JSONObject mapData = new JSONObject();
                mapData.put("type", itemsBean.getType());
                mapData.put("type_id", itemsBean.getType_id());
                StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr1301", itemsBean.getItemcode(), -1, query(), System.currentTimeMillis(), -1, mapData);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    });

    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.account_message);
        // Style 1 selects the newer layout; any other value falls back to the plain layout.
        useNewLayout = ReaderSettings.getInstance().getMessageCenterStyle() == 1;
        if (useNewLayout) {
            adapter = new BaseRecyclerAdapter<MessageRespBean.DataBean.ItemsBean>(context, 0, R.layout.item_message_b) {
                @Override
                public void convert(int position, ViewHolder holder, int viewType, MessageRespBean.DataBean.ItemsBean item) {
                    holder.setText(R.id.message_time, DateUtil2.formatDate(item.getCreated()));
                    holder.setText(R.id.message_title, String.valueOf(item.getSubtype_name()));
                    TextView textView = (TextView) holder.getView(R.id.message_content);
                    // Rows are recycled, so both branches set the line limit and the image
                    // visibility; with a cover the text is clamped to three lines with an
                    // ellipsis, otherwise it may use any number of lines.
                    if (!TextUtils.isEmpty(item.getCover())) {
                        textView.setMaxLines(3);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        holder.setVisibility(R.id.message_image, View.VISIBLE);
                        holder.setImageUrl(R.id.message_image, item.getCover());
                    } else {
                        textView.setMaxLines(Integer.MAX_VALUE);
                        holder.setVisibility(R.id.message_image, View.GONE);
                    }
                    // Null or empty content is passed to Html.fromHtml as an empty string.
                    textView.setText(Html.fromHtml(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent()));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap does nothing unless the item has both a link and an item code;
                            // when it has both, the click is reported before the link is opened.
                            if (!TextUtils.isEmpty(item.getLink()) && !TextUtils.isEmpty(item.getItemcode())) {
                                try {
                                    JSONObject mapData = new JSONObject();
                                    mapData.put("type", item.getType());
                                    mapData.put("type_id", item.getType_id());
                                    StatManager.getInstance().reportClick(MessageActivity.this.getExtSourceId(), MessageActivity.this.getPageCode(), "wkr1301",
                                            item.getItemcode(), -1, MessageActivity.this.query(), System.currentTimeMillis(), -1, mapData);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                ActivityNavigator.openUrl(MessageActivity.this, item.getLink());
                            }
                        }
                    });
                }
            };
        } else {
            adapter = new BaseRecyclerAdapter<MessageRespBean.DataBean.ItemsBean>(context, 0, R.layout.item_message) {
                @Override
                public void convert(int position, ViewHolder holder, int viewType, MessageRespBean.DataBean.ItemsBean bean) {
                    // The plain layout shows the raw created value, not a formatted date.
                    holder.setText(R.id.message_time, String.valueOf(bean.getCreated()));
                    holder.setText(R.id.message_subtype, String.valueOf(bean.getSubtype_name()));
                    String sContent = String.valueOf(bean.getContent());
                    TextView tvContent = (TextView) holder.getView(R.id.message_content);
                    // LinkMovementMethod makes links inside the HTML content tappable in this
                    // layout.
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    tvContent.setText(Html.fromHtml(sContent));
                }
            };
        }
        adapter.setMode(1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(exposureScrollListener);

        // First request, from offset 0 with page size 10.
        BookReportWindow.getInstance().loadMessages(pageOffset, pageSize, 1);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    private void initView() {
        setContentView(R.layout.activity_message_list);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_message);
        recyclerView = findViewById(R.id.recycler_message);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * On failure the retry state and a network toast are shown; on success the state overlay is
     * hidden.
     */
    public void updateErrorState(boolean isFailure) {
        if (isFailure) {
            stateView.showRetry();
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        } else {
            stateView.hide();
        }
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting the offset makes handleMessge treat the answer as a new first page and replace
        // the list.
        pageOffset = 0;
        BookReportWindow.getInstance().loadMessages(pageOffset, pageSize, 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The next page starts after the rows already shown; with 20 rows loaded the request
        // starts at offset 20.
        pageOffset = adapter.getItemCount();
        BookReportWindow.getInstance().loadMessages(pageOffset, pageSize, 1);
    }

    @Override
    public void onRetry() {
        // Retry works like a refresh and asks again for the first page.
        pageOffset = 0;
        BookReportWindow.getInstance().loadMessages(pageOffset, pageSize, 1);
    }

    @Override
    protected void initContent() {
        initStatusBar();
        initView();
        initData();
    }

    @Override
    protected String getPageCode() {
        return "wkr13";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessge(MessageRespBean messageRespBean) {
        // Stops whichever indicator the request started, chosen by pageOffset: load-more for later
        // pages, refresh for the first.
        if (pageOffset > 0) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
        }
        if (messageRespBean.getCode() == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            MessageRespBean.DataBean dataBean = messageRespBean.getData();
            // An empty load-more answer just ends loading and keeps the current rows; an empty
            // first page hides the list and shows the no-data state.
            if (dataBean == null || dataBean.getItems().size() < 1) {
                if (pageOffset > 0) {
                    refreshLayout.finishLoadMore();
                } else {
                    stateView.showNoData();
                    recyclerView.setVisibility(View.GONE);
                }
                return;
            }
            List<MessageRespBean.DataBean.ItemsBean> dataList = dataBean.getItems();
            // Later pages are appended; a first page resets the exposure listener against the list
            // and then replaces the data.
            if (pageOffset > 0) {
                adapter.appendData(dataList);
            } else {
                exposureScrollListener.reset(recyclerView);
                adapter.setData(dataList);
            }
            updateErrorState(false);
        } else {
            // Any non-zero code, on either the first page or a later one, shows the retry state
            // and the network toast.
            updateErrorState(true);
        }
    }

    @Override
    public void onOpenSettings(int i) {
        // Forwards the state view's request to open system settings, passing the request code it
        // supplied.
        ActivityNavigator.openSystemSettingsForResult(MessageActivity.this, i, true);
    }
}
