/*
 * Shows a paged, pull-to-refresh list of topics and opens TopicDetailActivity for a tapped one.
 * Requests go through TopicPresenter, and the answers arrive as TopicRespBean events on the main
 * thread in handlerBookList. Two flags tie them together. isRefreshing chooses between replacing
 * and appending the list and picks which loading indicator to finish, and firstPagePending blocks
 * load-more until a first-page response has come back. Pages hold pageSize items, and the next
 * offset is the count already shown.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.bean.TopicInfoModel;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.mvp.model.RespBean.TopicRespBean;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.stat.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/topiclist")
public class TopicActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter<TopicInfoModel> topicAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Mirrors the adapter's data, so click positions and the next page offset can be read from it;
     * it must be changed together with topicAdapter.
     */
    private List<TopicInfoModel> topics;
    private int pageSize = 10;
    /**
     * True while the last request was for offset 0.
     */
    private boolean isRefreshing;
    /**
     * Cleared by the first response to a refresh, whether it succeeded or not.
     */
    private boolean firstPagePending;
    private View noNetworkView;
    private View settingButton;
    private View retryButton;

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the passed color and always uses transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode() {
        return "wkr42";
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_topic);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.topic_list);
        initList();
        // The cached first page is requested here. loadData requests it again, from the
        // network when connected.
        isRefreshing = true;
        firstPagePending = true;
        TopicPresenter.getInstance().loadTopicsWithCache(0, pageSize);
    }

    private void initList() {
        topics = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        topicAdapter = new RecyclerAdapter<TopicInfoModel>(this, R.layout.item_topic_list) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
                View coverV = viewHolder.getView(R.id.layout_cover);
                ViewGroup.LayoutParams layoutParams = coverV.getLayoutParams();
                // The cover spans the screen width less 30 dp, with an 80:29 ratio. Example: a
                // 1080 px screen at density 3 gives 1080 - 90 = 990 px wide, and 990 * 29 / 80 =
                // 358 px high after integer division.
                int width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getApplicationContext(), 30);
                int height = width * 29 / 80;
                layoutParams.width = width;
                layoutParams.height = height;
                coverV.setLayoutParams(layoutParams);
                return viewHolder;
            }

            @Override
            public void convert(ViewHolder holder, int position, TopicInfoModel itemData) {
                Glide.with(context).load(itemData.getCover()).asBitmap().centerCrop().placeholder(R.drawable.default_bookcover).into((ImageView) holder.getView(R.id.img_bg));
                holder.setText(R.id.tv_name, itemData.getName());
                holder.setText(R.id.tv_description, itemData.getDescription());

            }
        };

        topicAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes topics, which holds the same items in the same order as the
                // adapter.
                bundle.putSerializable("topic_id", topics.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
                EventTracker.get().setEntranceCode(StatCodes.TOPIC_LIST.code, topics.get(position).getId());
            }
        });


        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(topicAdapter);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_topic);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        noNetworkView = findViewById(R.id.no_network);
        settingButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    @Override
    protected void loadData() {
        isRefreshing = true;
        firstPagePending = true;
        // Offline, only the cached first page is asked for; online, the first page is fetched from
        // the network.
        if (!NetworkUtil.isNetworkConnected(this)) {
            TopicPresenter.getInstance().loadTopicsWithCache(0, pageSize);
        } else {
            TopicPresenter.getInstance().loadTopics(0, pageSize);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(final TopicRespBean respBean) {
        // The indicator is finished before the code is checked, so it stops on every response.
        if (isRefreshing) {
            firstPagePending = false;
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        if (respBean.getCode() == 0) {
            TopicRespBean.DataBean dataBean = respBean.getData();
            // A missing or empty item list returns early, so a refresh with no items keeps the old
            // list and leaves the error view as it was.
            if (dataBean.getItems() == null) {
                return;
            }
            List<TopicInfoModel> newBookList = dataBean.getItems();
            if (newBookList.isEmpty()) {
                return;
            }
            setNetworkErrorVisible(false);

            // A refresh replaces both lists, and a load-more appends the same items to both, so
            // positions stay aligned.
            if (isRefreshing) {
                topics.clear();
                topics.addAll(newBookList);
                topicAdapter.setData(newBookList);
            } else {
                topics.addAll(newBookList);
                topicAdapter.addData(newBookList);
            }
            topicAdapter.notifyDataSetChanged();

        } else if(respBean.getCode() == -1 || respBean.getCode() == -3) {
            onLoadFailed();
        }
    }

    protected void onLoadFailed() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        setNetworkErrorVisible(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        isRefreshing = true;
        firstPagePending = true;
        TopicPresenter.getInstance().loadTopics(0, pageSize);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Load-more is cancelled until the first page answers, because the offset comes from
        // topics.size(), which that answer will reset.
        if (firstPagePending) {
            refreshLayout.finishLoadMore();
            return;
        }
        isRefreshing = false;
        // The offset is the number of topics shown. Example: after two pages of 10, the next
        // request starts at 20.
        TopicPresenter.getInstance().loadTopics(topics.size(), pageSize);
    }

    public void setNetworkErrorVisible(boolean isVisible) {
        // Showing the error hides the list, binds the settings and retry buttons and shows a toast
        // on each call; hiding it shows the list again.
        if (!isVisible) {
            refreshLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(this.getButtonClickListener(buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(this.getButtonClickListener(buttonAction.TRY_REFRESH));
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        }
    }

}
