/*
 * Feeds one RecyclerView with a mixed book-store list. Each BookStoreItem reports a view type,
 * onCreateViewHolder turns that type into one of the holder classes below, and onBindViewHolder
 * binds only when both the holder class and the item's class match. Holders read the shared items
 * list to inspect neighbouring rows, set the with_divider tag and top margins from them, and pass
 * every tap to the BookStoreActionListener. When a GridLayoutManager is attached, span sizes are
 * chosen per view type. The replace button rewrites a section's rows inside items itself and then
 * redraws the whole list.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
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
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mark.BookMarkUtils;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.SectionItemBuilder;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExpandBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 书城一体化adapter
 */
public class BookStoreAdapter2 extends RecyclerView.Adapter {


    /**
     * Kept for the holders: Glide loads, screen-width reads and layout calculations all go through
     * this context rather than through each view's own.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Pixel size of a menu icon, computed once from 48dp. Each MenuViewHolder target is created at
     * this size, and each loaded drawable gets bounds of iconSize by iconSize before it is set on
     * the button.
     */
    private int iconSize;
    /**
     * The list every holder reads by adapter position. It is the caller's own list object, and
     * ReplaceButtonViewHolder removes and inserts entries in it directly, so it must be mutable
     * and may be changed from outside.
     */
    private List<BookStoreItem> items;
    /**
     * Optional hook fired from onBindViewHolder each time a menu row is bound, which includes
     * every rebind after scrolling or after notifyDataSetChanged.
     */
    private VipBookBindListener bindListener;
    /**
     * Receives the banner's expand, collapse and close events and answers the auto-scroll
     * question. BannerViewHolder forwards to it from its own state listener.
     */
    private ExpandBannerView.BannerStateListener bannerStateListener;

    public VipBookBindListener getBindListener() {
        return bindListener;
    }

    /**
     * Swaps in a new list reference and redraws every row. No diffing is done, and existing
     * holders are rebound against the new list.
     */
    public void setItems(List<BookStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setBindListener(VipBookBindListener bindListener) {
        this.bindListener = bindListener;
    }

    /**
     * Called with the menu section's DataBean whenever a menu row is bound. It is not called for
     * any other row type.
     */
    public interface VipBookBindListener {
        void onVipBookBound(VipBookListRespBean.DataBean data);
    }


    /**
     * Receives every user action raised by the holders. All call sites check for null first, so
     * leaving it unset simply drops the events.
     */
    public interface BookStoreActionListener {

        /**
         * Raised by a menu button tap. The position argument is the button's index in the menu row
         * (0 to 4), not an adapter position.
         */
        void onMenuClick(VipBookListRespBean.DataBean data, VipBookListRespBean.MenuInfoBean menuInfo,
                         int position);

        /**
         * Raised by a tap on a section title row. This only happens when that section has
         * has_more_btn equal to 1, because no click listener is set otherwise.
         */
        void onMoreClick(VipBookListRespBean.DataBean data);

        /**
         * Raised after the replace button has swapped a section's shown rows. newItems are the
         * rows now in items and stored as the section's sub list.
         */
        void onSubListChanged(VipBookListRespBean.DataBean data, List<BookStoreItem> newItems);

        /**
         * Raised from the banner adapter's item-shown callback, not from a tap. The position is
         * the item's index in the banner list, and it is skipped when the item is not found in
         * that list.
         */
        void onBannerClick(int position, VipBookListRespBean.DataBean data, BannerInfoBean dataBean);

        /**
         * Shared by the vertical and horizontal book rows. It receives the list entry together
         * with the BookInfoBean taken from it.
         */
        void onBookClick(VipBookListRespBean.ListBean item, BookInfoBean book);

        /**
         * Raised by a category cell tap with the entry and its CateBean.
         */
        void onCategoryClick(VipBookListRespBean.ListBean item,
                             VipBookListRespBean.CateBean cate);

        /**
         * Raised by a banner page tap. The page position is shifted down by one, and page 0 never
         * raises it.
         */
        void onBannerItemClick(int position, VipBookListRespBean.DataBean data, BannerInfoBean dataBean);

        /**
         * Raised by a tap on the full-width topic image.
         */
        void onTopicClick(VipBookListRespBean.ListBean item, VipBookListRespBean.TopicInfoBean topic);

        /**
         * Raised by a tap on any of the three feed row layouts: single image, multi image and big
         * image.
         */
        void onFeedBookClick(VipBookListRespBean.ListBean item, VipBookListRespBean.FeedBookInfoBean book);

        /**
         * Raised by a tap on the inner card of the VIP card row.
         */
        void onRefreshClick();
    }

    /**
     * Read at click time, not at bind time, so setting or replacing it later also affects rows
     * that are already bound.
     */
    private BookStoreActionListener actionListener;

    public void setActionListener(BookStoreActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBannerStateListener(ExpandBannerView.BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;

    }

    /**
     * The list is stored as given, so it may be null. getItemCount treats null as zero rows.
     */
    public BookStoreAdapter2(Context context, List<BookStoreItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        iconSize = DensityUtil.dp2px(WKRApplication.getInstance(), 48);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception while reading the type, such as a null entry or an index outside the list,
        // falls through to the catch below.
        try {
            return items.get(position).getItemViewType();
        } catch (Exception e) {
            // No branch in onCreateViewHolder uses this value, so such a position gets the 1px
            // EmptyViewHolder.
            return 99999;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are only set for a grid. With any other layout manager every row simply takes
        // the full width.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Type 5 (category cells) takes 3 spans and type 3 (horizontal book cards)
                    // takes 2; everything else fills a row. With a 6-span grid, for example, that
                    // gives two category cells or three book cards per row, matching the 2 and 3
                    // used for the top-margin maths in those holders.
                    int childType = getItemViewType(position);
                    if (childType == 5) {
                        return 3;
                    } else if(childType == 3){
                        return 2;
                    } else {
                        return gridLayoutManager.getSpanCount();
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());

        }
    }

    /**
     * Partial rebind path. When payloads are present, a section title row only has its countdown
     * refreshed, and every other holder is fully rebound through super.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); i++) {
                // Any NodeDataWraper payload on a title row triggers the countdown refresh. The
                // payload object itself is not read; the data comes from the list entry at this
                // position.
                if (holder instanceof SectionTitleViewHolder && payloads.get(i) instanceof NodeDataWraper) {
                    // This cast assumes the entry at a title row position is a NodeDataWraper.
                    // That holds whenever the holder was created for type 999 from that entry.
                    NodeDataWraper nodeDataWraper = (NodeDataWraper) items.get(position);
                    if (nodeDataWraper.getData() != null
                            && nodeDataWraper.getData() instanceof VipBookListRespBean.DataBean) {
                        VipBookListRespBean.DataBean dataBean = (VipBookListRespBean.DataBean) nodeDataWraper.getData();
                        ((SectionTitleViewHolder) holder).bindCountdown(dataBean);
                    }
                } else {
                    // super forwards to the two-argument onBindViewHolder below. This runs once
                    // for each payload that does not match the countdown case.
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        } else {
            // Without payloads this is an ordinary full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type to a layout and holder. The types here must match what
        // BookStoreItem.getItemViewType returns for each kind of entry, and the span lookup above
        // relies on types 3 and 5.
        if (viewType == 1) {
            View rootView = inflater.inflate(R.layout.item_slide_banner_group, parent, false);
            return new BannerViewHolder(rootView);
        } else if (viewType == 2) {
            View rootView = inflater.inflate(R.layout.item_book_store_index_view_layout, parent,
                    false);
            return new MenuViewHolder(rootView);
        } else if (viewType == 999) {
            View rootView = inflater.inflate(R.layout.item_book_store_section_title_layout, parent,
                    false);
            return new SectionTitleViewHolder(rootView);
        } else if (viewType == 4) {
            View rootView = inflater.inflate(R.layout.item_vip_book_list_new_ui, parent, false);
            return new VipBookViewHolder(rootView);
        } else if (viewType == 3) {
            View rootView = inflater.inflate(R.layout.item_horizontal_list_child_layout_vip_book_list, parent, false);
            return new HorizontalBookViewHolder(rootView);
        } else if (viewType == 5) {
            View rootView = inflater.inflate(R.layout.item_book_store_book_category_topic, parent,
                    false);
            return new CategoryViewHolder(rootView);
        } else if (viewType == 998) {
            View inflate = inflater.inflate(R.layout.item_book_store_replace_button_layout, parent,
                    false);
            return new ReplaceButtonViewHolder(inflate);
        } else if (viewType == 6) {
            // Topic rows are a bare ImageView with no inflated layout. TopicViewHolder sizes it
            // itself.
            return new TopicViewHolder(new ImageView(parent.getContext()));
        }else if (viewType==10){
            View rootView = inflater.inflate(R.layout.item_book_store_info_flow_single_image, parent,
                    false);
            return new SingleImageViewHolder(rootView);
        } else if (viewType==9){
            View rootView = inflater.inflate(R.layout.item_book_store_info_flow_multi_image, parent,
                    false);
            return new MultiImageViewHolder(rootView);
        } else if (viewType==8){
            View rootView = inflater.inflate(R.layout.item_book_store_info_flow_big_image, parent,
                    false);
            return new BigImageViewHolder(rootView);
        }else if(viewType==11){
            View rootView = inflater.inflate(R.layout.item_vip_list_open_card, parent,
                    false);
            return new VipCardViewHolder(rootView);
        }
        // Any unknown type, including 99999 from getItemViewType, gets a 1px placeholder so that
        // the position still has a view.
        return new EmptyViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the holder as it was last bound.
        if (items.get(position) == null) {
            return;
        }
        // Each branch needs both the holder class and the entry class. If a holder meets an entry
        // of an unexpected class, it is left unbound and keeps its previous content.
        if (holder instanceof BannerViewHolder && items.get(position) instanceof VipBookListRespBean.DataBean) {
            VipBookListRespBean.DataBean sectionBean = (VipBookListRespBean.DataBean) items.get(position);
            ((BannerViewHolder) holder).bindBanners(sectionBean,sectionBean.getBannerInfoBeans(),
                    position);

        } else if (holder instanceof MenuViewHolder && items.get(position) instanceof VipBookListRespBean.DataBean) {
            VipBookListRespBean.DataBean sectionBean = (VipBookListRespBean.DataBean) items.get(position);
            ((MenuViewHolder) holder).bindMenu(sectionBean, position);
            // The listener fires only for menu rows, right after bindMenu, with the same DataBean.
            if (getBindListener() != null) {
                getBindListener().onVipBookBound((VipBookListRespBean.DataBean) items.get(position));
            }
        } else if (holder instanceof SectionTitleViewHolder && items.get(position) instanceof NodeDataWraper) {
            NodeDataWraper nodeDataWraper = (NodeDataWraper) items.get(position);
            if (nodeDataWraper.getData() != null
                    && nodeDataWraper.getData() instanceof VipBookListRespBean.DataBean) {
                VipBookListRespBean.DataBean data = (VipBookListRespBean.DataBean) nodeDataWraper.getData();
                ((SectionTitleViewHolder) holder).bindSection(data, position);
            }
        } else if (holder instanceof VipBookViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean vipBook = (VipBookListRespBean.ListBean) items.get(position);
            ((VipBookViewHolder) holder).bindVipBook(vipBook, position);
        } else if (holder instanceof HorizontalBookViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((HorizontalBookViewHolder) holder).bindBook(book, position);
        } else if (holder instanceof CategoryViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((CategoryViewHolder) holder).bindCategory(book, position);
        } else if (holder instanceof ReplaceButtonViewHolder && items.get(position) instanceof NodeDataWraper) {
            NodeDataWraper nodeDataWraper = (NodeDataWraper) items.get(position);
            if (nodeDataWraper.getData() != null
                    && nodeDataWraper.getData() instanceof VipBookListRespBean.DataBean) {
                VipBookListRespBean.DataBean data = (VipBookListRespBean.DataBean) nodeDataWraper.getData();
                ((ReplaceButtonViewHolder) holder).bindReplace(data, position);
            }
        } else if (holder instanceof TopicViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((TopicViewHolder) holder).bindTopic(book);
        } else if (holder instanceof SingleImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((SingleImageViewHolder) holder).bindFeedBook(book , position);
        } else if (holder instanceof MultiImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((MultiImageViewHolder) holder).bindFeedBook(book , position);
        } else if (holder instanceof BigImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            VipBookListRespBean.ListBean book = (VipBookListRespBean.ListBean) items.get(position);
            ((BigImageViewHolder) holder).bindFeedBook(book , position);
        }else if (holder instanceof VipCardViewHolder && items.get(position) instanceof NodeDataWraper) {
            ((VipCardViewHolder) holder).bindData( ((NodeDataWraper) items.get(position)));
        }
    }

    /**
     * Glide bitmap transformation that repaints the loaded cover into a bitmap of the same size
     * and draws a thin border rectangle around its edges.
     */
    static class BorderTransformation extends BitmapTransformation {
        private Paint strokePaint;
        private Paint fillPaint;
        private float borderWidth;
        /**
         * Largest requested output side from the most recent transform. It is the only state used
         * by equals and getId, so two instances compare equal once they have last seen the same
         * size.
         */
        private int lastMaxSize;

        BorderTransformation(Context context) {
            // Default border is 0.5dp wide in a fixed colour.
            this(context, DensityUtil.dp2px(0.5F), Color.parseColor("#c8c8c8"));
        }

        BorderTransformation(Context context, float borderWidth, int borderColor) {
            super(context);
            this.borderWidth = borderWidth;
            strokePaint = new Paint();
            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(this.borderWidth);
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                                   int outHeight) {
            // Records the size before drawing so that the identity reported to Glide follows the
            // last requested size.
            lastMaxSize = Math.max(outWidth, outHeight);
            return borderBitmap(pool, toTransform, outWidth, outHeight);
        }

        @Override
        public boolean equals(Object o) {
            // Two transformations are equal when their last recorded sizes match. Paint settings
            // and border width are not compared.
            return o instanceof BorderTransformation &&
                    ((BorderTransformation) o).lastMaxSize == this.lastMaxSize;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache keys. It combines the class name with lastMaxSize,
            // so a new instance that has not yet transformed anything reports size 0.
            return BorderTransformation.class.getName() + this.lastMaxSize;
        }


        private Bitmap borderBitmap(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null)
                return null;

            // The target bitmap has the source's own dimensions, not outWidth and outHeight. It is
            // reused from Glide's pool when one is available and allocated otherwise. RGB_565 has
            // no alpha channel.
            Bitmap bitmapPooled = pool.get(source.getWidth(), source.getHeight(),
                    Bitmap.Config.RGB_565);
            if (bitmapPooled == null) {
                bitmapPooled = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                        Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(bitmapPooled);
            fillPaint.setAntiAlias(true);
            // The shader paints the source pixels into the rectangle. CLAMP only matters outside
            // the source bounds, which this rectangle never reaches.
            fillPaint.setShader(
                    new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), fillPaint);
            if (strokePaint != null) {
                // The stroke is centred on the bitmap's edges, so only its inner half falls inside
                // the bitmap.
                canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), strokePaint);
            }
            return bitmapPooled;
        }
    }

    /**
     * Row holding the expandable banner carousel. Its height is fixed from the screen width when
     * the holder is created.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ExpandBannerView bannerView;
        private final BannerAdapter bannerAdapter;

        BannerViewHolder(View itemView) {
            super(itemView);
            // Banner rows never get a divider below them.
            itemView.setTag(R.id.with_divider, Boolean.FALSE);
            int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            // Height is 29/80 of the screen width using integer maths: 1080 px wide gives
            // 1080*29/80 = 391 px.
            int height = screenWidth * 29 / 80;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, height));
            bannerView = (ExpandBannerView) itemView.findViewById(R.id.bannerView);
            bannerAdapter = new BannerAdapter(itemView.getContext());
            bannerView.getIndicator().setGravity(Gravity.CENTER);

        }

        /**
         * A null or empty list hides the whole row. Otherwise the banner adapter is refilled and
         * its listeners are rebuilt on every bind, capturing this bind's data and list.
         */
        public void bindBanners(VipBookListRespBean.DataBean data, List<BannerInfoBean> list, int position
                ) {
            if (list != null && list.size() > 0) {
                itemView.setVisibility(View.VISIBLE);
                bannerAdapter.setData(list);
                bannerView.setAdapter(bannerAdapter);
                bannerAdapter.setOnBannerPageClickListener(new BannerAdapter.OnBannerPageClickListener() {
                    @Override
                    public void onPageClick(int position, View view, BannerInfoBean dataBean) {
                        // Page 0 is ignored and later pages are reported one lower, so a tap on
                        // page 3 is reported as banner position 2.
                        if (actionListener != null && position > 0) {
                            actionListener.onBannerItemClick(position - 1, data,
                                    dataBean);
                        }
                    }
                });
                // Despite the listener's name, this runs when a banner item is shown, and it
                // reports onBannerClick using the item's index in the bound list.
                bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                    @Override
                    public void onItemShow(BannerInfoBean item) {
                        if (actionListener != null) {
                            RecyclerView.LayoutManager layoutManager =
                                    bannerView.getRecyclerView().getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                // The lookup is by equality in the list passed to this bind; -1
                                // (not found) is skipped.
                                int itemPos = list.indexOf(item);
                                if (itemPos >= 0) {
                                    actionListener.onBannerClick(itemPos, data, item);
                                }
                            }
                        }
                    }
                });
                // Forwards banner state to the adapter-level listener. Only canAutoScroll checks
                // that listener for null, so the other three callbacks expect
                // setBannerStateListener to have been called.
                bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
                    @Override
                    public void onExpanded() {
                        bannerStateListener.onExpanded();
                    }

                    @Override
                    public void onCollapsed() {
                        bannerStateListener.onCollapsed();
                    }

                    @Override
                    public boolean canAutoScroll() {
                        // No items, or no outside listener, means no auto-scroll.
                        if (list == null || list.isEmpty()) {
                            return false;
                        } else {
                            if (bannerStateListener != null) {
                                return bannerStateListener.canAutoScroll();
                            }
                            return false;
                        }
                    }

                    @Override
                    public void onClosed() {
                        bannerStateListener.onClosed();
                    }
                });
            } else {
                // Hides the row when the list is empty. The row keeps its fixed height, because
                // GONE on an item root does not change the layout params set above.
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row of up to five menu buttons, each showing a text label with a network icon drawn above
     * it.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private final TextView menuButton0;
        private final TextView menuButton1;
        private final TextView menuButton2;
        private final TextView menuButton3;
        private final TextView menuButton4;
        List<TextView> menuViews = new ArrayList<>();
        /**
         * One Glide target per button, kept so that a rebind can clear the previous load before
         * starting a new one for the same slot.
         */
        private final SimpleTarget<?>[] iconTargets;

        MenuViewHolder(View itemView) {
            super(itemView);
            menuButton0 = (TextView) itemView.findViewById(R.id.button_0);
            menuButton1 = (TextView) itemView.findViewById(R.id.button_1);
            menuButton2 = (TextView) itemView.findViewById(R.id.button_2);
            menuButton3 = (TextView) itemView.findViewById(R.id.button_3);
            menuButton4 = (TextView) itemView.findViewById(R.id.button_4);

            menuViews.add(menuButton0);
            menuViews.add(menuButton1);
            menuViews.add(menuButton2);
            menuViews.add(menuButton3);
            menuViews.add(menuButton4);
            iconTargets = new SimpleTarget<?>[menuViews.size()];
        }

        /**
         * Fills button i from list entry i. Buttons past the list end, and entries with no menu,
         * are hidden, and each visible button gets its label, its icon and a click listener that
         * captures the index.
         */
        public void bindMenu(VipBookListRespBean.DataBean bean, int position) {
            if (bean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, Boolean.FALSE);
                return;
            }
            // A divider follows only when the next row is not a section title (type 999). For the
            // last row of the list the tag keeps whatever value it had before.
            if (position < items.size() - 1) {
                BookStoreItem nextItem = items.get(position + 1);
                if (nextItem != null && nextItem.getItemViewType() == 999) {
                    itemView.setTag(R.id.with_divider, Boolean.FALSE);
                } else {
                    itemView.setTag(R.id.with_divider, Boolean.TRUE);
                }
            }
            // An empty or missing list hides all five buttons and removes their listeners.
            if (bean.getList() == null || bean.getList().isEmpty()) {
                for (int i = 0; i < menuViews.size(); i++) {
                    menuViews.get(i).setVisibility(View.GONE);
                    menuViews.get(i).setOnClickListener(null);
                }
                return;
            }
            for (int i = 0; i < menuViews.size(); i++) {
                // Buttons beyond the list size are hidden. For example, three entries leave
                // buttons 3 and 4 hidden.
                if (i >= bean.getList().size()) {
                    menuViews.get(i).setVisibility(View.GONE);
                } else {
                    if (bean.getList().get(i).getMenu() == null) {
                        menuViews.get(i).setVisibility(View.GONE);
                        menuViews.get(i).setOnClickListener(null);
                    } else {
                        menuViews.get(i).setVisibility(View.VISIBLE);
                        VipBookListRespBean.MenuInfoBean menuInfo = bean.getList().get(i).getMenu();
                        menuViews.get(i).setText(menuInfo.getName());
                        final int index = i;
                        // Clearing the old target stops an earlier, slower request from placing a
                        // stale icon on this recycled button.
                        if (iconTargets[index] != null) {
                            Glide.clear(iconTargets[index]);
                        }
                        // The icon is loaded at iconSize square, centre-cropped and cached on disk
                        // in all forms. The returned target is stored so it can be cleared on the
                        // next bind.
                        iconTargets[index] = Glide.with(WKRApplication.getInstance()).load(menuInfo.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                if (glideDrawable == null) {
                                    return;
                                }

                                // setCompoundDrawables uses the drawable's bounds as given, so
                                // they must be set before it is attached as the top drawable.
                                glideDrawable.setBounds(0, 0, iconSize, iconSize);
                                menuViews.get(index).setCompoundDrawables(null, glideDrawable, null, null);

                                // GlideDrawable is Animatable; starting it lets an animated icon
                                // play once it is attached.
                                if (!glideDrawable.isRunning()) {
                                    glideDrawable.start();
                                }
                            }
                        });

                        // The listener reports this bind's bean, the entry's MenuInfoBean and the
                        // button index to onMenuClick.
                        menuViews.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onMenuClick(bean, menuInfo, index);
                                }
                            }
                        });
                    }
                }
            }

        }

    }

    /**
     * Section header with a title, an optional subtitle, a "more" label, a line above it and an
     * hours, minutes and seconds countdown.
     */
    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        private final View lineView;
        private final TextView titleView;
        private final TextView subTitleView;
        private final LinearLayout timeLayout;
        private final TextView moreView;
        private final TextView hourView;
        private final TextView minuteView;
        private final TextView secondView;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.viewLine);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.ll_time);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
            hourView = (TextView) itemView.findViewById(R.id.tv_hour);
            minuteView = (TextView) itemView.findViewById(R.id.tv_minute);
            secondView = (TextView) itemView.findViewById(R.id.tv_second);
            // Long titles are capped at two thirds of the screen width: 720 px on a 1080 px
            // screen.
            titleView.setMaxWidth(DensityUtil.getScreenWidth(context) * 2 / 3);
        }

        /**
         * Also used alone by the payload path, so it touches only the countdown views. A null bean
         * hides the countdown.
         */
        void bindCountdown(VipBookListRespBean.DataBean bean) {
            if (bean == null) {
                timeLayout.setVisibility(View.GONE);
                return;
            }
            timeLayout.setVisibility(View.VISIBLE);
            // The countdown shows only when has_count_down is 1; any other value hides it.
            if (bean.getHas_count_down() == 1) {
                timeLayout.setVisibility(View.VISIBLE);
                long leftHours = bean.getLeftTimeWithHours();
                long leftMinutes = bean.getLeftTimeWithMinutes();
                long leftSeconds = bean.getLeftTimeWithSeconds();

                // Each part is zero-padded to at least two digits, so 5 prints as 05. Values of
                // 100 or more print in full, for example 120.
                hourView.setText(String.format(Locale.getDefault(), "%02d", leftHours));
                minuteView.setText(String.format(Locale.getDefault(), "%02d", leftMinutes));
                secondView.setText(String.format(Locale.getDefault(), "%02d", leftSeconds));
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * A null section hides the row and drops its click listener. Otherwise every view is set
         * from the section, and the countdown is refreshed through bindCountdown.
         */
        public void bindSection(VipBookListRespBean.DataBean data, int position) {
            if (data == null) {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            // The line above is hidden at position 0, after a null entry, and after a topic row
            // (type 6). INVISIBLE keeps its space, so the header height stays the same.
            if (position > 0) {
                BookStoreItem preItem = items.get(position - 1);
                if (preItem == null || preItem.getItemViewType() == 6) {
                    lineView.setVisibility(View.INVISIBLE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            } else {
                lineView.setVisibility(View.INVISIBLE);
            }

            String title = data.getTitle();
            String subTitle = data.getSub_title();
            int titleStyle = data.getTitle_style();

            titleView.setText(title);
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(StringUtil.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            moreView.setText(data.getHas_more_btn_text());
            moreView.setVisibility(data.getHas_more_btn() == 1 ? View.VISIBLE : View.GONE);
            // Title style 1 sets 14, 2 sets 16 and 3 sets 20; any other value falls back to 16.
            // setTextSize with a plain number uses sp units.
            if (titleStyle == 1) {
                titleView.setTextSize(14);
            } else if (titleStyle == 2) {
                titleView.setTextSize(16);
            } else if (titleStyle == 3) {
                titleView.setTextSize(20);
            } else {
                titleView.setTextSize(16);
            }

            subTitleView.setTextSize(12);

            // Run on every full bind so that a recycled header never shows another section's
            // countdown.
            bindCountdown(data);
            // The whole header is clickable only when the section has a more button, and it then
            // reports onMoreClick with this section.
            if (data.getHas_more_btn() == 1) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onMoreClick(data);
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }

        }

    }

    /**
     * Vertical book row with a bordered cover, a corner mark, the name, a cleaned description, and
     * author, category, finish state and word count.
     */
    public class VipBookViewHolder extends RecyclerView.ViewHolder {
        private final ImageView backgroundView;
        private final TextView nameView;
        private final TextView descView;
        private final ImageView cateIconView;
        private final TextView authView;
        private final TextView cateView;
        private final TextView finishView;
        private final TextView wordCountView;
        public CornerMarkView cornerMarkView;

        VipBookViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, Boolean.TRUE);
            backgroundView = (ImageView) itemView.findViewById(R.id.img_view_book_bg);
            nameView = (TextView) itemView.findViewById(R.id.txt_book_name);
            descView = (TextView) itemView.findViewById(R.id.txt_desc);
            cateIconView = (ImageView) itemView.findViewById(R.id.iv_cate);
            authView = (TextView) itemView.findViewById(R.id.txt_auth);
            cateView = (TextView) itemView.findViewById(R.id.txt_cate);
            finishView = (TextView) itemView.findViewById(R.id.txt_finish);
            wordCountView = (TextView) itemView.findViewById(R.id.txt_word_count);
            cornerMarkView = itemView.findViewById(R.id.corner_mark_view);
        }

        /**
         * A null book hides the row and removes its divider. Otherwise the divider tag is set from
         * the next row, the cover and corner mark are loaded, and the text fields are filled.
         */
        public void bindVipBook(VipBookListRespBean.ListBean item, int position) {
            final BookInfoBean bookInfo = item.getBook();
            if (bookInfo == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, Boolean.FALSE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // A divider is drawn only between two rows of the same view type, so the last book of
            // a run and the last row of the list get none.
            if (position < items.size() - 1) {
                BookStoreItem currentItem = items.get(position);
                BookStoreItem nextItem = items.get(position + 1);

                if (nextItem == null || currentItem.getItemViewType() != nextItem.getItemViewType()) {
                    itemView.setTag(R.id.with_divider, Boolean.FALSE);
                } else {
                    itemView.setTag(R.id.with_divider, Boolean.TRUE);
                }
            } else {
                itemView.setTag(R.id.with_divider, Boolean.FALSE);
            }
            // Cover is centre-cropped and then passed through BorderTransformation. A new
            // transformation instance is created on every bind.
            Glide.with(context)
                    .load(bookInfo.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new BorderTransformation(context))
                    .into(backgroundView);


            //设置角标
            if (BookMarkUtils.isVipFreeMark(bookInfo.getMark()) && VipUtil.isVipOpen() && VipUtil.isEnjoyReadMarkShown()) {
                // The checks run in order and the first match wins: the VIP-free mark (only when
                // both VipUtil checks also pass) gives type 7, then hot gives 2, VIP gives 4 and
                // original gives 5. No match hides the mark.
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (BookMarkUtils.isHotMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (BookMarkUtils.isVipMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (BookMarkUtils.isOriginalMark(bookInfo.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }


            nameView.setText(bookInfo.getName());
            // A null description becomes an empty string instead of leaving old text in a recycled
            // row.
            String description = bookInfo.getDescription();
            String descString = "";
            if (description != null) {
                // Strips line breaks and several kinds of space character from the whole text, not
                // only from its ends, so the description is shown as one run.
                descString = description.trim().replaceAll("\r\n", "").replaceAll("\n",
                        "").replaceAll("\r\n", "").replaceAll(" ", "").replaceAll(String.valueOf('　'), "").replaceAll(String.valueOf(' '), "").replaceAll(String.valueOf('　'), "");
            }
            descView.setText(descString);
            if (TextUtils.isEmpty(bookInfo.getAuthor_name())) {
                // INVISIBLE rather than GONE, so an empty author or category keeps its space in
                // the layout.
                authView.setVisibility(View.INVISIBLE);
            } else {
                authView.setText(bookInfo.getAuthor_name());
                authView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(bookInfo.getCate1_name())) {
                cateView.setVisibility(View.INVISIBLE);
            } else {
                cateView.setText(bookInfo.getCate1_name());
                cateView.setVisibility(View.VISIBLE);
            }
            cateIconView.setImageResource(R.drawable.list_auth_icon);

            finishView.setText(bookInfo.getFinish_cn());
            finishView.setVisibility(View.VISIBLE);

            // Word count is hidden when the number is 0 or its display text is empty, and its text
            // is cleared too.
            if (bookInfo.getWord_count() == 0 || TextUtils.isEmpty(
                            bookInfo.getWord_count_cn())) {
                wordCountView.setText("");
                wordCountView.setVisibility(View.GONE);
            } else {
                wordCountView.setText(bookInfo.getWord_count_cn());
                wordCountView.setVisibility(View.VISIBLE);
            }

            // The click reports the list entry together with the BookInfoBean captured at bind
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookClick(item, bookInfo);
                    }
                }
            });
        }
    }

    /**
     * Book card cell of the grid (type 3). The cover size is derived from the screen width so that
     * three cards fit across.
     */
    public class HorizontalBookViewHolder extends RecyclerView.ViewHolder {


        private final ImageView coverView;
        private final TextView nameView;
        private final TextView authorView;
        /**
         * The BookInfoBean from the last bind. The ListBean parameter of bindBook shares this
         * name, so the field must be reached as this.book.
         */
        private BookInfoBean book;
        private final View rootView;
        private final CornerMarkView cornerMarkView;
        /**
         * Screen width minus two 10dp and two 16dp gaps, divided by three. If dp2px(10) returns 30
         * and dp2px(16) returns 48 on a 1080 px screen, that is (1080 - 156) / 3 = 308 px.
         */
        private final int cardWidth = (DensityUtil.getScreenWidth(context) - (
                DensityUtil.dp2px(10) * 2 + DensityUtil.dp2px(16) * 2)) / 3;

        HorizontalBookViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_root);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_book_name);
            authorView = itemView.findViewById(R.id.tv_book_author);
            cornerMarkView = itemView.findViewById(R.id.corner_mark_view);
        }

        /**
         * An entry with no book hides the cell. Otherwise it fills the text, the corner mark, the
         * cover size, the margins, the image and the click.
         */
        public void bindBook(VipBookListRespBean.ListBean book, int position) {
            if (book.getBook() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            final BookInfoBean cur = book.getBook();
            // Must be set before the Glide call below, which reads this.book for the cover URL.
            this.book = cur;
            nameView.setText(cur.getName());
            authorView.setText(cur.getAuthor_name());
            //设置角标
            if (BookMarkUtils.isVipFreeMark(cur.getMark()) && VipUtil.isVipOpen() && VipUtil.isEnjoyReadMarkShown()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (BookMarkUtils.isHotMark(cur.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (BookMarkUtils.isVipMark(cur.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (BookMarkUtils.isOriginalMark(cur.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }

            // The resize is posted to run later on the view's queue rather than now. The cast
            // requires the cover's parent to be a RelativeLayout.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams llayoutparams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                    llayoutparams.width = cardWidth;
                    // Cover height is width * 100 / 75, a 3:4 shape: 308 px wide gives 410 px
                    // tall.
                    llayoutparams.height = cardWidth * 100 / 75;
                    coverView.setLayoutParams(llayoutparams);
                }
            });


            // Cast to RecyclerView.LayoutParams, as set for an item view by the RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dp2px(13);
            int columnCount = 3;
            // Uses the entry's own position value, not the adapter position. Values 0 to 2 form
            // the first row of three and get a 12dp top margin; 3 and above get 0, so 4 / 3 = 1
            // gives no margin.
            if (book.getPosition() / columnCount == 0) {
                layoutParams.topMargin = DensityUtil.dp2px(12);
            } else {
                layoutParams.topMargin = 0;
            }
            itemView.setLayoutParams(layoutParams);

            // Loads the cover of the BookInfoBean field, with a border, a placeholder and full
            // disk caching.
            Glide.with(context)
                    .load(this.book.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new BorderTransformation(context))
                    .into(coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookClick(book, cur);
                    }
                }
            });

        }
    }

    /**
     * Category cell of the grid (type 5) with a title, a description, a main cover and an optional
     * second cover.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {


        private final TextView titleView;
        private final TextView infoView;
        private final ImageView coverView;
        private final ImageView coverBottomView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            coverView = itemView.findViewById(R.id.iv_cover);
            coverBottomView = itemView.findViewById(R.id.iv_cover_bottom);

        }


        /**
         * An entry with no category hides the cell. Otherwise both images are loaded and the top
         * margin is set from the entry's position.
         */
        public void bindCategory(VipBookListRespBean.ListBean item, int position) {
            if (item.getCate() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            titleView.setText(item.getCate().getName());
            infoView.setText(item.getCate().getDesc());
            Glide.with(context)
                    .load(item.getCate().getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .into(coverView);
            // With no second cover the lower image goes INVISIBLE, so the cell keeps the same
            // height.
            if (StringUtil.isEmpty(item.getCate().getCover2())) {
                coverBottomView.setVisibility(View.INVISIBLE);
            } else {
                coverBottomView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(item.getCate().getCover2())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .into(coverBottomView);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            int position1 = item.getPosition();
            // Integer division by the two cells per row: positions 0 and 1 get an 8dp top margin,
            // and 2 and up get none.
            if (position1 / 2 == 0) {
                layoutParams.topMargin = DensityUtil.dp2px(8);
            } else {
                layoutParams.topMargin = 0;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCategoryClick(item, item.getCate());
                    }
                }
            });
        }
    }

    /**
     * Button that replaces the rows shown for a section with the next batch from the section's
     * full list.
     */
    public class ReplaceButtonViewHolder extends RecyclerView.ViewHolder {


        private final TextView replaceView;

        ReplaceButtonViewHolder(View itemView) {
            super(itemView);
            replaceView = (TextView) itemView.findViewById(R.id.tv_replace);
        }


        /**
         * Binds the button text. The rotation itself runs at tap time, using the section state it
         * reads then.
         */
        public void bindReplace(VipBookListRespBean.DataBean data, int position) {
            replaceView.setText(data.getHas_refresh_btn_text());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // total is the section's full list; subList holds the rows now in items for
                    // this section. A missing or empty subList makes the tap do nothing.
                    List<VipBookListRespBean.ListBean> total = data.getList();
                    List<BookStoreItem> subList = data.getSubList();
                    if (subList == null || subList.isEmpty()) {
                        return;
                    }

                    // The adapter index of the first shown row is where the new batch is inserted.
                    // The shown rows must still be in items for this index to be valid.
                    int flag = items.indexOf(subList.get(0));
                    // Removes the section's current rows from the shared list before the new ones
                    // are inserted.
                    items.removeAll(subList);

                    List<VipBookListRespBean.ListBean> child;
                    // Finds the last shown row in the full list. This relies on the sub-list rows
                    // being the same ListBean objects, or equal ones, as the entries in total.
                    int index = total.indexOf((BookStoreItem) subList.get(subList.size() - 1));
                    int count = data.getCount();
                    // Rotation: after the end, restart at 0; otherwise continue after the last
                    // shown entry. count ends up as the exclusive end index, capped at the list
                    // size.
                    if (index >= total.size() - 1) {
                        index = 0;
                        count = count > total.size() ? total.size() : count;
                    } else {
                        index = index + 1;
                        count = index + count > total.size() ? total.size() : index + count;

                    }

                    // Example with 10 entries and a count of 3: if 3 to 5 are shown, this takes 6
                    // to 8; next time 9 only, since the end is capped at 10; then back to 0 to 2.
                    child = total.subList(index, count);
                    // New adapter rows are built for the chosen slice, keyed by the section key.
                    List<BookStoreItem> newItems = SectionItemBuilder.buildSectionItems(data.getSectionKey(), child, child.size());
                    // Inserting at the old first index keeps the section in place within the list.
                    items.addAll(flag, newItems);
                    // Stores the new rows so that the next tap, and onSubListChanged, see what is
                    // now shown.
                    data.setSubList(newItems);

                    // The list size may change, so every row is redrawn instead of notifying a
                    // single range.
                    notifyDataSetChanged();
                    if (actionListener != null) {
                        actionListener.onSubListChanged(data, newItems);
                    }
                }
            });
        }
    }

    /**
     * Full-width topic image row. The holder is created from a bare ImageView.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        TopicViewHolder(View itemView) {
            super(itemView);


            // Holders built by onCreateViewHolder always pass an ImageView. Any other view leaves
            // coverView null, and bindTopic then hides the row.
            if (itemView instanceof ImageView) {
                coverView = ((ImageView) itemView);
                coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                itemView.setTag(R.id.with_divider, Boolean.FALSE);
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int height = screenWidth * 29 / 80;
                itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, height));
            }

        }

        public void bindTopic(VipBookListRespBean.ListBean item) {
            // A missing topic hides the row. The image is loaded centre-cropped into the
            // fixed-size view.
            if (item.getTopic() == null || coverView == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getTopic().getCover()).asBitmap().centerCrop()
                    .placeholder(R.drawable.default_bookcover).into(coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTopicClick(item, item.getTopic());
                    }
                }
            });

        }
    }

    /**
     * Shared base for the three feed row layouts. It supplies the divider rule they all use.
     */
    class BaseFeedViewHolder extends RecyclerView.ViewHolder {

        BaseFeedViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * True only when a non-null next row exists and it is not a section title (type 999). The
         * last row, or a row just before a header, gets no divider.
         */
        boolean hasDividerAfter(int position) {
            boolean result = false;
            if (items != null && !items.isEmpty() && position < items.size() - 1) {
                BookStoreItem itemTag = items.get(position + 1);
                if (itemTag == null) {
                    return false;
                }
                if (itemTag.getItemViewType() != 999) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Feed row with text details and a single thumbnail taken from the first image URL.
     */
    public class SingleImageViewHolder extends BaseFeedViewHolder {
        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final ImageView coverView;


        SingleImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            coverView = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBook(VipBookListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // The divider tag follows hasDividerAfter for this adapter position.
            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            VipBookListRespBean.FeedBookInfoBean feedBook = item.getFeed_book();
            contentView.setText(feedBook.getTitle());
            authorView.setText(feedBook.getAuthor_name());
            categoryView.setText(feedBook.getBook_cate1());
            readCountView.setText(feedBook.getBook_read_count_cn());
            List<String> imgList = feedBook.getThumbs();
            if (imgList != null && !imgList.isEmpty()) {
                Glide.with(context).load(imgList.get(0)).asBitmap()
                        .centerCrop().placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(coverView);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the holder has no adapter position, for example
                    // during a pending removal or data change.
                    if (actionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }


    /**
     * Feed row that fills a fixed group of image views with up to that many thumbnails.
     */
    public class MultiImageViewHolder extends BaseFeedViewHolder {
        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final LinearLayout imageGroup;


        MultiImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            imageGroup = itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeedBook(VipBookListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            VipBookListRespBean.FeedBookInfoBean feedBook = item.getFeed_book();
            contentView.setText(feedBook.getTitle());
            authorView.setText(feedBook.getAuthor_name());
            categoryView.setText(feedBook.getBook_cate1());
            readCountView.setText(feedBook.getBook_read_count_cn());
            List<String> imgList = feedBook.getThumbs();
            // No thumbnails hides the image strip but keeps its space.
            if (imgList == null || imgList.isEmpty()) {
                imageGroup.setVisibility(View.INVISIBLE);
            } else {
                imageGroup.setVisibility(View.VISIBLE);
                // Child i shows thumbnail i when it exists and the child is an ImageView; other
                // children go INVISIBLE. For example, three slots and two thumbnails leave slot 2
                // blank.
                for (int i = 0; i < imageGroup.getChildCount(); i++) {
                    if (i < imgList.size() && (imageGroup.getChildAt(i) instanceof ImageView)) {
                        imageGroup.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView imageView = ((ImageView) imageGroup.getChildAt(i));
                        Glide.with(context).load(imgList.get(i)).asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

                    } else {
                        imageGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }


    /**
     * Feed row with text details and one large image from the first thumbnail.
     */
    public class BigImageViewHolder extends BaseFeedViewHolder {
        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final ImageView coverView;


        BigImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            coverView = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBook(VipBookListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            VipBookListRespBean.FeedBookInfoBean feedBook = item.getFeed_book();
            contentView.setText(feedBook.getTitle());
            authorView.setText(feedBook.getAuthor_name());
            categoryView.setText(feedBook.getBook_cate1());
            readCountView.setText(feedBook.getBook_read_count_cn());
            List<String> imgList = feedBook.getThumbs();
            // Only the first thumbnail is used, even when the list holds more.
            if (imgList != null && !imgList.isEmpty()) {
                Glide.with(context).load(imgList.get(0)).asBitmap().centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(coverView);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * One-pixel, full-width placeholder for unknown view types. It never gets a divider.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, Boolean.FALSE);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Height 1 instead of 0 keeps the row measurable in the layout.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, 1));
        }

    }

    /**
     * VIP card row with a slogan and an open button label.
     */
    public class VipCardViewHolder extends RecyclerView.ViewHolder {

        private final TextView sloganView;
        private final TextView openView;
        private final View cardInnerView;

        public VipCardViewHolder(View itemView) {
            super(itemView);
            sloganView = (TextView) itemView.findViewById(R.id.tv_vip_slogan);
            openView = (TextView) itemView.findViewById(R.id.tv_vip_open);
            cardInnerView = itemView.findViewById(R.id.rl_vip_card_inner);
        }

        /**
         * Only a NodeDataWraper holding a VipCardInfoBean fills the slogan. Any other data just
         * resets the button text and leaves the slogan views as they were.
         */
        public void bindData(NodeDataWraper nodeData) {
            if (nodeData != null && nodeData.getData() != null && nodeData.getData() instanceof VipBookListRespBean.VipCardInfoBean) {
                VipBookListRespBean.VipCardInfoBean vipCardInfoBean = (VipBookListRespBean.VipCardInfoBean) nodeData.getData();
                if (TextUtils.isEmpty(vipCardInfoBean.getVip_slogan())) {
                    sloganView.setVisibility(View.GONE);
                } else {
                    sloganView.setVisibility(View.VISIBLE);
                    sloganView.setText(vipCardInfoBean.getVip_slogan());
                }
                // is_vip of 2 selects the continue label; anything else, including missing vip
                // info, selects the open-now label.
                if (vipCardInfoBean.getVip_info() != null && vipCardInfoBean.getVip_info().getIs_vip() == 2) {
                    openView.setText(itemView.getResources().getString(R.string.vip_open_continue));
                } else {
                    openView.setText(itemView.getResources().getString(R.string.vip_open_immediately));
                }
            } else{
                // Fallback for missing or wrongly typed data: the button still shows the open-now
                // label.
                openView.setText(itemView.getResources().getString(R.string.vip_open_immediately));

            }
            // A tap on the inner card calls onRefreshClick. The listener is set on every bind,
            // whatever the data.
            cardInnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener!=null){
                        actionListener.onRefreshClick();
                    }
                }
            });

        }
    }



}
