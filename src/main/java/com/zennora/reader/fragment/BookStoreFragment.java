/*
 * Chooses one of three displays from the style argument. "vip" gives a 6-column grid through
 * BookStoreAdapter2, any other non-empty style gives a 4-column feed through BookStoreAdapter, and
 * no style gives a spaced list of blocks through BookIndexAdapter. load records the offset it
 * asked for and sends the request to a presenter. The answers come back as @Subscribe response
 * beans on the main thread; BaseFragment registers this fragment on EventBus because of those
 * methods. Each handler keeps only answers carrying this instance's requestTag, then uses
 * pendingOffset to decide whether the page replaces the content or is added after it. Taps from
 * all three adapters go to ActivityNavigator.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookStorePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.SectionItemBuilder;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * The book store page of one channel (its key, its A/B id as text and as a number, and its
 * layout style), as the lock screen embeds it; MainActivity's book store tab shows the default
 * channel (no key). The channel's blocks load a page at a time: pull to refresh loads the first
 * page again, pulling past the end loads the next. A failed first page shows the retry state.
 * With a layout style (the explore tab, the lock screen) the channel shows as the feed of
 * BookStoreAdapter: sections of banners, book rows and book cells, paged by section; the VIP
 * list page's tabs (style "vip") show it through BookStoreAdapter2.
 */
public class BookStoreFragment extends BaseFragment implements BookIndexAdapter.ItemListener, OnRefreshLoadMoreListener,
        BookIndexAdapter.MenuListener {
    /**
     * These are the bundle keys newInstance writes. A fragment created without newInstance has no
     * arguments; each reader then falls back to an empty bundle, so the style is null and the
     * block list is used.
     */
    private static final String ARG_KEY = "channel_key";
    private static final String ARG_ABID = "channel_abid";
    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String ARG_STYLE = "channel_style";
    /**
     * This is the number of blocks or sections asked for per page. A page that returns fewer ends
     * paging, e.g. 2 sections back gives 2 < 3, so setNoMoreData(true).
     */
    private static final int PAGE_SIZE = 3;

    private SmartRefreshLayout refreshLayout;
    private StateView stateView;
    private BookIndexAdapter adapter;
    private final List<BookIndexModel> models = new ArrayList<>();
    /**
     * A tag unique to the instance, so several book store fragments alive together (e.g. channels
     * on the lock screen) each take only their own answers from the shared event stream.
     */
    private String requestTag;
    /** The offset of the page asked for last: 0 a first page, else the next one. */
    private int pendingOffset;
    private BookStoreAdapter feedAdapter;
    private BookStoreAdapter2 vipAdapter;
    /** The VIP feed's rows; BookStoreAdapter2 shows (and its "change" button edits) this list. */
    private final List<BookStoreItem> vipItems = new ArrayList<>();
    /** The feed's sections loaded so far. */
    private int feedSections;

    /**
     * A null or empty style selects the block list, "vip" the VIP grid, and any other text the
     * feed.
     */
    public static BookStoreFragment newInstance(String key, String abid, int channelId, String style) {
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_ABID, abid);
        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_store, container, false);
        refreshLayout = view.findViewById(R.id.srl_book_store);
        stateView = view.findViewById(R.id.stateView);
        WKRecyclerView recyclerView = view.findViewById(R.id.recycle_list);
        // The block adapter is created in every mode, but it is only attached to the recycler in
        // the block-list mode.
        adapter = new BookIndexAdapter(getContext());
        adapter.setItemListener(this);
        adapter.setMenuListener(this);
        // "vip" is tested first because it is also a non-empty style, so isFeed is true for it as
        // well.
        if (isVip()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
            vipAdapter = new BookStoreAdapter2(getContext(), new ArrayList<BookStoreItem>());
            vipAdapter.setActionListener(new VipActionListener());
            recyclerView.setAdapter(vipAdapter);
        } else if (isFeed()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            feedAdapter = new BookStoreAdapter(recyclerView, getContext(), new ArrayList<BookStoreItem>());
            feedAdapter.setFragment(this);
            feedAdapter.setClickListener(new FeedClickListener());
            recyclerView.setAdapter(feedAdapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), 10));
            recyclerView.setAdapter(adapter);
        }
        // Both pull directions call back into this fragment's onRefresh and onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Retry asks for the first page again, so its answer replaces whatever was there.
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                stateView.showLoading();
                load(0);
            }
        });
        // The tag must be set before the first load, or the handlers could not match its answer.
        requestTag = "book_store_" + System.identityHashCode(this);
        stateView.showLoading();
        load(0);
        return view;
    }

    private void load(int offset) {
        // Stored before the request so the handler knows, when the answer arrives, whether it was
        // a first page (replace) or a later one (append).
        pendingOffset = offset;
        // Without arguments the key and A/B id are both null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (isVip()) {
            // The VIP and feed requests pass only the channel key; the A/B id is sent only with
            // the block request.
            BookStorePresenter.getInstance().loadVipFeed(requestTag, args.getString(ARG_KEY), offset, PAGE_SIZE);
            return;
        }
        if (isFeed()) {
            BookStorePresenter.getInstance().loadFeed(requestTag, args.getString(ARG_KEY), offset, PAGE_SIZE);
            return;
        }
        BookCachePresenter.getInstance().loadChannelPage(requestTag, args.getString(ARG_KEY), args.getString(ARG_ABID),
                offset, PAGE_SIZE);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Refreshing restarts at offset 0, so the answer replaces the content and resets the
        // section count.
        load(0);
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // The next page starts after what is already held. In both feed modes (VIP included, since
        // isFeed is true for it) that is the number of sections loaded; in the list it is the
        // number of blocks. E.g. after two full feed pages feedSections is 6, so load(6).
        load(isFeed() ? feedSections : models.size());
    }

    private boolean isFeed() {
        // True for any non-empty style, including "vip".
        return getArguments() != null && getArguments().getString(ARG_STYLE) != null
                && !getArguments().getString(ARG_STYLE).isEmpty();
    }

    private boolean isVip() {
        return getArguments() != null && "vip".equals(getArguments().getString(ARG_STYLE));
    }

    /** A page of the VIP feed's sections, as handleFeedPage. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipFeedPage(VipBookListRespBean resp) {
        // Ignores answers meant for other instances, and answers that arrive after this fragment's
        // view is gone, since the view fields would no longer be on screen.
        if (!requestTag.equals(resp.getTag()) || getView() == null) {
            return;
        }
        // Both spinners are stopped because the handler does not know which pull started the
        // request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (resp.getCode() != 0 || resp.getData() == null) {
            // On a failed page, existing rows stay on screen; the retry state appears only when
            // nothing has been shown yet.
            if (vipAdapter.getItemCount() == 0) {
                stateView.showRetry();
            }
            return;
        }
        stateView.hide();
        // Turns the page's sections into the adapter's rows; one section can give several rows.
        List<BookStoreItem> items = SectionItemBuilder.buildFeedItems(resp.getData());
        // Counts sections, not rows. A first page of 3 sections gives 3, and a following page of 2
        // gives 5; the next line then ends paging because 2 < 3.
        feedSections = (pendingOffset == 0 ? 0 : feedSections) + resp.getData().size();
        refreshLayout.setNoMoreData(resp.getData().size() < PAGE_SIZE);
        if (pendingOffset == 0) {
            // A first page replaces the kept list instead of appending to it.
            vipItems.clear();
        }
        vipItems.addAll(items);
        // The whole kept list is handed over each time. The adapter's own edits land in this same
        // list, so they survive later pages.
        vipAdapter.setItems(vipItems);
    }

    /** A page of the feed's sections: the first replaces the feed, a later one is added after it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFeedPage(NewBookStoreListRespBean resp) {
        if (!requestTag.equals(resp.getTag()) || getView() == null) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (resp.getCode() != 0 || resp.getData() == null) {
            if (feedAdapter.getItemCount() == 0) {
                stateView.showRetry();
            }
            return;
        }
        stateView.hide();
        // The presenter flattens the page's sections into the feed adapter's rows.
        List<BookStoreItem> items = BookStorePresenter.getInstance().toItems(resp.getData());
        // Same section counting as the VIP feed, so onLoadMore's next offset is the number of
        // sections received so far.
        feedSections = (pendingOffset == 0 ? 0 : feedSections) + resp.getData().size();
        refreshLayout.setNoMoreData(resp.getData().size() < PAGE_SIZE);
        if (pendingOffset == 0) {
            // A first page replaces the feed, even when it is empty. A later page is appended only
            // when it produced rows.
            feedAdapter.setItems(items);
        } else if (!items.isEmpty()) {
            feedAdapter.appendItems(items);
        }
    }

    /** A page of blocks: the first replaces the list, a later one is added after it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChannelPage(BookIndexRespBean resp) {
        if (!requestTag.equals(resp.getTag()) || getView() == null) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (resp.getCode() != 0 || resp.getData() == null) {
            if (models.isEmpty()) {
                stateView.showRetry();
            }
            return;
        }
        stateView.hide();
        // A missing item list counts as an empty page: on a first page it clears the list, and
        // since 0 < 3 it ends paging.
        List<BookIndexModel> page = resp.getData().getItems() == null
                ? new ArrayList<BookIndexModel>() : resp.getData().getItems();
        // The first page clears the blocks held; later pages keep them so that models.size() stays
        // the next offset.
        if (pendingOffset == 0) {
            models.clear();
        }
        models.addAll(page);
        refreshLayout.setNoMoreData(page.size() < PAGE_SIZE);
        // The adapter gets a copy, so later changes to models do not alter its data until setData
        // is called again.
        adapter.setData(new ArrayList<>(models));
    }

    @Override
    public void onBannerClick(BannerInfoBean banner, String tabKey) {
        // A null banner does nothing; otherwise its URL is opened as an in-app link.
        if (banner != null) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }
    }

    @Override
    public void onBookClick(int pos, BookInfoBean book, String tabKey) {
        if (book != null) {
            ActivityNavigator.openBookDetailSimple(getContext(), book.getId(), book.getName(), false);
        }
    }

    @Override
    public void onMoreClick(BookIndexModel model) {
        if (model != null) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            // The block's "more" opens the target described by its jump kind, route, name and tab
            // key, together with this channel's A/B id and key.
            ActivityNavigator.openNavigationTarget(getContext(), model.getJump_kind(), model.getReview_route(),
                    model.getName(), model.getTab_key(), args.getString(ARG_ABID), args.getString(ARG_KEY));
        }
    }

    @Override
    public void onGridBookClick(BookInfoBean book, String tabKey) {
        // Grid taps reuse the list's book tap; the position is passed as 0 because the grid
        // callback has none.
        onBookClick(0, book, tabKey);
    }

    /** The feed's taps: a book opens its detail, a section title its list page, a banner or menu its link. */
    private class FeedClickListener implements BookStoreAdapter.BookStoreClickListener {
        @Override
        public void onBookClick(NewBookStoreListRespBean.ListBean bean, BookInfoBean book) {
            ActivityNavigator.openBookDetailSimple(getContext(), book.getId(), book.getName(), false);
        }

        @Override
        public void onHeaderClick(NewBookStoreListRespBean.DataBean data) {
            // Without arguments the A/B id and channel key passed along are null.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            ActivityNavigator.openNavigationTarget(getContext(), data.getJump_kind(), data.getReview_route(),
                    data.getTitle(), data.getSectionKey(), args.getString(ARG_ABID), args.getString(ARG_KEY));
        }

        @Override
        public void onBannerClick(int i, NewBookStoreListRespBean.DataBean data, BannerInfoBean banner) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }

        @Override
        public void onBannerItemClick(int i, NewBookStoreListRespBean.DataBean data, BannerInfoBean banner) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }

        @Override
        public void onMenuClick(NewBookStoreListRespBean.DataBean data, NewBookStoreListRespBean.MenuInfoBean menu, int slot) {
            ActivityNavigator.openUrl(getContext(), menu.getAction());
        }

        @Override
        public void onMoreClick(NewBookStoreListRespBean.DataBean data) {
            // The section's "more" button goes to the same page as its title.
            onHeaderClick(data);
        }

        /**
         * The remaining feed callbacks are empty; taps on those kinds of rows do nothing on this
         * page.
         */
        @Override public void onTagTextClick(String tag, String name) {}
        @Override public void onDataItemClick(NewBookStoreListRespBean.DataBean d, int a) {}
        @Override public void onListItemClick(int t, NewBookStoreListRespBean.DataBean d, NewBookStoreListRespBean.ListBean b) {}
        @Override public void onSectionListItemClick(int t, NewBookStoreListRespBean.ListBean b, NewBookStoreListRespBean.DataBean d) {}
        @Override public void onSubListRefresh(NewBookStoreListRespBean.DataBean d, List<BookStoreItem> items) {}
        @Override public void onRankBookClick(String sex, NewBookStoreListRespBean.RankListBean.BookBean b, int a) {}
        @Override public void onRankListClick(String sex, NewBookStoreListRespBean.RankListBean d, int a) {}
        @Override public void onBookListItemClick(int t, NewBookStoreListRespBean.DataBean d, BookListBean l) {}
        @Override public void onBookListClick(int t, NewBookStoreListRespBean.DataBean d, BookListBean l) {}
        @Override public void onCateClick(NewBookStoreListRespBean.ListBean b, NewBookStoreListRespBean.CateBean c) {}
        @Override public void onTopicInfoClick(NewBookStoreListRespBean.ListBean b, NewBookStoreListRespBean.TopicInfoBean t) {}
        @Override public void onFeedClick(NewBookStoreListRespBean.ListBean b, NewBookStoreListRespBean.FeedBookInfoBean f) {}
        @Override public void onTagClick(int t, NewBookStoreListRespBean.DataBean d, NewBookStoreListRespBean.ListBean b, TagBean tag, int a) {}
        @Override public void onTagItemClick(int t, NewBookStoreListRespBean.DataBean d, NewBookStoreListRespBean.ListBean b, TagBean tag, int a) {}
        @Override public void onRankClick(String sex, NewBookStoreListRespBean.RankListBean d, int a) {}
        @Override public void onBookInfoClick(NewBookStoreListRespBean.DataBean d, BookInfoBean b) {}
        @Override public void onRecommendClick(NewBookStoreListRespBean.DataBean d, NewBookStoreListRespBean.CustomerRecommendBean b) {}
        @Override public void onBookItemClick(NewBookStoreListRespBean.ListBean b, BookInfoBean i) {}
        @Override public void onBookCoverClick(NewBookStoreListRespBean.ListBean b, BookInfoBean i) {}
        @Override public void onVideoClick(int p, VideoModel m, NewBookStoreListRespBean.DataBean d) {}
        @Override public void onVideoItemClick(int p, VideoModel m, NewBookStoreListRespBean.DataBean d) {}
        @Override public void onVideoPlay(int p, VideoModel m, NewBookStoreListRespBean.DataBean d) {}
        @Override public void onVideoStateClick(int p, int a, VideoModel m, NewBookStoreListRespBean.DataBean d, boolean only) {}
    }

    /** The VIP feed's taps, as the book store feed's. */
    private class VipActionListener implements BookStoreAdapter2.BookStoreActionListener {
        @Override
        public void onBookClick(VipBookListRespBean.ListBean item, BookInfoBean book) {
            ActivityNavigator.openBookDetailSimple(getContext(), book.getId(), book.getName(), false);
        }

        @Override
        public void onMoreClick(VipBookListRespBean.DataBean data) {
            // Same navigation as the feed's section title, built from the VIP section's fields.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            ActivityNavigator.openNavigationTarget(getContext(), data.getJump_kind(), data.getReview_route(),
                    data.getTitle(), data.getSectionKey(), args.getString(ARG_ABID), args.getString(ARG_KEY));
        }

        @Override
        public void onBannerClick(int position, VipBookListRespBean.DataBean data, BannerInfoBean banner) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }

        @Override
        public void onBannerItemClick(int position, VipBookListRespBean.DataBean data, BannerInfoBean banner) {
            ActivityNavigator.openUrl(getContext(), banner.getUrl());
        }

        @Override
        public void onMenuClick(VipBookListRespBean.DataBean data, VipBookListRespBean.MenuInfoBean menu, int position) {
            ActivityNavigator.openUrl(getContext(), menu.getAction());
        }

        /**
         * The remaining VIP callbacks are empty. Row changes the adapter makes itself need no
         * handling here, because it edits vipItems directly.
         */
        @Override public void onSubListChanged(VipBookListRespBean.DataBean data, List<BookStoreItem> newItems) {}
        @Override public void onCategoryClick(VipBookListRespBean.ListBean item, VipBookListRespBean.CateBean cate) {}
        @Override public void onTopicClick(VipBookListRespBean.ListBean item, VipBookListRespBean.TopicInfoBean topic) {}
        @Override public void onFeedBookClick(VipBookListRespBean.ListBean item, VipBookListRespBean.FeedBookInfoBean book) {}
        @Override public void onRefreshClick() {}
    }

    /**
     * The rank, category, free and special menu buttons all go through openMenu.
     */
    @Override
    public void onRankClick(ConfigRespBean.DataBean.MenuBean menu) {
        openMenu(menu);
    }

    @Override
    public void onCateClick(ConfigRespBean.DataBean.MenuBean menu) {
        openMenu(menu);
    }

    @Override
    public void onFreeClick(ConfigRespBean.DataBean.MenuBean menu) {
        openMenu(menu);
    }

    @Override
    public void onSpecialClick(ConfigRespBean.DataBean.MenuBean menu) {
        openMenu(menu);
    }

    /** A menu button opens the page of its menu's link (ranks, categories, the free page, topics). */
    private void openMenu(ConfigRespBean.DataBean.MenuBean menu) {
        // A null menu is ignored; otherwise its URL is opened as an in-app link.
        if (menu != null) {
            ActivityNavigator.openUrl(getContext(), menu.getUrl());
        }
    }
}
