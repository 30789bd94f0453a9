/*
 * Turns a flat list of BookStoreItem objects into the rows of a book store screen. Each item
 * reports an integer view type. onCreateViewHolder maps that number to a layout and a holder
 * class, and onBindViewHolder picks a bind call by checking both the holder's class and the item's
 * runtime type (DataBean, ListBean, or a NodeDataWraper around one). Holders defined here read the
 * shared items list to look at neighbouring rows when deciding dividers, and the refresh-button
 * holder edits that list in place. User actions go to one BookStoreClickListener, banner state to
 * an ExpandBannerView.BannerStateListener and video events to a VideoBannerListener; the click,
 * video and fragment references are passed into the separately defined holder classes when they
 * are created, so set them before the list first lays out.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.bookstore.holder.BookGridLayoutViewHolder;
import com.zennora.reader.bookstore.holder.BookStoneListViewHolder;
import com.zennora.reader.bookstore.holder.CateTagsViewHolder;
import com.zennora.reader.bookstore.holder.CornerBookViewHolder;
import com.zennora.reader.bookstore.holder.CornerSectionTitleViewHolder;
import com.zennora.reader.bookstore.holder.CustomerRecommendViewHolder;
import com.zennora.reader.bookstore.holder.MustSeeRecommendViewHolder;
import com.zennora.reader.bookstore.holder.OfficialBookListViewHolder;
import com.zennora.reader.bookstore.holder.RankViewHolder;
import com.zennora.reader.bookstore.holder.RecommendVideoPagerViewHolder;
import com.zennora.reader.bookstore.holder.RecommendVideoViewHolder;
import com.zennora.reader.bookstore.holder.RecommendWindowViewHolder;
import com.zennora.reader.bookstore.holder.ShelfRecommendViewHolder;
import com.zennora.reader.bookstore.holder.TomatoCommentViewHolder;
import com.zennora.reader.bookstore.holder.TomatoWebViewHolder;
import com.zennora.reader.config.BookMarkHelper;
import com.zennora.reader.glide.GlideBorderTransform;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.presenter.BookStorePresenter;
import com.zennora.reader.mvp.presenter.ConfigPresenter;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.BannerView;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.WKRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter, so every holder arrives typed as RecyclerView.ViewHolder
 * and each bind path first checks with instanceof and then casts to the concrete holder.
 */
public class BookStoreAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Passed into RecommendWindowViewHolder and ShelfRecommendViewHolder when those rows are
     * created; the adapter itself does not otherwise use it.
     */
    private final WKRecyclerView recyclerView;

    /**
     * Holds the caller's list by reference, with no copy. appendItems and the refresh button call
     * add and remove on it, so the list handed in must be mutable, and the caller sees those
     * changes too.
     */
    private List<BookStoreItem> items;
    /**
     * Read only when a view type 41 row is created, where it goes into ShelfRecommendViewHolder;
     * if setFragment has not been called by then, that holder receives null.
     */
    private Fragment fragment;

    /**
     * Called from bind, not from a click: every time a view type 2 or 16 menu row is bound,
     * including rebinding after scrolling back, it receives that row's DataBean again.
     */
    private TopicClickListener topicListener;
    /**
     * Holders defined in this class read this field at click time, so replacing it takes effect at
     * once. The separate holder classes get the value passed to their constructors, so they keep
     * the listener that was set when they were created.
     */
    private BookStoreClickListener clickListener;
    /**
     * Edge length in pixels, converted from 48dp, that the two menu holders use for both the Glide
     * target size and the drawable bounds of each icon.
     */
    private int coverSize;
    private ExpandBannerView.BannerStateListener expandListener;

    public TopicClickListener getTopicListener() {
        return topicListener;
    }

    /**
     * Returns whatever was set through setRankBinder. The adapter does not assign this when it
     * creates a RecommendWindowViewHolder itself, so it stays null until the host sets it.
     */
    public RecommendWindowViewHolder getRankBinder() {
        return rankBinder;
    }

    private RecommendWindowViewHolder rankBinder;


    /**
     * True once setRankBinder has received a non-null holder; it says nothing about whether such a
     * row is currently in the list.
     */
    public boolean hasRankBinder(){
        return getRankBinder() != null;
    }

    /**
     * Receives the DataBean of a menu row each time that row is bound, so implementations should
     * expect repeated calls for the same data.
     */
    public interface TopicClickListener {
        void onTopicClick(NewBookStoreListRespBean.DataBean data);
    }

    /**
     * Implemented by holders that support a partial refresh. When a bind carries an
     * AudioChapterInfo payload, bindItems gets the list held in a NodeDataWraper and bindItem gets
     * a single ListBean held in one.
     */
    public interface ListBindCallback {
        void bindItem(NewBookStoreListRespBean.ListBean bean);

        void bindItems(List<NewBookStoreListRespBean.ListBean> beans);
    }

    /**
     * Single sink for user actions from every row type. Holders defined in this file call it only
     * after a null check, so leaving it unset makes those taps do nothing.
     */
    public interface BookStoreClickListener {

        void onBannerClick(int i, NewBookStoreListRespBean.DataBean dataBean, BannerInfoBean bannerInfo);

        void onTagTextClick(String tag, String name);

        void onDataItemClick(NewBookStoreListRespBean.DataBean dataBean, int auditType);

        void onListItemClick(int listType, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean cntBook);

        void onSectionListItemClick(int listType, NewBookStoreListRespBean.ListBean bean, NewBookStoreListRespBean.DataBean dataBean);

        /**
         * Called after the refresh button has swapped a section's visible items, with the DataBean
         * whose sub-list was replaced and the newly inserted items.
         */
        void onSubListRefresh(NewBookStoreListRespBean.DataBean dataBean, List<BookStoreItem> subItems);

        void onRankBookClick(String sex, NewBookStoreListRespBean.RankListBean.BookBean bookBean, int auditStatus);

        void onRankListClick(String sex, NewBookStoreListRespBean.RankListBean dataBean, int auditStatus);

        void onBookListItemClick(int listType, NewBookStoreListRespBean.DataBean dataBean, BookListBean bookList);

        void onBookListClick(int listType, NewBookStoreListRespBean.DataBean dataBean, BookListBean bookList);

        void onCateClick(NewBookStoreListRespBean.ListBean bean, NewBookStoreListRespBean.CateBean cate);

        void onTopicInfoClick(NewBookStoreListRespBean.ListBean bean, NewBookStoreListRespBean.TopicInfoBean topicInfoBean);

        void onFeedClick(NewBookStoreListRespBean.ListBean bean, NewBookStoreListRespBean.FeedBookInfoBean feedBookInfoBean);

        void onTagClick(int listType, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean book, TagBean tag, int auditStatus);

        void onTagItemClick(int listType, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean movie, TagBean tag, int auditType2);

        void onBannerItemClick(int i, NewBookStoreListRespBean.DataBean dataBean, BannerInfoBean bannerInfo);

        void onRankClick(String sex, NewBookStoreListRespBean.RankListBean dataBean, int auditType);

        void onMenuClick(NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.MenuInfoBean menuInfoBean, int auditStatus);

        void onBookClick(NewBookStoreListRespBean.ListBean bean, BookInfoBean bookInfoBean);

        void onBookInfoClick(NewBookStoreListRespBean.DataBean dataBean, BookInfoBean bookInfoBean);

        void onRecommendClick(NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.CustomerRecommendBean bean);

        void onBookItemClick(NewBookStoreListRespBean.ListBean bean, BookInfoBean bookInfoBean);

        void onBookCoverClick(NewBookStoreListRespBean.ListBean bean, BookInfoBean bookInfo);

        void onHeaderClick(NewBookStoreListRespBean.DataBean dataBean);

        void onMoreClick(NewBookStoreListRespBean.DataBean dataBean);

        void onVideoClick(int position, VideoModel model, NewBookStoreListRespBean.DataBean dataBean);

        void onVideoItemClick(int position, VideoModel model, NewBookStoreListRespBean.DataBean dataBean);

        void onVideoPlay(int position, VideoModel model, NewBookStoreListRespBean.DataBean dataBean);

        void onVideoStateClick(int position, int adapterPosition, VideoModel model, NewBookStoreListRespBean.DataBean dataBean, boolean isOnlyPlay);
    }

    public void setTopicListener(TopicClickListener listener) {
        this.topicListener = listener;
    }

    /**
     * The new value reaches holders already created by this class, but the externally defined
     * holders built in onCreateViewHolder keep whatever listener they received at creation.
     */
    public void setClickListener(BookStoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * coverSize is computed from the application instance, not from the context passed in, so it
     * does not depend on which context the host supplies.
     */
    public BookStoreAdapter(WKRecyclerView recyclerView, Context context, List<BookStoreItem> items) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.coverSize = DensityUtil.dp2px(WKRApplication.getInstance(), 48f);
    }

    /**
     * Swaps the list reference and rebinds everything. Passing null is allowed, because
     * getItemCount then reports zero.
     */
    public void setItems(List<BookStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the view type 21 and 22 holders receive this, at creation time, so it has to be set
     * before those rows first appear.
     */
    public void setVideoListener(VideoBannerListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setRankBinder(RecommendWindowViewHolder rankBinder) {
        this.rankBinder = rankBinder;
    }

    /**
     * Every BannerViewHolder forwards its expand, collapse and auto-scroll queries to this
     * listener; without it, canAutoScroll answers false.
     */
    public void setExpandListener(ExpandBannerView.BannerStateListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception while looking up the item, such as a null list, a position past the end or
        // a null element, is turned into view type 99999.
        try {
            return items.get(position).getItemViewType();
        } catch (Exception e) {
            // 99999 has no branch in onCreateViewHolder, so such a row becomes an EmptyViewHolder
            // one pixel high, and the grid span lookup gives it the full row width.
            return 99999;
        }
    }

    /**
     * Adds a page of items at the end with a range insert notification instead of a full rebind.
     * If either list is null or empty, control falls through to setItems, so an empty or null page
     * replaces the current contents rather than being ignored.
     */
    public void appendItems(List<BookStoreItem> list) {
        if (this.items != null && this.items.size() > 0 && list != null && list.size() > 0) {
            // Merges the new page into the last section. The trailing item of view type 995 (a
            // BottomCornerViewHolder row) is dropped when the list has more than two items and the
            // first new item either has the same view type as the item before that trailer or has
            // view type 993. Example: current [999, 17, 17, 995] and a page starting with 17
            // removes the 995 at index 3.
            if (this.items.get(this.items.size() - 1).getItemViewType() == 995 && this.items.size() > 2 && (list.get(0).getItemViewType() == this.items.get(this.items.size() - 2).getItemViewType() ||
                    list.get(0).getItemViewType() == 993)) {
                // The removal happens before pos is read, so the insert position below is the new
                // end of the list; reading size first would insert one past the end.
                int position = this.items.size() - 1;
                this.items.remove(position);
                notifyItemRemoved(position);
            }
            // Continuing the example, pos is 3 after the removal, and a page of 5 items is
            // reported as inserted at positions 3 to 7.
            int pos = this.items.size();
            this.items.addAll(list);
            notifyItemRangeInserted(pos, list.size());
            return;
        }
        setItems(list);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // View type 5 takes two spans and view type 3 takes one; every other type, including
            // 99999, fills the whole row. Example: with a span count of 4, type 3 rows sit four to
            // a line and type 5 rows two to a line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType = getItemViewType(position);
                    if (itemType == 5) {
                        return 2;
                    } else if (itemType == 3) {
                        return 1;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload objects only select the branch: their contents are not read, and the data
            // always comes from the item at this position.
            for (int i = 0; i < payloads.size(); i++) {
                // 倒计时
                if (holder instanceof SectionTitleViewHolder && payloads.get(i) instanceof NodeDataWraper && items.get(position) instanceof NodeDataWraper) {
                    // Only the countdown digits are refreshed here, so a timer tick does not
                    // reload the section title's text, styles or click listener.
                    NodeDataWraper wraper = (NodeDataWraper) items.get(position);
                    if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                        NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) wraper.getData();
                        ((SectionTitleViewHolder) holder).bindCountDown(item);
                    }
                } else if (holder instanceof ListBindCallback && payloads.get(i) instanceof AudioChapterInfo && items.get(position) instanceof NodeDataWraper) {
                    // An AudioChapterInfo payload makes a ListBindCallback holder redraw from its
                    // wrapped data without the full bind path.
                    NodeDataWraper wraper = (NodeDataWraper) items.get(position);
                    // The wrapped data decides the call: a List goes to bindItems, a single
                    // ListBean goes to bindItem, and a DataBean falls back to a full bind. Any
                    // other data does nothing.
                    if (wraper.getData() instanceof List) {
                        ((ListBindCallback) holder).bindItems((List<NewBookStoreListRespBean.ListBean>) wraper.getData());
                    } else if (wraper.getData() instanceof NewBookStoreListRespBean.ListBean) {
                        ((ListBindCallback) holder).bindItem((NewBookStoreListRespBean.ListBean) wraper.getData());
                    } else if (wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                        // Full rebind through the two-argument overload, because a DataBean has no
                        // partial bind.
                        onBindViewHolder(holder, position);
                    }
                } else {
                    // Payloads of other kinds, or holders of other classes, are sent to the
                    // library's default, which performs a full bind.
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A chain of view type checks. Each type inflates a layout with the parent but without
        // attaching it, and builds the matching holder. Types with no branch, including 99999,
        // produce an EmptyViewHolder.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_slide_banner_group, parent, false);
            return new BannerViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_book_store_index_view_layout, parent, false);
            return new MenuButtonsViewHolder(itemView);
        } else if (viewType == 999) {
            View itemView = inflater.inflate(R.layout.item_book_store_section_title_layout, parent, false);
            return new SectionTitleViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView;
            // The preference is read when the holder is created, not when it is bound, so a change
            // shows only on newly created type 4 holders. Recycled ones keep the layout they were
            // inflated with.
            if (ReaderPrefs.getBookstoreBriefDesc() == 0) {
                itemView = inflater.inflate(R.layout.item_book_list_new_ui, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.item_book_list_new_ui_three_lines, parent, false);
            }
            return new BookListViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.item_horizontal_list_child_layout_newbookstore, parent, false);
            return new BookGridViewHolder(itemView);
        } else if (viewType == 5) {
            View itemView = inflater.inflate(R.layout.item_book_store_book_category_topic, parent, false);
            return new CategoryViewHolder(itemView);
        } else if (viewType == 998) {
            View itemView = inflater.inflate(R.layout.item_book_store_replace_button_layout, parent, false);
            return new RefreshButtonViewHolder(itemView);
        } else if (viewType == 6) {
            // View type 6 is a bare ImageView created in code; TopicBannerViewHolder gives it its
            // size and scale type.
            ImageView imageView = new ImageView(parent.getContext());
            return new TopicBannerViewHolder(imageView);
        } else if (viewType == 10) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_single_image, parent, false);
            return new FeedSingleImageViewHolder(itemView);
        } else if (viewType == 9) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_multi_image, parent, false);
            return new FeedMultiImageViewHolder(itemView);
        } else if (viewType == 8) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_big_image, parent, false);
            return new FeedBigImageViewHolder(itemView);
        } else if (viewType == 11) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_single_image_toutiao, parent, false);
            return new FeedTaggedBigImageViewHolder(itemView);
        } else if (viewType == 12) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_multi_image_toutiao, parent, false);
            return new FeedTaggedMultiImageViewHolder(itemView);
        } else if (viewType == 13) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_big_image_toutiao, parent, false);
            return new FeedTaggedSingleImageViewHolder(itemView);
        } else if (viewType == 15) {
            View itemView = inflater.inflate(R.layout.item_book_store_rank, parent, false);
            // From here on, most holder classes defined outside this file receive clickListener as
            // it stands at creation time.
            return new RankViewHolder(itemView, clickListener);
        } else if (viewType == 16) {
            View itemView = inflater.inflate(R.layout.item_book_store_new_index_view_layout, parent, false);
            return new MenuGridViewHolder(itemView);
        } else if (viewType == 996) {
            View itemView = inflater.inflate(R.layout.item_book_store_corner_section_title_layout, parent, false);
            // View types 996 and 993 share CornerSectionTitleViewHolder and differ only in the
            // layout inflated.
            return new CornerSectionTitleViewHolder(itemView, clickListener);
        } else if (viewType == 993) {
            View itemView = inflater.inflate(R.layout.item_book_store_corner_section_title_right_angle_layout, parent, false);
            return new CornerSectionTitleViewHolder(itemView, clickListener);
        } else if (viewType == 17) {
            View itemView = inflater.inflate(R.layout.item_book_list_corner, parent, false);
            return new CornerBookViewHolder(itemView, clickListener);
        } else if (viewType == 26 || viewType == 33) {
            View itemView;
            if (ConfigPresenter.useBigCover()) {
                itemView = inflater.inflate(R.layout.item_book_list_corner_tomato_big_cover, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.item_book_list_corner_tomato, parent, false);
            }
            return new CornerBookViewHolder(itemView, clickListener);
        } else if (viewType == 18) {
            View itemView = inflater.inflate(R.layout.item_book_store_grid_layout, parent, false);
            return new BookGridLayoutViewHolder(itemView, clickListener);
        } else if (viewType == 995) {
            View itemView = inflater.inflate(R.layout.layout_bottom_corner, parent, false);
            return new BottomCornerViewHolder(itemView);
        } else if (viewType == 19) {
            View itemView = inflater.inflate(R.layout.item_customer_recommend, parent, false);
            return new CustomerRecommendViewHolder(itemView, clickListener);
        } else if (viewType == 20) {
            View itemView = inflater.inflate(R.layout.item_corner_slide_banner_group, parent, false);
            return new CornerBannerViewHolder(itemView);
        } else if (viewType == 21) {
            View itemView = inflater.inflate(R.layout.item_recommend_video_viewpager, parent, false);
            return new RecommendVideoViewHolder(itemView, clickListener, videoListener);
        } else if (viewType == 22) {
            View itemView = inflater.inflate(R.layout.item_recommend_video_viewpager, parent, false);
            return new RecommendVideoPagerViewHolder(itemView, clickListener, videoListener);
        } else if (viewType == 23) {
            View itemView = inflater.inflate(R.layout.item_book_stone_book_list, parent, false);
            return new BookStoneListViewHolder(context, itemView, clickListener);
        } else if (viewType == 24) {
            View itemView = inflater.inflate(R.layout.item_cate_tags_list, parent, false);
            return new CateTagsViewHolder(itemView, clickListener);
        } else if (viewType == 25) {
            View itemView = inflater.inflate(R.layout.item_recommend_window_list, parent, false);
            // The new RecommendWindowViewHolder is not stored as rankBinder; that field changes
            // only through setRankBinder.
            return new RecommendWindowViewHolder(itemView, clickListener, recyclerView);
        } else if (viewType == 27) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_big_image_corner, parent, false);
            return new FeedBigTomatoViewHolder(itemView);
        } else if (viewType == 28) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_multi_image_corner, parent, false);
            return new FeedMultiTomatoViewHolder(itemView);
        } else if (viewType == 29) {
            View itemView = inflater.inflate(R.layout.item_book_store_info_flow_single_image_corner, parent, false);
            return new FeedSingleTomatoViewHolder(itemView);
        } else if (viewType == 30) {
            View itemView = inflater.inflate(R.layout.item_topic_list, parent, false);
            return new TopicCoverViewHolder(itemView);
        } else if (viewType == 31) {
            View itemView = inflater.inflate(R.layout.item_book_list_corner_tomato_with_comment, parent, false);
            return new TomatoCommentViewHolder(itemView, clickListener);
        } else if (viewType == 32) {
            View itemView = inflater.inflate(R.layout.item_book_store_official_book_list_layout, parent, false);
            return new OfficialBookListViewHolder(itemView, clickListener);
        } else if (viewType == 34) {
            View itemView = inflater.inflate(R.layout.item_book_list_corner_tomato_with_webview, parent, false);
            return new TomatoWebViewHolder(itemView, clickListener);
        } else if (viewType == 41) {
            View itemView = inflater.inflate(R.layout.item_book_shelf_and_recommend, parent, false);
            // Receives the fragment as set at this moment, which is null if setFragment has not
            // been called.
            return new ShelfRecommendViewHolder(itemView, fragment, clickListener, recyclerView);
        } else if (viewType == 43) {
            View itemView = inflater.inflate(R.layout.item_book_must_see_recommend, parent, false);
            return new MustSeeRecommendViewHolder(itemView, clickListener);
        } else {
            // Covers every view type without a branch. Nothing binds to it, and its constructor
            // makes it a full-width, one-pixel-high row.
            return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * Handed to RecommendVideoViewHolder and RecommendVideoPagerViewHolder in their constructors.
     * This class never calls it.
     */
    private VideoBannerListener videoListener;

    /**
     * Callback for a video banner, receiving the banner view, the page index, the page item, the
     * adapter position, the video model and the section's DataBean.
     */
    public interface VideoBannerListener {
        void onVideoBannerClick(BannerView bannerView, int i, Object item, int position, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataBean);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (items.get(position) == null) {
            return;
        }
        if (h instanceof BannerViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((BannerViewHolder) h).bind(item, item.getBannerInfoBeans(), position);
        } else if (h instanceof MenuButtonsViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((MenuButtonsViewHolder) h).bindMenuButtons((NewBookStoreListRespBean.DataBean) items.get(position), position);
            // The topic listener fires on each bind of a type 2 menu row, after the buttons are
            // filled in.
            if (getTopicListener() != null) {
                getTopicListener().onTopicClick((NewBookStoreListRespBean.DataBean) items.get(position));
            }
        } else if (h instanceof MenuGridViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((MenuGridViewHolder) h).bindMenuGrid((NewBookStoreListRespBean.DataBean) items.get(position), position);
            // Same notification for the type 16 menu grid row, fired on each bind.
            if (getTopicListener() != null) {
                getTopicListener().onTopicClick((NewBookStoreListRespBean.DataBean) items.get(position));
            }
        } else if (h instanceof SectionTitleViewHolder && items.get(position) instanceof NodeDataWraper) {
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((SectionTitleViewHolder) h).bindSection(item, position);
            }
        } else if (h instanceof BookListViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BookListViewHolder) h).bindBookList((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof BookGridViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BookGridViewHolder) h).bindBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof CategoryViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((CategoryViewHolder) h).bindCategory((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof RefreshButtonViewHolder && items.get(position) instanceof NodeDataWraper) {
            // The refresh button also needs a wrapped DataBean, because bindRefresh reads the
            // section's full list, its current sub-list and its page size from it.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((RefreshButtonViewHolder) h).bindRefresh(item, position);
            }
        } else if (h instanceof TopicBannerViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TopicBannerViewHolder) h).bindTopic((NewBookStoreListRespBean.ListBean) items.get(position));
        } else if (h instanceof FeedSingleImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedSingleImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedMultiImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedMultiImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedBigImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedBigImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedTaggedBigImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedTaggedBigImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedTaggedMultiImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedTaggedMultiImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedTaggedSingleImageViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedTaggedSingleImageViewHolder) h).bindFeed((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof RankViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((RankViewHolder) h).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (h instanceof CornerSectionTitleViewHolder && items.get(position) instanceof NodeDataWraper) {
            // Corner-style section titles for view types 996 and 993 use the same wrapper rule as
            // the plain section title.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((CornerSectionTitleViewHolder) h).bind(item, position);
            }
        } else if (h instanceof CornerBookViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((CornerBookViewHolder) h).bind((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof BookGridLayoutViewHolder && items.get(position) instanceof NodeDataWraper) {
            // The grid-layout row of view type 18 takes a whole list of ListBeans from the wrapper
            // and binds them together. Any other wrapped value leaves the holder unbound.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() instanceof List) {
                ((BookGridLayoutViewHolder) h).bind((List<NewBookStoreListRespBean.ListBean>) wraper.getData(), position);
            }
        } else if (h instanceof CustomerRecommendViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((CustomerRecommendViewHolder) h).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (h instanceof CornerBannerViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((CornerBannerViewHolder) h).bind(item, item.getBannerInfoBeans(), position);
        } else if (h instanceof RecommendVideoViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((RecommendVideoViewHolder) h).bind(position, item);
        } else if (h instanceof RecommendVideoPagerViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((RecommendVideoPagerViewHolder) h).bind(position, item);
        } else if (h instanceof BookStoneListViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((BookStoneListViewHolder) h).bind(item, position);
        } else if (h instanceof CateTagsViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((CateTagsViewHolder) h).bind(item, position);
        } else if (h instanceof RecommendWindowViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((RecommendWindowViewHolder) h).bind(item, position);
        } else if (h instanceof FeedMultiTomatoViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedMultiTomatoViewHolder) h).bindTomato((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedSingleTomatoViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedSingleTomatoViewHolder) h).bindTomato((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof FeedBigTomatoViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((FeedBigTomatoViewHolder) h).bindTomato((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof TomatoCommentViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoCommentViewHolder) h).bind((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof OfficialBookListViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((OfficialBookListViewHolder) h).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (h instanceof TopicCoverViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TopicCoverViewHolder) h).bindTopicCover((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof TomatoCommentViewHolder && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoCommentViewHolder) h).bind((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (h instanceof TomatoWebViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((TomatoWebViewHolder) h).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (h instanceof ShelfRecommendViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((ShelfRecommendViewHolder) h).bind(item, position);
        } else if (h instanceof MustSeeRecommendViewHolder && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean item = (NewBookStoreListRespBean.DataBean) items.get(position);
            ((MustSeeRecommendViewHolder) h).bind(item);
        }
    }

    /**
     * 菜单按钮
     */
    public class MenuButtonsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Five fixed button slots from the layout. Menu entries beyond the fifth are not shown.
         */
        private final TextView button0;
        private final TextView button1;
        private final TextView button2;
        private final TextView button3;
        private final TextView button4;
        /**
         * Same five TextViews in slot order, so a slot index can be used for both the buttons and
         * the icon targets.
         */
        List<TextView> buttons = new ArrayList<>();
        /**
         * One Glide target per slot. Keeping them lets a rebind cancel the slot's previous icon
         * request, so a slow load for earlier data cannot overwrite the icon of a recycled button.
         */
        private final Target<?>[] iconTargets;

        MenuButtonsViewHolder(View itemView) {
            super(itemView);
            button0 = (TextView) itemView.findViewById(R.id.button_0);
            button1 = (TextView) itemView.findViewById(R.id.button_1);
            button2 = (TextView) itemView.findViewById(R.id.button_2);
            button3 = (TextView) itemView.findViewById(R.id.button_3);
            button4 = (TextView) itemView.findViewById(R.id.button_4);
            buttons.add(button0);
            buttons.add(button1);
            buttons.add(button2);
            buttons.add(button3);
            buttons.add(button4);
            iconTargets = new Target<?>[buttons.size()];
        }

        /**
         * Fills up to five menu buttons from bean.getList(). Each visible button gets its name, an
         * icon as the top compound drawable, and a click that reports the bean, the menu entry and
         * the slot index.
         */
        public void bindMenuButtons(NewBookStoreListRespBean.DataBean bean, int position) {
            if (bean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }
            // The divider tag is cleared when the next row has view type 999, which
            // onCreateViewHolder maps to SectionTitleViewHolder, and set otherwise. The last row
            // in the list is not touched, so it keeps whatever tag it had.
            if (position < items.size() - 1) {
                BookStoreItem item = items.get(position + 1);
                if (item != null && item.getItemViewType() == 999) {
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            }
            if (bean.getList() != null && !bean.getList().isEmpty()) {
                for (int i = 0; i < buttons.size(); i++) {
                    // Example: with three entries, slots 3 and 4 are hidden and slots 0 to 2 are
                    // filled.
                    if (i >= bean.getList().size()) {
                        buttons.get(i).setVisibility(View.GONE);
                        continue;
                    }
                    // An entry without menu data hides its slot and drops its listener, so a
                    // recycled button cannot fire a stale click.
                    if (bean.getList().get(i).getMenu() == null) {
                        buttons.get(i).setVisibility(View.GONE);
                        buttons.get(i).setOnClickListener(null);
                        continue;
                    }
                    buttons.get(i).setVisibility(View.VISIBLE);
                    final NewBookStoreListRespBean.MenuInfoBean menuInfo = bean.getList().get(i).getMenu();
                    buttons.get(i).setText(menuInfo.getName());
                    final int index = i;
                    // Cancels the request still tied to this slot before starting a new one.
                    if (iconTargets[i] != null) {
                        Glide.clear(iconTargets[i]);
                    }
                    // Loads into a SimpleTarget sized coverSize by coverSize instead of an
                    // ImageView, because the image goes onto the TextView as a compound drawable.
                    iconTargets[i] = Glide.with(WKRApplication.getInstance())
                            .load(menuInfo.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(coverSize, coverSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    // setCompoundDrawables draws using the drawable's current
                                    // bounds, so without these bounds the icon would take no
                                    // space.
                                    resource.setBounds(0, 0, coverSize, coverSize);
                                    buttons.get(index).setCompoundDrawables(null, resource, null, null);
                                    // Starts animated drawables such as GIFs, which otherwise stay
                                    // on their first frame.
                                    if (!resource.isRunning()) {
                                        resource.start();
                                    }
                                }
                            });
                    // The third argument passed to onMenuClick is the slot index i.
                    buttons.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onMenuClick(bean, menuInfo, index);
                            }
                        }
                    });
                }
            } else {
                // With no entries at all, every slot is hidden and its listener removed.
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setVisibility(View.GONE);
                    buttons.get(i).setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 图文列表
     */
    public class MenuGridViewHolder extends RecyclerView.ViewHolder {

        /**
         * Five cells, each made of a container, an icon and a label sharing one index. spaces has
         * four entries, and space i-1 sits before cell i, which is why the code below always
         * subtracts one.
         */
        private List<ViewGroup> layouts = new ArrayList<>();
        private List<ImageView> icons = new ArrayList<>();
        private List<TextView> labels = new ArrayList<>();
        private List<View> spaces = new ArrayList<>();
        /**
         * Per-cell Glide targets, kept for the same reason as in the menu buttons: clearing the
         * old request before loading stops late icons from landing on recycled cells.
         */
        private final Target<?>[] iconTargets;

        MenuGridViewHolder(View itemView) {
            super(itemView);
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_0));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_1));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_2));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_3));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_4));

            icons.add((ImageView) itemView.findViewById(R.id.image_0));
            icons.add((ImageView) itemView.findViewById(R.id.image_1));
            icons.add((ImageView) itemView.findViewById(R.id.image_2));
            icons.add((ImageView) itemView.findViewById(R.id.image_3));
            icons.add((ImageView) itemView.findViewById(R.id.image_4));

            labels.add((TextView) itemView.findViewById(R.id.button_0));
            labels.add((TextView) itemView.findViewById(R.id.button_1));
            labels.add((TextView) itemView.findViewById(R.id.button_2));
            labels.add((TextView) itemView.findViewById(R.id.button_3));
            labels.add((TextView) itemView.findViewById(R.id.button_4));

            spaces.add(itemView.findViewById(R.id.space_1));
            spaces.add(itemView.findViewById(R.id.space_2));
            spaces.add(itemView.findViewById(R.id.space_3));
            spaces.add(itemView.findViewById(R.id.space_4));
            iconTargets = new Target<?>[layouts.size()];
        }

        /**
         * Same slot filling as the menu buttons, except that the icon goes into its own ImageView
         * and the click sits on the whole cell. The spacer before a cell follows that cell's
         * visibility. Example: three entries show cells 0 to 2 with spaces 0 and 1, and hide cells
         * 3 and 4 with spaces 2 and 3.
         */
        public void bindMenuGrid(NewBookStoreListRespBean.DataBean bean, int position) {
            if (bean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }
            if (bean.getList() != null && !bean.getList().isEmpty()) {
                for (int i = 0; i < layouts.size(); i++) {
                    if (i >= bean.getList().size()) {
                        layouts.get(i).setVisibility(View.GONE);
                        // Cell 0 has no spacer in front of it, so the index is shifted only for
                        // cells 1 and up.
                        if (i != 0) {
                            spaces.get(i - 1).setVisibility(View.GONE);
                        }
                        continue;
                    }
                    if (bean.getList().get(i).getMenu() == null) {
                        layouts.get(i).setVisibility(View.GONE);
                        layouts.get(i).setOnClickListener(null);
                        if (i != 0) {
                            spaces.get(i - 1).setVisibility(View.GONE);
                        }
                        continue;
                    }
                    layouts.get(i).setVisibility(View.VISIBLE);
                    if (i != 0) {
                        spaces.get(i - 1).setVisibility(View.VISIBLE);
                    }
                    final NewBookStoreListRespBean.MenuInfoBean menuInfo = bean.getList().get(i).getMenu();
                    labels.get(i).setText(menuInfo.getName());
                    final int index = i;
                    if (iconTargets[i] != null) {
                        Glide.clear(iconTargets[i]);
                    }
                    iconTargets[i] = Glide.with(WKRApplication.getInstance())
                            .load(menuInfo.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(coverSize, coverSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    // Animated icons are set to loop without end and started;
                                    // still images are shown as they are.
                                    if (resource.isAnimated()) {
                                        resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                                        resource.start();
                                    }
                                    // Uses the index captured for this request, so the icon lands
                                    // in the cell it was requested for.
                                    icons.get(index).setImageDrawable(resource);
                                }
                            });
                    layouts.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onMenuClick(bean, menuInfo, index);
                            }
                        }
                    });
                }
            } else {
                for (int i = 0; i < layouts.size(); i++) {
                    layouts.get(i).setVisibility(View.GONE);
                    layouts.get(i).setOnClickListener(null);
                    if (i != 0) {
                        spaces.get(i - 1).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 头部 Banner 图功能
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private final ExpandBannerView bannerView;
        private final BannerAdapter bannerAdapter;

        BannerViewHolder(View itemView) {
            super(itemView);
            // Banner rows are marked divider-free once, at creation.
            itemView.setTag(R.id.with_divider, false);
            bannerView = (ExpandBannerView) itemView.findViewById(R.id.bannerView);
            bannerAdapter = new BannerAdapter(itemView.getContext());
            // Centres the page indicator under the banner.
            bannerView.getIndicator().setGravity(Gravity.CENTER);
        }

        /**
         * Hides the row when there are no banners. Otherwise it rebinds the shared BannerAdapter
         * and reinstalls all three listeners, so each callback refers to the data from the latest
         * bind.
         */
        public void bind(NewBookStoreListRespBean.DataBean dataBean, List<BannerInfoBean> banners, int position) {
            if (banners == null || banners.size() <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            bannerAdapter.setData(banners);
            bannerView.setAdapter(bannerAdapter);
            // The reported index depends on the page count. With a single page, the position is
            // reported as is. With more pages, only positions above 0 are reported, shifted down
            // by one. Example: three pages and a click at position 2 report index 1, while a click
            // at position 0 reports nothing.
            bannerAdapter.setOnBannerPageClickListener(new BannerAdapter.OnBannerPageClickListener() {
                @Override
                public void onPageClick(int position, View v, BannerInfoBean data) {
                    if (clickListener != null) {
                        try {
                            if (bannerAdapter.getCount() == 1) {
                                clickListener.onBannerItemClick(position, dataBean, data);
                            }
                            if (position > 0)
                                clickListener.onBannerItemClick(position - 1, dataBean, data);
                        } catch (Exception e) {
                            // An exception thrown while handling the click is printed and
                            // swallowed, so the tap does not crash the screen.
                            e.printStackTrace();
                        }
                    }
                }
            });
            bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                @Override
                public void onItemShow(BannerInfoBean banner) {
                    // Show events are skipped while no click listener is set or the banner's inner
                    // RecyclerView has no layout manager yet.
                    if (clickListener == null || bannerView.getRecyclerView().getLayoutManager() == null) {
                        return;
                    }
                    if (bannerView.getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
                        // The reported index is the banner's place in this bind's list; a banner
                        // that is not in that list is not reported.
                        int pos = banners.indexOf(banner);
                        if (pos >= 0) {
                            clickListener.onBannerClick(pos, dataBean, banner);
                        }
                    }
                }
            });
            // Forwards the banner's expand and collapse state to the adapter-wide expandListener,
            // looked up at call time, so a listener set after binding still receives the events.
            bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
                @Override
                public void onExpanded() {
                    if (expandListener != null) {
                        expandListener.onExpanded();
                    }
                }

                @Override
                public void onCollapsed() {
                    if (expandListener != null) {
                        expandListener.onCollapsed();
                    }
                }

                @Override
                public boolean canAutoScroll() {
                    // Auto-scroll is refused when there are no banners or no listener to ask.
                    if (banners == null || banners.isEmpty() || expandListener == null) {
                        return false;
                    }
                    return expandListener.canAutoScroll();
                }

                @Override
                public void onExpandChanged() {
                    if (expandListener != null) {
                        expandListener.onExpandChanged();
                    }
                }
            });
        }
    }

    /**
     * 分区标题
     */
    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView subTitleText;
        private final LinearLayout countDownLayout;
        private final TextView moreText;
        private final TextView hourText;
        private final TextView minuteText;
        private final TextView secondText;
        private final View dividerLine;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            dividerLine = itemView.findViewById(R.id.viewLine);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            subTitleText = (TextView) itemView.findViewById(R.id.tv_sub_title);
            countDownLayout = (LinearLayout) itemView.findViewById(R.id.ll_time);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            hourText = (TextView) itemView.findViewById(R.id.tv_hour);
            minuteText = (TextView) itemView.findViewById(R.id.tv_minute);
            secondText = (TextView) itemView.findViewById(R.id.tv_second);
            // Limits the title to two thirds of the screen width. Example: on a 1080-pixel screen
            // the title wraps or cuts at 720 pixels.
            titleText.setMaxWidth(DensityUtil.getScreenWidth(context) * 2 / 3);
        }

        /**
         * Called from both bindSection and the payload path, so a timer tick can refresh the
         * digits without rebinding the title.
         */
        void bindCountDown(NewBookStoreListRespBean.DataBean dataBean) {
            if (dataBean == null
            ) {
                countDownLayout.setVisibility(View.GONE);
                return;
            }
            countDownLayout.setVisibility(View.VISIBLE);
            // The digits are shown only when has_count_down is 1. The %02d format pads to two
            // digits, so 5 becomes "05", while 100 or more prints all its digits.
            if (dataBean.getHas_count_down() == 1) {
                countDownLayout.setVisibility(View.VISIBLE);
                long hour = dataBean.getLeftTimeWithHours();
                long minute = dataBean.getLeftTimeWithMinutes();
                long second = dataBean.getLeftTimeWithSeconds();
                hourText.setText(String.format(Locale.getDefault(), "%02d", hour));
                minuteText.setText(String.format(Locale.getDefault(), "%02d", minute));
                secondText.setText(String.format(Locale.getDefault(), "%02d", second));
            } else {
                countDownLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Binds title, subtitle, more-button text, title size, countdown and header click for one
         * section.
         */
        public void bindSection(NewBookStoreListRespBean.DataBean dataBean, int position) {
            if (dataBean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // The divider line is shown unless this is the first row, the previous item is null,
            // or the previous row has view type 6, a TopicBannerViewHolder. INVISIBLE keeps the
            // line's space, so the title does not shift.
            if (position > 0) {
                BookStoreItem item = items.get(position - 1);
                if (item != null && item.getItemViewType() != 6) {
                    dividerLine.setVisibility(View.VISIBLE);
                } else {
                    dividerLine.setVisibility(View.INVISIBLE);
                }
            } else {
                dividerLine.setVisibility(View.INVISIBLE);
            }
            final String title = dataBean.getTitle();
            final String subTitle = dataBean.getSub_title();
            final int titleStyle = dataBean.getTitle_style();
            titleText.setText(title);
            subTitleText.setText(subTitle);
            subTitleText.setVisibility(StringUtil.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            moreText.setText(dataBean.getHas_more_btn_text());
            moreText.setVisibility(dataBean.getHas_more_btn() == 1 ? View.VISIBLE : View.GONE);
            // Title size in sp: style 1 gives 14, 3 gives 20, and style 2 or any other value gives
            // 16.
            if (titleStyle == 1) {
                titleText.setTextSize(14);
            } else if (titleStyle == 2) {
                titleText.setTextSize(16);
            } else if (titleStyle == 3) {
                titleText.setTextSize(20);
            } else {
                titleText.setTextSize(16);
            }
            subTitleText.setTextSize(12);
            bindCountDown(dataBean);
            // The whole row is clickable only when the more button is enabled; otherwise the
            // listener is removed so a recycled row does not keep an old one.
            if (dataBean.getHas_more_btn() == 1) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onHeaderClick(dataBean);
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * 书籍列表项
     */
    public class BookListViewHolder extends RecyclerView.ViewHolder {

        private final ImageView bgImage;
        private final TextView nameText;
        private final TextView descText;
        private final ImageView cateIcon;
        private final TextView authorText;
        private final TextView cateText;
        private final TextView finishText;
        private final TextView wordCountText;
        public CornerMarkView cornerMarkView;

        BookListViewHolder(View itemView) {
            super(itemView);
            // Defaults to showing a divider; bindBookList then decides from the next row.
            itemView.setTag(R.id.with_divider, true);
            bgImage = (ImageView) itemView.findViewById(R.id.img_view_book_bg);
            nameText = (TextView) itemView.findViewById(R.id.txt_book_name);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
            cateIcon = (ImageView) itemView.findViewById(R.id.iv_cate);
            authorText = (TextView) itemView.findViewById(R.id.txt_auth);
            cateText = (TextView) itemView.findViewById(R.id.txt_cate);
            finishText = (TextView) itemView.findViewById(R.id.txt_finish);
            wordCountText = (TextView) itemView.findViewById(R.id.txt_word_count);
            cornerMarkView = (CornerMarkView) itemView.findViewById(R.id.corner_mark_view);
        }

        /**
         * Expects a non-null bean, since getBook is called on it before any check. A missing book
         * hides the row and clears its divider.
         */
        public void bindBookList(NewBookStoreListRespBean.ListBean bean, int position) {
            final BookInfoBean bookInfo = bean.getBook();
            if (bookInfo == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // The divider is shown only when the next row has the same view type, so a run of book
            // rows is divided internally but not from whatever follows. The last row gets none.
            if (position < items.size() - 1) {
                BookStoreItem thisItem = items.get(position);
                BookStoreItem nextItem = items.get(position + 1);
                if (nextItem == null || thisItem.getItemViewType() != nextItem.getItemViewType()) {
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            } else {
                itemView.setTag(R.id.with_divider, false);
            }
            // Cover loads as a bitmap with a border transform and a default cover placeholder.
            Glide.with(context)
                    .load(bookInfo.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new GlideBorderTransform(context))
                    .into(bgImage);

            // The first matching mark wins, in this order. The exclusive mark needs VIP to be
            // switched on and the user to be a VIP; otherwise it falls through to free, discount
            // and limit-free. Only these four values are passed to CornerMarkView.
            if (BookMarkHelper.isExclusiveMark(bookInfo.getMark()) && VipUtil.isVipOpen() && VipUtil.isVip()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (BookMarkHelper.isFreeMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (BookMarkHelper.isDiscountMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (BookMarkHelper.isLimitFreeMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }
            nameText.setText(bookInfo.getName());
            String desc = bookInfo.getDescription();
            if (desc != null) {
                // After trimming, line breaks, carriage returns, plain spaces and the ideographic
                // space U+3000 are all removed, including the spaces between words. Example: "  A
                // good\r\n book " becomes "Agoodbook".
                desc = desc.trim();
                desc = desc.replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "")
                        .replaceAll(String.valueOf('\u3000'), "").replaceAll(String.valueOf(' '), "")
                        .replaceAll(String.valueOf('\u3000'), "");
            } else {
                // A missing description becomes an empty string, so the text view is cleared
                // instead of keeping a recycled row's text.
                desc = "";
            }
            descText.setText(desc);
            if (TextUtils.isEmpty(bookInfo.getAuthor_name())) {
                // INVISIBLE, not GONE, so the neighbouring labels keep their positions when the
                // author is missing.
                authorText.setVisibility(View.INVISIBLE);
            } else {
                authorText.setText(bookInfo.getAuthor_name());
                authorText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(bookInfo.getCate1_name())) {
                cateText.setVisibility(View.INVISIBLE);
            } else {
                cateText.setText(bookInfo.getCate1_name());
                cateText.setVisibility(View.VISIBLE);
            }
            cateIcon.setImageResource(R.drawable.list_auth_icon);
            finishText.setText(bookInfo.getFinish_cn());
            finishText.setVisibility(View.VISIBLE);
            // The word count is hidden when either the number is zero or its display text is
            // empty.
            if (bookInfo.getWord_count() == 0 || TextUtils.isEmpty(bookInfo.getWord_count_cn())) {
                wordCountText.setText("");
                wordCountText.setVisibility(View.GONE);
            } else {
                wordCountText.setText(bookInfo.getWord_count_cn());
                wordCountText.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBookClick(bean, bookInfo);
                    }
                }
            });
        }
    }

    /**
     * 书籍宫格，每行四本
     */
    public class BookGridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final View rootLayout;
        private final int cellSize;
        private BookInfoBean currentBook;
        private final CornerMarkView cornerMarkView;

        BookGridViewHolder(View itemView) {
            super(itemView);
            // Fits four covers across the screen: screen width minus two 16dp outer paddings and
            // three 10dp gaps, split four ways. Example: on a 1080-pixel screen where dp2px gives
            // 48 and 30, (1080 - (96 + 90)) / 4 = 223 pixels after integer division.
            int width = DensityUtil.getScreenWidth(context);
            int pad1 = DensityUtil.dp2px(16f);
            int pad2 = DensityUtil.dp2px(10f);
            cellSize = (width - (pad1 * 2 + pad2 * 3)) / 4;
            rootLayout = itemView.findViewById(R.id.ll_root);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_book_name);
            cornerMarkView = (CornerMarkView) itemView.findViewById(R.id.corner_mark_view);
        }

        public void bindBook(final NewBookStoreListRespBean.ListBean bean, int position) {
            final BookInfoBean bookInfo = bean.getBook();
            if (bookInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // Stores the book being shown; the cover load below reads it from this field.
            currentBook = bookInfo;
            nameText.setText(currentBook.getName());
            if (BookMarkHelper.isExclusiveMark(bookInfo.getMark()) && VipUtil.isVipOpen() && VipUtil.isVip()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (BookMarkHelper.isFreeMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (BookMarkHelper.isDiscountMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (BookMarkHelper.isLimitFreeMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }

            // Sets the cover size in a posted runnable, so it runs after the current pass instead
            // of during binding. The cast needs the cover's parent to be a RelativeLayout.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                    imageParams.width = cellSize;
                    // Height is four thirds of the width. Example: a 223-pixel cell gives 223 *
                    // 100 / 75 = 297 pixels.
                    imageParams.height = cellSize * 100 / 75;
                    coverImage.setLayoutParams(imageParams);
                }
            });
            RecyclerView.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.bottomMargin = DensityUtil.dp2px(13f);
            // Only items whose own position is 0 to 3, the first row of four, get the 12dp top
            // margin. Example: position 5 gives 5 / 4 = 1, so its top margin is 0. The bottom
            // margin is 13dp for every cell.
            if (bean.getPosition() / 4 == 0) {
                lp.topMargin = DensityUtil.dp2px(12f);
            } else {
                lp.topMargin = 0;
            }
            itemView.setLayoutParams(lp);
            Glide.with(context)
                    .load(currentBook.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new GlideBorderTransform(context))
                    .into(coverImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBookClick(bean, bookInfo);
                    }
                }
            });
        }
    }

    /**
     * 书籍分类
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView infoText;
        private final ImageView coverImage;
        private final ImageView coverBottomImage;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            coverBottomImage = (ImageView) itemView.findViewById(R.id.iv_cover_bottom);
        }

        /**
         * A missing category hides the cell. Otherwise title, description and up to two covers are
         * shown, and the whole cell reports clicks.
         */
        public void bindCategory(NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean.getCate() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            titleText.setText(bean.getCate().getName());
            infoText.setText(bean.getCate().getDesc());
            Glide.with(context)
                    .load(bean.getCate().getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .into(coverImage);
            // Without a second cover the lower image becomes INVISIBLE, keeping its space, and no
            // load is started for it.
            if (StringUtil.isEmpty(bean.getCate().getCover2())) {
                coverBottomImage.setVisibility(View.INVISIBLE);
            } else {
                coverBottomImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(bean.getCate().getCover2())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .into(coverBottomImage);
            }
            RecyclerView.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The top margin of 8dp is given only when the item's position is 0 or 1, the first
            // pair.
            if (bean.getPosition() / 2 == 0) {
                lp.topMargin = DensityUtil.dp2px(8f);
            } else {
                lp.topMargin = 0;
            }
            itemView.setLayoutParams(lp);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCateClick(bean, bean.getCate());
                    }
                }
            });
        }
    }

    /**
     * 点击刷新按钮
     */
    public class RefreshButtonViewHolder extends RecyclerView.ViewHolder {
        private final TextView refreshText;

        RefreshButtonViewHolder(View itemView) {
            super(itemView);
            refreshText = (TextView) itemView.findViewById(R.id.tv_replace);
        }

        /**
         * Sets the button text and a click that replaces the section's visible items with the next
         * page of the section's full list. The bean's sub-list must hold the items currently in
         * the adapter, because they are looked up and removed by identity.
         */
        public void bindRefresh(final NewBookStoreListRespBean.DataBean bean, int position) {
            refreshText.setText(bean.getHas_refresh_btn_text());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<NewBookStoreListRespBean.ListBean> list = bean.getList();
                    List<BookStoreItem> subList = bean.getSubList();
                    // Nothing is shown yet, so there is nothing to replace and no starting point
                    // in the full list.
                    if (subList == null || subList.isEmpty()) {
                        return;
                    }
                    // index is where the current items start in the adapter list; the new page is
                    // inserted there after the old items are removed.
                    int index = items.indexOf(subList.get(0));
                    items.removeAll(subList);
                    // end is where the last shown item sits in the full list. If it is not found,
                    // end is -1 and the next page starts from the beginning.
                    int end = list.indexOf(subList.get(subList.size() - 1));
                    int count = bean.getCount();
                    List<NewBookStoreListRespBean.ListBean> newList;
                    // At or past the end of the full list, paging wraps to the start. Otherwise it
                    // takes up to count items after end, cut at the list's end. Example: 10 items,
                    // count 4, showing 4 to 7: the next page is items 8 and 9, and the click after
                    // that wraps to items 0 to 3.
                    if (end >= (list.size() - 1)) {
                        newList = list.subList(0, count > list.size() ? list.size() : count);
                    } else {
                        newList = list.subList(end + 1, end + 1 + count > list.size() ? list.size() : end + 1 + count);
                    }
                    // Converts the plain list entries into adapter items with the section's view
                    // type and key. subList returns a view backed by the bean's list, not a copy.
                    List<BookStoreItem> newItems = BookStorePresenter.getInstance().buildItems(bean.getView_type(), bean.getSectionKey(), newList, newList.size());
                    items.addAll(index, newItems);
                    // Stores the new page so the next click starts from it.
                    bean.setSubList(newItems);
                    // A full rebind is used because the removed and inserted counts can differ,
                    // for example 4 removed and 2 inserted near the end.
                    notifyDataSetChanged();
                    if (clickListener != null) {
                        clickListener.onSubListRefresh(bean, newItems);
                    }
                }
            });
        }
    }

    public class TopicBannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;

        /**
         * This holder works only with a bare ImageView. For any other view it keeps a null
         * coverImage, and bindTopic then hides the row.
         */
        TopicBannerViewHolder(View itemView) {
            super(itemView);
            if (!(itemView instanceof ImageView)) {
                return;
            }
            coverImage = (ImageView) itemView;
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setTag(R.id.with_divider, false);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Height is 29/80 of the screen width. Example: 1080 * 29 / 80 = 391 pixels after
            // integer division.
            int height = width * 29 / 80;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        }

        /**
         * Shows the topic cover stretched with FIT_XY to the fixed size and reports clicks with
         * the topic; a missing topic hides the row.
         */
        public void bindTopic(final NewBookStoreListRespBean.ListBean bean) {
            if (bean.getTopic() == null || coverImage == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getTopic().getCover())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .into(coverImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTopicInfoClick(bean, bean.getTopic());
                    }
                }
            });
        }
    }

    public class FeedSingleImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        FeedSingleImageViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // hasDivider looks at the next row in the shared list, so the result depends on the
            // position passed in.
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            readCountText.setText(feedBook.getBook_read_count_cn());
            List<String> thumb = feedBook.getThumbs();
            // With no thumbnails, no load is started and the image view is left as it was.
            if (thumb != null && !thumb.isEmpty()) {
                Glide.with(context)
                        .load(thumb.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the holder has no adapter position, such as during
                    // removal, so no click is reported for a row that is leaving.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedMultiImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final LinearLayout imageGroup;

        FeedMultiImageViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            imageGroup = (LinearLayout) itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            readCountText.setText(feedBook.getBook_read_count_cn());
            List<String> thumbs = feedBook.getThumbs();
            if (thumbs != null && !thumbs.isEmpty()) {
                imageGroup.setVisibility(View.VISIBLE);
                // Walks the children of the image group and matches child i with thumbnail i.
                // Extra children, or children that are not ImageViews, become INVISIBLE. Example:
                // two thumbnails and three children leave the third child blank but still taking
                // space.
                for (int i = 0; i < imageGroup.getChildCount(); i++) {
                    if (i < thumbs.size() && imageGroup.getChildAt(i) instanceof ImageView) {
                        imageGroup.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) imageGroup.getChildAt(i);
                        Glide.with(context)
                                .load(thumbs.get(i))
                                .asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        imageGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // With no thumbnails, the whole group is INVISIBLE, so the row keeps its height.
                imageGroup.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedBigImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        FeedBigImageViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            readCountText.setText(feedBook.getBook_read_count_cn());
            List<String> thumbStr = feedBook.getThumbs();
            if (thumbStr != null && !thumbStr.isEmpty()) {
                Glide.with(context)
                        .load(thumbStr.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedTaggedMultiImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final LinearLayout imageGroup;

        FeedTaggedMultiImageViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            imageGroup = (LinearLayout) itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            // The tag label appears only when the book has tag text.
            if (!TextUtils.isEmpty(feedBook.getBook_tag())) {
                tagText.setText(feedBook.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            // In the tagged layouts, the read-count view shows the book's comment text instead of
            // a read count, and it is hidden when there is no comment.
            if (!TextUtils.isEmpty(feedBook.getBook_comment())) {
                readCountText.setText(feedBook.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }

            // Same thumbnail-to-child matching as FeedMultiImageViewHolder.
            List<String> thumbs = feedBook.getThumbs();
            if (thumbs != null && !thumbs.isEmpty()) {
                imageGroup.setVisibility(View.VISIBLE);
                for (int i = 0; i < imageGroup.getChildCount(); i++) {
                    if (i < thumbs.size() && imageGroup.getChildAt(i) instanceof ImageView) {
                        imageGroup.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) imageGroup.getChildAt(i);
                        Glide.with(context)
                                .load(thumbs.get(i))
                                .asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        imageGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                imageGroup.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedTaggedBigImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        /**
         * View type 11 creates this holder with the single-image layout, while type 13 creates
         * FeedTaggedSingleImageViewHolder with the big-image layout. Both holders look up the same
         * view ids, so each binds whichever layout it receives.
         */
        FeedTaggedBigImageViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            if (!TextUtils.isEmpty(feedBook.getBook_tag())) {
                tagText.setText(feedBook.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            if (!TextUtils.isEmpty(feedBook.getBook_comment())) {
                readCountText.setText(feedBook.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }

            List<String> thumbStr = feedBook.getThumbs();
            if (thumbStr != null && !thumbStr.isEmpty()) {
                Glide.with(context)
                        .load(thumbStr.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same no-position guard as the untagged single-image holder.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedTaggedSingleImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        FeedTaggedSingleImageViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            readCountText = (TextView) itemView.findViewById(R.id.tv_read_count);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        public void bindFeed(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDivider(position));
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            if (!TextUtils.isEmpty(feedBook.getBook_tag())) {
                tagText.setText(feedBook.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }
            contentText.setText(feedBook.getTitle());
            authorText.setText(feedBook.getAuthor_name());
            categoryText.setText(feedBook.getBook_cate1());
            if (!TextUtils.isEmpty(feedBook.getBook_comment())) {
                readCountText.setText(feedBook.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }
            List<String> thumbStr = feedBook.getThumbs();
            if (thumbStr != null && !thumbStr.isEmpty()) {
                Glide.with(context)
                        .load(thumbStr.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * Common base of the six feed holders, sharing the rule that decides whether a divider follows
     * the row.
     */
    class FeedBaseViewHolder extends RecyclerView.ViewHolder {

        FeedBaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A divider follows unless the list is empty, the row is the last one, the next item is
         * null, or the next row has view type 999, a SectionTitleViewHolder. Example: a feed row
         * at 5 followed by a type 999 title at 6 returns false.
         */
        boolean hasDivider(int position) {
            if (items == null || items.isEmpty() || position >= items.size() - 1) {
                return false;
            }
            BookStoreItem next = items.get(position + 1);
            if (next == null) {
                return false;
            }
            return next.getItemViewType() != 999;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Marks the row divider-free and sizes it to the full screen width and one pixel high, so
         * an unknown view type takes almost no room.
         */
        EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, 1));
        }
    }

    public class FeedMultiTomatoViewHolder extends RecyclerView.ViewHolder {

        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup1;
        private final TomatoImageGroup imageGroup2;
        private final TomatoImageGroup imageGroup3;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;
        private final LinearLayout imageGroupLayout;

        FeedMultiTomatoViewHolder(View itemView) {
            super(itemView);
            // Tomato feed rows are divider-free at creation, and nothing in their bind changes
            // that.
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = (TextView) itemView.findViewById(R.id.tv_book_info);
            imageGroup1 = (TomatoImageGroup) itemView.findViewById(R.id.img_group1);
            imageGroup2 = (TomatoImageGroup) itemView.findViewById(R.id.img_group2);
            imageGroup3 = (TomatoImageGroup) itemView.findViewById(R.id.img_group3);
            recInfoText = (TextView) itemView.findViewById(R.id.tv_rec_info);
            cateNameText = (TextView) itemView.findViewById(R.id.tv_cate_name);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            imageGroupLayout = (LinearLayout) itemView.findViewById(R.id.ll_image_group);
        }

        /**
         * Fills title, author, category and grade, then up to three image groups from the
         * thumbnails. A slot is shown only when its thumbnail exists and is not empty; otherwise
         * it is GONE, so later slots move up.
         */
        public void bindTomato(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            bookInfoText.setText(feedBook.getTitle());
            recInfoText.setText(feedBook.getAuthor_name());
            cateNameText.setText(feedBook.getBook_cate1());
            scoreText.setText(feedBook.getGrade_str());
            List<String> thumbStr = feedBook.getThumbs();
            // No thumbnails at all makes the whole image row INVISIBLE, keeping its height.
            if (thumbStr == null || thumbStr.isEmpty()) {
                imageGroupLayout.setVisibility(View.INVISIBLE);
            } else {
                imageGroupLayout.setVisibility(View.VISIBLE);
                if (thumbStr.size() >= 1 && !StringUtil.isEmpty(thumbStr.get(0))) {
                    imageGroup1.setVisibility(View.VISIBLE);
                    imageGroup1.setData(thumbStr.get(0), -1);
                } else {
                    imageGroup1.setVisibility(View.GONE);
                }
                if (thumbStr.size() >= 2 && !StringUtil.isEmpty(thumbStr.get(1))) {
                    imageGroup2.setVisibility(View.VISIBLE);
                    imageGroup2.setData(thumbStr.get(1), -1);
                } else {
                    imageGroup2.setVisibility(View.GONE);
                }
                if (thumbStr.size() >= 3 && !StringUtil.isEmpty(thumbStr.get(2))) {
                    imageGroup3.setVisibility(View.VISIBLE);
                    imageGroup3.setData(thumbStr.get(2), -1);
                } else {
                    imageGroup3.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedSingleTomatoViewHolder extends RecyclerView.ViewHolder {

        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;

        FeedSingleTomatoViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = (TextView) itemView.findViewById(R.id.tv_book_info);
            imageGroup = (TomatoImageGroup) itemView.findViewById(R.id.img_group);
            recInfoText = (TextView) itemView.findViewById(R.id.tv_rec_info);
            cateNameText = (TextView) itemView.findViewById(R.id.tv_cate_name);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        }

        /**
         * Same fields as the multi-image version, with a single image group filled from the first
         * thumbnail when there is one.
         */
        public void bindTomato(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            bookInfoText.setText(feedBook.getTitle());
            recInfoText.setText(feedBook.getAuthor_name());
            cateNameText.setText(feedBook.getBook_cate1());
            scoreText.setText(feedBook.getGrade_str());
            List<String> thumbStr = feedBook.getThumbs();
            if (thumbStr != null && !thumbStr.isEmpty()) {
                imageGroup.setData(thumbStr.get(0), -1);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are reported only while the holder still has an adapter position.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class FeedBigTomatoViewHolder extends RecyclerView.ViewHolder {

        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;

        FeedBigTomatoViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = (TextView) itemView.findViewById(R.id.tv_book_info);
            imageGroup = (TomatoImageGroup) itemView.findViewById(R.id.img_group);
            recInfoText = (TextView) itemView.findViewById(R.id.tv_rec_info);
            cateNameText = (TextView) itemView.findViewById(R.id.tv_cate_name);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        }

        /**
         * Same binding as FeedSingleTomatoViewHolder, used with the big-image corner layout, and
         * without the adapter-position check on click.
         */
        public void bindTomato(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            NewBookStoreListRespBean.FeedBookInfoBean feedBook = bean.getFeed_book();
            bookInfoText.setText(feedBook.getTitle());
            recInfoText.setText(feedBook.getAuthor_name());
            cateNameText.setText(feedBook.getBook_cate1());
            scoreText.setText(feedBook.getGrade_str());
            List<String> thumbStr = feedBook.getThumbs();
            if (thumbStr != null && !thumbStr.isEmpty()) {
                imageGroup.setData(thumbStr.get(0), -1);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFeedClick(bean, bean.getFeed_book());
                    }
                }
            });
        }
    }

    public class TopicCoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private RelativeLayout layoutCover;

        /**
         * Sizes the cover box to the screen width minus 30dp, at the same 29/80 height ratio as
         * TopicBannerViewHolder. Example: 1080 - 90 = 990 pixels wide gives 358 pixels high.
         */
        TopicCoverViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            layoutCover = (RelativeLayout) itemView.findViewById(R.id.layout_cover);
            ViewGroup.LayoutParams params = layoutCover.getLayoutParams();
            int width = WKRApplication.getInstance().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(WKRApplication.getInstance(), 30f);
            int height = width * 29 / 80;
            params.width = width;
            params.height = height;
            layoutCover.setLayoutParams(params);
            coverImage = (ImageView) itemView.findViewById(R.id.img_bg);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

        /**
         * Reads new_topic instead of topic, shows its description as the label, and reports clicks
         * only while the holder has an adapter position.
         */
        public void bindTopicCover(final NewBookStoreListRespBean.ListBean bean, int position) {
            if (bean == null || bean.getNew_topic() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            final NewBookStoreListRespBean.TopicInfoBean topicBean = bean.getNew_topic();
            Glide.with(context)
                    .load(topicBean.getCover())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .into(coverImage);
            nameText.setText(topicBean.getDescription());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onTopicInfoClick(bean, topicBean);
                    }
                }
            });
        }
    }

    public class BottomCornerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Has no bind step; onBindViewHolder has no branch for it, so the inflated layout is shown
         * as it is.
         */
        public BottomCornerViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public class CornerBannerViewHolder extends BannerViewHolder {
        /**
         * Reuses BannerViewHolder with the view type 20 layout, so it gets the same banner
         * binding, click and expand forwarding.
         */
        public CornerBannerViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
