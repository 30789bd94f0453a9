/*
 * Turns a list of home-page modules into a flat list of typed rows for a RecyclerView and binds
 * each row: a rotating banner, a fixed four-button menu, section titles, single book rows,
 * horizontal strips, image grids, a picture and a text block. setData must run first; it expands
 * each module into one or more Item entries whose viewType drives both onCreateViewHolder and
 * onBindViewHolder, so those two switches and resolveViewType must stay in step. Taps flow out
 * through ItemListener and MenuListener, which the caller sets. Banner rotation state lives in the
 * autoScrolling flag and in a static Handler shared by every instance; the indicator's visibility
 * and detach callbacks start and stop it.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.novel.reader.lian.R;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.CirclePageIndicator;
import com.zennora.reader.view.TomatoImageGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookIndexAdapter extends RecyclerView.Adapter<BookIndexAdapter.BaseViewHolder> {
    /**
     * Row type codes returned by getItemViewType; each code pairs one holder class in
     * onCreateViewHolder with one bind path in onBindViewHolder. Zero is not among them;
     * resolveViewType returns it for unknown styles.
     */
    private static final int VIEW_TYPE_MODEL_BANNER = 1;
    private static final int VIEW_TYPE_MODEL_FIXED = 2;
    private static final int VIEW_TYPE_MODEL_TITLE = 3;
    private static final int VIEW_TYPE_MODEL_HORIZONTAL_LIST = 4;
    private static final int VIEW_TYPE_BOOK_ITEM = 5;
    private static final int VIEW_TYPE_MODEL_GRID = 6;
    private static final int VIEW_TYPE_MODEL_PICTURE = 7;
    private static final int VIEW_TYPE_MODEL_TEXT = 8;
    /**
     * Raw modules from the last setData call; only setData reads them, and the rows themselves
     * come from items.
     */
    private List<BookIndexModel> models = null;
    /**
     * Flattened rows, one per RecyclerView position. Null until the first setData, then reused and
     * cleared on later calls, so getItemCount reports 0 before any data arrives.
     */
    private List<Item> items = null;
    /**
     * Application context taken in the constructor, so inflating, measuring and image loading do
     * not hold on to the Activity that built the adapter.
     */
    private Context context;
    private ItemListener itemListener;
    private MenuListener menuListener;
    /**
     * True while the banner indicator is visible; onPageSelected re-arms the 8-second tick only
     * when this is set, and a detach or a non-visible indicator clears it.
     */
    private boolean autoScrolling = false;
    /**
     * Optional veto checked on each rotation tick by AutoScrollTask; when null, rotation goes
     * ahead on every tick.
     */
    private AutoScrollGuard autoScrollGuard;
    /**
     * Pixel size of the menu button icons: 48dp converted once in the constructor.
     */
    private int iconSize;

    /**
     * Static, so one Handler and its queue serve every adapter instance. It is created lazily on
     * the first indicator visibility change, and removeCallbacksAndMessages(null) on it clears
     * pending ticks for all banners at once.
     */
    private static Handler autoScrollHandler;

    /**
     * Common holder base so the adapter is typed once; each subclass caches the views for one row
     * type.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class BannerHolder extends BaseViewHolder {
        public ViewPager pager;
        public CirclePageIndicator indicator;

        public BannerHolder(View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.vp_books);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    private static class HorizontalListViewHolder extends BaseViewHolder {
        public LinearLayout linearLayout;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            // The layout for this row type must inflate to a LinearLayout root, because
            // bindHorizontalList adds one child per book directly to it.
            if (!(itemView instanceof LinearLayout)) {
                throw new IllegalArgumentException("HorizontalListViewHolder only can hold LinearLayout");
            }
            linearLayout = (LinearLayout) itemView;
        }
    }

    private static class GridViewHolder extends BaseViewHolder {
        public GridLayout gridLayout;

        public GridViewHolder(View itemView) {
            super(itemView);
            // The root must be a GridLayout, because bindGrid adds the cover images directly to
            // it.
            if (!(itemView instanceof GridLayout)) {
                throw new IllegalArgumentException("GridViewHolder only can hold GridLayout");
            }
            gridLayout = (GridLayout) itemView;
        }
    }

    private static class TitleHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView moreView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.tv_more);
        }
    }

    private static class ButtonsHolder extends BaseViewHolder {
        public Button rankButton;
        public Button cateButton;
        public Button freeButton;
        public Button specialButton;

        public ButtonsHolder(View itemView) {
            super(itemView);
            rankButton = itemView.findViewById(R.id.button_rank);
            cateButton = itemView.findViewById(R.id.button_cate);
            freeButton = itemView.findViewById(R.id.button_free);
            specialButton = itemView.findViewById(R.id.button_special);
        }
    }

    private static class BookItemHolder extends BaseViewHolder {
        private final TomatoImageGroup coverGroup;
        public TextView nameView;
        public TextView finishView;
        public TextView wordCountView;
        public TextView descView;
        public TextView authorView;
        public TextView cateView;

        public BookItemHolder(View itemView) {
            super(itemView);
            coverGroup = itemView.findViewById(R.id.tomatoImageGroup);
            nameView = itemView.findViewById(R.id.txt_book_name);
            descView = itemView.findViewById(R.id.txt_desc);
            authorView = itemView.findViewById(R.id.txt_auth);
            cateView = itemView.findViewById(R.id.txt_cate);
            finishView = itemView.findViewById(R.id.txt_finish);
            wordCountView = itemView.findViewById(R.id.txt_word_count);
        }
    }

    /**
     * Self-re-posting tick that moves the banner one page forward and schedules itself again 8
     * seconds later. It holds the indicator weakly, so a pending post does not keep a detached
     * banner view alive.
     */
    class AutoScrollTask implements Runnable {
        private WeakReference<CirclePageIndicator> indicatorRef;

        public AutoScrollTask(CirclePageIndicator indicator) {
            indicatorRef = new WeakReference<>(indicator);
        }

        @Override
        public void run() {
            // When a guard is set and refuses, the task neither advances nor re-posts, which ends
            // the chain; without one the banner turns.
            if (indicatorRef == null) {
                return;
            }
            if (autoScrollGuard != null && !autoScrollGuard.isAutoScrollAllowed()) {
                return;
            }
            CirclePageIndicator indicator = indicatorRef.get();
            // The indicator has been garbage-collected; the chain ends here without re-posting.
            if (indicator == null) {
                return;
            }
            ViewPager viewPager = indicator.getViewPager();
            // Moves forward on the virtual page count; since bindBanner starts near
            // Integer.MAX_VALUE / 2, about a billion ticks remain before the end.
            indicator.setCurrentItem(viewPager.getCurrentItem() + 1);
            autoScrollHandler.postDelayed(this, 8000);
        }
    }

    /**
     * The global config is read once here, so menu names and icons reflect the config at
     * construction time; a later config update is not seen by this adapter.
     */
    public BookIndexAdapter(Context context) {
        this.context = context.getApplicationContext();
        configData = GlobalConfigManager.getInstance().getConfigData();

        iconSize = DensityUtil.dp2px(WKRApplication.getInstance(), 48f);
    }

    /**
     * Fills one book row. It returns early when the item has no book. The click reports the
     * adapter position, not BookItem.index, together with the module's tab key.
     */
    private void bindBookItem(final int position, BookItemHolder holder, final BookItem item) {
        final BookInfoBean book = item.getBook();
        if (book == null) {
            return;
        }
        holder.coverGroup.setData(book.getCover(), book.getMark());

        holder.nameView.setText(book.getName());

        String desc = book.getDescription();
        // Flattens the description by trimming and then deleting line breaks and several space
        // characters, including full-width ones, so the preview shows no blank lines or
        // indentation; a null description becomes an empty string.
        if (desc != null) {
            desc = desc.trim()
                    .replaceAll("\n", "")
                    .replaceAll("\r", "")
                    .replaceAll(" ", "")
                    .replaceAll("\u3000", "")
                    .replaceAll(" ", "")
                    .replaceAll("　", "");
        } else {
            desc = "";
        }
        holder.descView.setText(desc);

        // Both branches set visibility because holders are recycled. INVISIBLE rather than GONE
        // keeps the row's layout from shifting when the author is missing; the category view below
        // follows the same rule.
        if (TextUtils.isEmpty(book.getAuthor_name())) {
            holder.authorView.setVisibility(View.INVISIBLE);
        } else {
            holder.authorView.setText(book.getAuthor_name());
            holder.authorView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(book.getCate1_name())) {
            holder.cateView.setVisibility(View.INVISIBLE);
        } else {
            holder.cateView.setText(book.getCate1_name());
            holder.cateView.setVisibility(View.VISIBLE);
        }

        holder.finishView.setText(book.getFinish_cn());
        holder.wordCountView.setText(book.getWord_count_cn());

        // A new listener on each bind captures this bind's position and book, replacing the one
        // from the holder's previous use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onBookClick(position, book, item.tabKey);
                }
            }
        });
    }

    /**
     * Refreshes button labels and icons from config, then wires one shared listener that
     * dispatches on the clicked view's id. Slots in menuItems map by index: 0 rank, 1 category, 2
     * free, 3 special. A slot with no usable menu entry holds null, and that null is what the
     * listener passes on.
     */
    private void bindButtonsHolder(ButtonsHolder holder) {
        bindMenuButtons(holder);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setMenuListener has been called.
                if (menuListener == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.button_rank: {
                        menuListener.onRankClick(menuItems[0]);
                    }
                    break;
                    case R.id.button_cate: {
                        menuListener.onCateClick(menuItems[1]);
                    }
                    break;
                    case R.id.button_free: {
                        menuListener.onFreeClick(menuItems[2]);
                    }
                    break;
                    case R.id.button_special: {
                        menuListener.onSpecialClick(menuItems[3]);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        holder.rankButton.setOnClickListener(listener);
        holder.cateButton.setOnClickListener(listener);
        holder.freeButton.setOnClickListener(listener);
        holder.specialButton.setOnClickListener(listener);
    }

    /**
     * Rebuilds the grid's children on each bind, because a recycled GridLayout still holds the
     * previous module's images. Each image is sized so two fit across the screen with three 10dp
     * gaps: on a 1080px-wide screen where 10dp is 30px, width = (1080 - 90) / 2 = 495 and height =
     * 495 * 29 / 80 = 179, the same 29:80 shape used for the banner.
     */
    private void bindGrid(GridViewHolder holder, final ModelItem item) {
        List<BookInfoBean> books = item.getModel().getList();
        holder.gridLayout.removeAllViews();
        final int bookViewWidth = (context.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp2px(context, 10f) * 3) / 2;
        final int bookViewHeight = bookViewWidth * 29 / 80;
        final int marginPx = DensityUtil.dp2px(context, 10f);

        for (final BookInfoBean book : books) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loaded as a bitmap with every form cached on disk; FIT_XY stretches it to the fixed
            // cell size instead of cropping.
            Glide.with(context)
                    .load(book.getCover())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_topic_banner)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onGridBookClick(book, item.tabKey);
                    }
                }
            });
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = bookViewWidth;
            layoutParams.height = bookViewHeight;
            // The right and bottom margins form the gaps between cells.
            layoutParams.rightMargin = marginPx;
            layoutParams.bottomMargin = marginPx;
            imageView.setLayoutParams(layoutParams);
            holder.gridLayout.addView(imageView);
        }

    }

    /**
     * Rebuilds the strip with one inflated child per book. The width formula leaves room for four
     * children and five 10dp gaps: with a 1080px screen and 30px per 10dp, childWidth = (1080 -
     * 150) / 4 = 232, and the cover height is 232 * 100 / 68 + 24 = 341 + 24 = 365 when 8dp is
     * 24px.
     */
    private void bindHorizontalList(final int position, HorizontalListViewHolder holder, final ModelItem item) {
        List<BookInfoBean> books = item.getModel().getList();
        holder.linearLayout.removeAllViews();

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        //(屏幕宽度 - 5*间距)／4
        final int childWidth = (screenWidth - 5 * DensityUtil.dp2px(context, 10f)) / 4;
        final int marginLeft = DensityUtil.dp2px(context, 10f);
        final int marginBottom = DensityUtil.dp2px(context, 8f);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        for (int i = 0; i < books.size(); i++) {
            // Copied into a final local so each click listener reports the book's index inside
            // this module, not the adapter position.
            final int bookIndex = i;
            final BookInfoBean book = books.get(i);
            View view = layoutInflater.inflate(R.layout.item_horizontal_list_child_layout, holder.linearLayout, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onBookClick(bookIndex, book, item.tabKey);
                    }
                }
            });
            TomatoImageGroup tomatoImageGroup = view.findViewById(R.id.tomatoImageGroup);
            ViewGroup.LayoutParams layoutParams = tomatoImageGroup.getLayoutParams();
            layoutParams.width = childWidth;
            // Covers use a 68:100 width-to-height ratio, and the bottom spacing is added to the
            // group's own height.
            layoutParams.height = childWidth * 100 / 68 + marginBottom;
            tomatoImageGroup.setLayoutParams(layoutParams);
            tomatoImageGroup.setData(book.getCover(), book.getMark());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.leftMargin = marginLeft;
            view.setLayoutParams(linearLayoutParams);
            holder.linearLayout.addView(view);

            TextView bookNameView = view.findViewById(R.id.tv_book_name);
            bookNameView.setText(book.getName());

            TextView priceView = view.findViewById(R.id.tv_book_price);
            // Only a module whose tab key equals this literal shows the free label; every other
            // strip hides the price view.
            if ("xsmf_f".equals(item.getModel().getTab_key())) {
                priceView.setText(R.string.free);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The more link shows only when has_more_btn is exactly 1; INVISIBLE keeps the title row's
     * layout the same either way. Its click reports the whole module, not a tab key.
     */
    private void bindTitle(TitleHolder holder, final ModelItem item) {
        holder.titleView.setText(item.getModel().getName());
        if (item.getModel().getHas_more_btn() == 1) {
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.INVISIBLE);
        }
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMoreClick(item.getModel());
                }
            }
        });
    }

    /**
     * Sets up the banner pager and its auto-rotation for one module. The pager runs over a very
     * large virtual page count, and each virtual position maps back to a real banner by modulo
     * realCount. realCount must be above zero because the start position divides by it; setData
     * adds a banner row only when gglist is non-empty. With 4 banners the start is 1073741823 - 3
     * = 1073741820, a multiple of 4, so the first page shown is banner 0.
     */
    private void bindBanner(final BannerHolder holder, final ModelItem item) {
        final int realCount = item.getModel().getGglist().size();

        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(context, item.getModel().getGglist());
        bannerAdapter.setOnBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
            @Override
            public void onBannerClick(BannerInfoBean bannerInfo) {
                if (itemListener != null) {
                    itemListener.onBannerClick(bannerInfo, item.tabKey);
                }
            }
        });
        holder.pager.setAdapter(bannerAdapter);
        holder.indicator.setViewPager(holder.pager, realCount);
        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any non-idle state, dragging or settling, cancels the pending ticks so rotation
                // does not fight the user; onPageSelected re-arms it.
                if (autoScrollHandler == null) {
                    return;
                }
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page restarts the 8-second countdown from zero, so a manual swipe
                // gets a full interval before the next automatic turn.
                if (autoScrollHandler != null) {
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    if (autoScrolling) {
                        autoScrollHandler.postDelayed(new AutoScrollTask(holder.indicator), 8000);
                    }
                }
                // Maps the virtual page back to a real banner: with 3 banners, position 1073741825
                // gives index 2.
                int realPos = position % item.getModel().getGglist().size();
                final List<BannerInfoBean> list = item.getModel().getGglist();
                BannerInfoBean bannerInfoBean = list.get(realPos);
                if (bannerInfoBean == null) {
                    return;
                }
                if (!TextUtils.isEmpty(bannerInfoBean.getKey())) {
                }
            }
        });
        // start in the middle so the banner can be scrolled in both directions
        holder.indicator.setCurrentItem((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % realCount));
        // The dots are hidden when there is only one banner.
        holder.indicator.setVisibility(realCount > 1 ? View.VISIBLE : View.GONE);
        // On detach, the listener removes itself, stops rotation and clears the shared handler;
        // the self-removal means each registered listener runs at most once.
        holder.indicator.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                holder.indicator.removeOnAttachStateChangeListener(this);

                autoScrolling = false;
                if (autoScrollHandler != null) {
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        // Visibility drives rotation: becoming visible clears pending ticks, sets autoScrolling
        // and schedules the first tick 8 seconds out, and any other visibility stops it. The
        // shared handler is created here on first use and takes the Looper of the thread
        // delivering the callback.
        holder.indicator.setOnVisibilityChangedListener(new CirclePageIndicator.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                if (autoScrollHandler == null) {
                    autoScrollHandler = new Handler();
                }
                if (visibility == View.VISIBLE) {
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    autoScrolling = true;
                    autoScrollHandler.postDelayed(new AutoScrollTask(holder.indicator), 8000);
                } else {
                    autoScrolling = false;
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Returns null for any position outside 0 to getItemCount() - 1, which covers every position
     * before setData; callers treat null as nothing to bind.
     */
    public Item getItem(int position) {
        if (position < 0 || position > (getItemCount() - 1)) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final Item item = getItem(position);
        if (item == null) {
            return;
        }
        // Each cast depends on getItemViewType having returned this same viewType for the
        // position, so that onCreateViewHolder built the matching holder class.
        switch (item.getViewType()) {
            case VIEW_TYPE_MODEL_BANNER: {
                bindBanner((BannerHolder) holder, (ModelItem) item);
            }
            break;
            case VIEW_TYPE_MODEL_FIXED: {
                bindButtonsHolder((ButtonsHolder) holder);
            }
            break;
            case VIEW_TYPE_MODEL_TITLE: {
                bindTitle((TitleHolder) holder, (ModelItem) item);
            }
            break;
            case VIEW_TYPE_BOOK_ITEM: {
                // A book row gets its divider unless the next row starts a new section with a
                // title; the last row always keeps it. With rows [title, book, book, title], the
                // first book is tagged true and the second false.
                int itemCount = getItemCount();
                if (position < itemCount - 1) {
                    Item nextItem = getItem(position + 1);
                    if (nextItem != null && nextItem.getViewType() == VIEW_TYPE_MODEL_TITLE) {
                        holder.itemView.setTag(R.id.with_divider, false);
                    } else {
                        holder.itemView.setTag(R.id.with_divider, true);
                    }

                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
                bindBookItem(position, (BookItemHolder) holder, (BookItem) item);
            }
            break;
            case VIEW_TYPE_MODEL_HORIZONTAL_LIST: {
                bindHorizontalList(position, (HorizontalListViewHolder) holder, (ModelItem) item);
            }
            break;
            case VIEW_TYPE_MODEL_GRID: {
                bindGrid((GridViewHolder) holder, (ModelItem) item);
            }
            break;
            case VIEW_TYPE_MODEL_PICTURE: {
                // Shows the cover of the module's first list entry, center-cropped into the
                // full-width picture row.
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                ModelItem modelItem = (ModelItem) item;

                Glide.with(context)
                        .load(modelItem.getModel().getList().get(0).getCover())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .into(imageViewHolder.imageView);
            }
            break;
            case VIEW_TYPE_MODEL_TEXT: {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                ModelItem modelItem = (ModelItem) item;
                // The text row shows the intro of the module's first list entry.
                textViewHolder.textView.setText(modelItem.getModel().getList().get(0).getIntro());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Creates the row view for each type and sets its default with_divider tag, which starts true
     * only for book rows; onBindViewHolder may flip it for book rows. Any code without a case
     * throws IllegalArgumentException, and that includes the -1 from getItemViewType.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_MODEL_BANNER: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_pager_layout, parent, false);
                view.setTag(R.id.with_divider, false);
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                // The banner height is 29/80 of the screen width: a 1080px width gives 31320 / 80
                // = 391px, because integer division drops the fraction.
                int heightPixels = widthPixels * 29 / 80;
                view.setLayoutParams(new RecyclerView.LayoutParams(widthPixels, heightPixels));
                BannerHolder bannerHolder = new BannerHolder(view);
                return bannerHolder;
            }
            case VIEW_TYPE_MODEL_FIXED: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_fix_view_layout, parent, false);
                view.setTag(R.id.with_divider, false);
                ButtonsHolder buttonsHolder = new ButtonsHolder(view);
                return buttonsHolder;
            }
            case VIEW_TYPE_BOOK_ITEM: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_book_list, parent, false);
                view.setTag(R.id.with_divider, true);
                BookItemHolder bookItemHolder = new BookItemHolder(view);
                return bookItemHolder;
            }
            case VIEW_TYPE_MODEL_TITLE: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_index_layout, parent, false);
                view.setTag(R.id.with_divider, false);
                TitleHolder titleHolder = new TitleHolder(view);
                return titleHolder;
            }
            case VIEW_TYPE_MODEL_HORIZONTAL_LIST: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_layout, parent, false);
                view.setTag(R.id.with_divider, false);
                HorizontalListViewHolder horizontalListViewHolder = new HorizontalListViewHolder(view);
                return horizontalListViewHolder;
            }
            case VIEW_TYPE_MODEL_GRID: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_grid_layout, parent, false);
                view.setTag(R.id.with_divider, false);
                GridViewHolder gridViewHolder = new GridViewHolder(view);
                return gridViewHolder;
            }
            case VIEW_TYPE_MODEL_PICTURE: {
                // Picture and text rows are built in code rather than inflated, so their holders
                // can check the root view's class directly.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(R.id.with_divider, false);
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                int heightPixels = widthPixels * 29 / 80;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(widthPixels, heightPixels));
                ImageViewHolder viewHolder = new ImageViewHolder(imageView);
                return viewHolder;
            }
            case VIEW_TYPE_MODEL_TEXT: {
                TextView textView = new TextView(context);
                textView.setTag(R.id.with_divider, false);
                textView.setTextColor(context.getResources().getColor(R.color.gray));
                int px10 = DensityUtil.dp2px(context, 10f);
                textView.setPadding(px10, px10, px10, px10);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextViewHolder viewHolder = new TextViewHolder(textView);
                return viewHolder;
            }
            default:
                break;
        }
        throw new IllegalArgumentException("Not support view type " + viewType);
    }

    /**
     * Until this is set, book, banner, grid and more taps are dropped.
     */
    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Rebuilds the flat row list from scratch and refreshes the whole list. Style 100 always
     * yields one fixed-menu row, even with no books. Any other module whose list and gglist are
     * both empty is skipped. Non-banner styles add a header row first, keyed by jump_kind, and the
     * content rows after it are keyed by tab_key. For example, a banner module with two banners
     * followed by a list module with three books yields five rows: banner, title, book 0, book 1,
     * book 2. Null or empty input gives zero rows.
     */
    public void setData(List<BookIndexModel> list) {
        models = list;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (models != null && !models.isEmpty()) {
            for (BookIndexModel model : models) {
                if (model.getView_style() == 100) {
                    int viewType = resolveViewType(model, false);
                    ModelItem modelItem = new ModelItem(viewType, model.getJump_kind(), model);
                    items.add(modelItem);
                    continue;
                }
                //处理content类型模块
                if ((model.getList() == null || model.getList().size() <= 0) && (model.getGglist() == null || model.getGglist().size() <= 0)) {
                    continue;
                }
                // Styles 5 and 6 resolve to picture and text here even though isContent is false,
                // and the branches below add nothing for them, so each such module becomes exactly
                // one row keyed by jump_kind.
                if (model.getView_style() != 3) {
                    int viewType = resolveViewType(model, false);
                    ModelItem modelItem = new ModelItem(viewType, model.getJump_kind(), model);
                    items.add(modelItem);
                }

                int contentType = resolveViewType(model, true);
                // Banner modules get no title row and are added only when gglist has entries, so
                // bindBanner never sees zero banners.
                if (model.getView_style() == 3) {//banner
                    if (model.getGglist() != null && model.getGglist().size() > 0) {
                        ModelItem modelItem = new ModelItem(contentType, model.getTab_key(), model);
                        items.add(modelItem);
                    }
                } else if (model.getView_style() == 2 || model.getView_style() == 4 || model.getView_style() == 7) {//horizontal list || grid
                    ModelItem modelItem = new ModelItem(contentType, model.getTab_key(), model);
                    items.add(modelItem);
                } else if (model.getView_style() == 1) {//list
                    // One row per book; the loop index becomes BookItem.index, the book's place
                    // within its module.
                    for (int i = 0; i < model.getList().size(); i++) {
                        BookInfoBean book = model.getList().get(i);
                        BookItem bookItem = new BookItem(contentType, model.getTab_key(), book, i);
                        items.add(bookItem);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps a module's view_style to a row type. For list, strip and grid styles, the flag chooses
     * between the title header and the content row; banner, picture, text and the fixed menu map
     * to a single type either way. Unknown styles give 0.
     */
    private int resolveViewType(BookIndexModel model, boolean isContent) {
        int viewType;
        switch (model.getView_style()) {
            case 1:
                if (isContent) {
                    viewType = VIEW_TYPE_BOOK_ITEM;
                } else {
                    viewType = VIEW_TYPE_MODEL_TITLE;
                }
                break;
            case 2:
            case 7:
                if (isContent) {
                    viewType = VIEW_TYPE_MODEL_HORIZONTAL_LIST;
                } else {
                    viewType = VIEW_TYPE_MODEL_TITLE;
                }
                break;
            case 3:
                viewType = VIEW_TYPE_MODEL_BANNER;
                break;
            case 4:
                if (isContent) {
                    viewType = VIEW_TYPE_MODEL_GRID;
                } else {
                    viewType = VIEW_TYPE_MODEL_TITLE;
                }
                break;
            case 5:
                viewType = VIEW_TYPE_MODEL_PICTURE;
                break;
            case 6:
                viewType = VIEW_TYPE_MODEL_TEXT;
                break;
            case 100: //静态菜单
                viewType = VIEW_TYPE_MODEL_FIXED;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report -1.
        Item item = getItem(position);
        if (item == null) {
            return -1;
        }
        return item.getViewType();
    }

    /**
     * Callbacks for row taps; tabKey is the tapped Item's key, which content rows take from the
     * module's tab_key.
     */
    public interface ItemListener {
        void onBannerClick(BannerInfoBean bookInfo, String tabKey);

        void onBookClick(int pos, BookInfoBean bookInfo, String tabKey);

        void onMoreClick(BookIndexModel model);

        void onGridBookClick(BookInfoBean book, String tabKey);
    }

    /**
     * Queried on every rotation tick. Returning false stops the chain until a page selection or a
     * visibility change schedules a new tick.
     */
    public interface AutoScrollGuard {
        boolean isAutoScrollAllowed();
    }

    /**
     * Base row type: viewType selects the holder and the bind path, and tabKey is passed back with
     * taps. The fields are package-visible so the subclasses set them in their constructors.
     */
    public static class Item {
        String tabKey;
        int viewType;

        public int getViewType() {
            return viewType;
        }

        public String getTabKey() {
            return tabKey;
        }
    }

    /**
     * Row backed by a whole module: a header, banner, strip, grid, picture, text or fixed menu.
     */
    public static class ModelItem extends Item {
        private BookIndexModel model;

        public ModelItem(int viewType, String tabKey, BookIndexModel model) {
            this.viewType = viewType;
            this.tabKey = tabKey;
            this.model = model;
        }

        public BookIndexModel getModel() {
            return model;
        }
    }

    /**
     * Row for a single book of a list module; index is its position inside that module's list.
     */
    public static class BookItem extends Item {
        private BookInfoBean book;
        private int index;

        public BookItem(int viewType, String tabKey, BookInfoBean book, int index) {
            this.viewType = viewType;
            this.tabKey = tabKey;
            this.book = book;
            this.index = index;
        }

        public BookInfoBean getBook() {
            return book;
        }

        public int getIndex() {
            return index;
        }
    }

    private static class ImageViewHolder extends BaseViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The picture row's root must itself be the ImageView that Glide loads into.
            if (!(itemView instanceof ImageView)) {
                throw new IllegalArgumentException("ImageViewHolder only can hold ImageView");
            }
            imageView = (ImageView) itemView;
        }
    }

    private static class TextViewHolder extends BaseViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            // The text row's root must itself be the TextView that receives the intro.
            if (!(itemView instanceof TextView)) {
                throw new IllegalArgumentException("TextViewHolder only can hold TextView");
            }
            textView = (TextView) itemView;
        }
    }

    /**
     * Menu entries by slot, filled by bindMenuButtons and read by the button click handler; there
     * are four slots for the four buttons, in the order rank, category, free, special.
     */
    private ConfigRespBean.DataBean.MenuBean[] menuItems = new ConfigRespBean.DataBean.MenuBean[4];
    /**
     * Config snapshot taken in the constructor. When it is null, bindMenuButtons leaves both the
     * buttons and menuItems untouched.
     */
    private ConfigRespBean.DataBean configData;

    /**
     * Returns early, without clearing menuItems, when there is no config or no menu list.
     * Otherwise it clears all four slots, then places each menu whose index is 0 to 3 and whose
     * isUiUseful is true. A later entry with the same index overwrites the earlier one, in the
     * slot and on the button. A null holder only skips the view updates, so slots are still
     * filled.
     */
    private void bindMenuButtons(ButtonsHolder holder) {
        if (configData == null) {
            return;
        }
        List<ConfigRespBean.DataBean.MenuBean> menus = configData.getMenu_list();
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = null;
        }
        for (ConfigRespBean.DataBean.MenuBean menu : menus) {
            if (menu.getIndex() < 0 || menu.getIndex() >= menuItems.length) {
                continue;
            }
            if (!menu.isUiUseful()) {
                continue;
            }
            menuItems[menu.getIndex()] = menu;
            if (holder == null) {
                continue;
            }
            switch (menu.getIndex()) {
                case 0: {
                    holder.rankButton.setText(menu.getName());
                    // Loaded through the application instance into a target of fixed iconSize.
                    // setBounds is needed because setCompoundDrawables uses the drawable's own
                    // bounds, and start() runs animated icons.
                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    resource.setBounds(0, 0, iconSize, iconSize);
                                    holder.rankButton.setCompoundDrawables(null, resource, null, null);
                                    if (!resource.isRunning()) {
                                        resource.start();
                                    }
                                }
                            });
                }
                break;
                case 1: {
                    holder.cateButton.setText(menu.getName());
                    // Same loading steps as slot 0, applied to the category button.
                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    resource.setBounds(0, 0, iconSize, iconSize);
                                    holder.cateButton.setCompoundDrawables(null, resource, null, null);
                                    if (!resource.isRunning()) {
                                        resource.start();
                                    }
                                }
                            });
                }
                break;
                case 2: {
                    holder.freeButton.setText(menu.getName());
                    // Same loading steps as slot 0, applied to the free button.
                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    resource.setBounds(0, 0, iconSize, iconSize);
                                    holder.freeButton.setCompoundDrawables(null, resource, null, null);
                                    if (!resource.isRunning()) {
                                        resource.start();
                                    }
                                }
                            });
                }
                break;
                case 3: {
                    holder.specialButton.setText(menu.getName());
                    // Same loading steps as slot 0, applied to the special button.
                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource == null) {
                                        return;
                                    }
                                    resource.setBounds(0, 0, iconSize, iconSize);
                                    holder.specialButton.setCompoundDrawables(null, resource, null, null);
                                    if (!resource.isRunning()) {
                                        resource.start();
                                    }
                                }
                            });
                }
                break;
            }
        }
    }

    /**
     * Each method receives the config menu entry for its slot, which is null when no usable entry
     * claimed that slot.
     */
    public static interface MenuListener {
        void onRankClick(ConfigRespBean.DataBean.MenuBean menu);

        void onCateClick(ConfigRespBean.DataBean.MenuBean menu);

        void onFreeClick(ConfigRespBean.DataBean.MenuBean menu);

        void onSpecialClick(ConfigRespBean.DataBean.MenuBean menu);
    }

    /**
     * Until this is set, taps on the four menu buttons are ignored.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
