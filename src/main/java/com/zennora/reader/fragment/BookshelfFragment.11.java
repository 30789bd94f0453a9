package com.zennora.reader.fragment;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BubbleConfChangeEvent;
import com.zennora.reader.event.OpenBookEvent;
import com.zennora.reader.listener.DownloadProgressListener;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.PreloadManager;
import com.zennora.reader.mvp.report.BookshelfStatManager;
import com.zennora.reader.notify.ShelfNotifyListener;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment
        implements BookshelfAdapter.OnShelfItemClickListener,
        BookshelfAdapter.OnRecommendClickListener,
        StateView.StateListener,
        StateView.RetryListener,
        com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        ShelfNotifyListener, BookshelfAdapter.OnRecommendBookClickListener, BookshelfAdapter.OnFeedClickListener,
        DownloadProgressListener {

    private TextView titleText;
    private Toolbar toolbar;
    private BookshelfAdapter shelfAdapter;
    private TextView bottomTextView;

    private LoginCircleView loginCircleView;

    private SmartRefreshLayout refreshLayout;
    private List<BookShelfModel> shelfBooks;

    /**
     * The timestamp suffix gives each fragment instance its own tag.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private boolean editing;
    private boolean isBatchSubscribing = false;
    private boolean isEpubSubscribing = false;

    private boolean isFirstLoad = true;

    public boolean isEditing() {
        return editing;
    }

    public boolean isBusy() {
        // This also reports busy once hasLoadedData is set, not only during subscription flows.
        return isBatchSubscribing || isEpubSubscribing || hasLoadedData;
    }

    @Override
    protected String getPageName() {
        return "BookshelfFragment";
    }

    @Override
    protected String getStatPrefix() {
        return "wkr1";
    }

    @Override
    protected boolean isPageStatEnabled() {
        return true;
    }

    @Override
    public void onItemLongClick(int position, View view, BookShelfModel book) {
        // Ad entries on the shelf ignore long press and never open book management.
        if (book.getAdsBean() != null) {
            return;
        }
        openBookManage(book == null ? -1 : book.book_id, "long_press");
    }

    @Override
    public void onRecommendItemClick(ShelfNodeDataWraper shelfNodeDataWraper, BookshelfRecommendRespBean.DataBean itemData, int position, boolean isButtonClick) {
        // A null item or a rapid repeat tap is ignored, so one tap opens at most one page.
        if (itemData == null || ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Locally preloaded books always open straight into reading. Other books open for reading
        // only when the shelf recommendation read config is 1, and open the detail page otherwise.
        if (itemData.isLocalPreloadBook()) {
            // 缓存的书籍
            ActivityNavigator.openReadBookTrack(getContext(), itemData.getId(), itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
        } else {
            if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
                ActivityNavigator.openReadBookTrack(getContext(), itemData.getId(), itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
            } else {
                ActivityNavigator.openBookDetailRecord(getContext(), itemData.getId(), true, itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
            }
        }
        syncBookState(itemData.getId(), position);

        // Everything below is statistics only. Navigation and syncBookState have already run, so
        // any exception here, including a non-numeric score in Double.valueOf, silently skips the
        // rest of the reports.
        try {
            PreloadManager.getInstance().markRecommendClicked(true);
            JSONObject ext = new JSONObject();
            ext.put("shake_anim", isButtonClick ? 1 : 0);
            ext.put("position", shelfAdapter.getRealPosition(position));
            ext.put("upack", itemData.getUpack_rec_id());
            ext.put("cpack", itemData.getCpack_uni_rec_id());
            ext.put("view_type", shelfNodeDataWraper.getItemViewType());
            // True only for a non-empty score above zero: "8.5" gives true and "0" gives false.
            ext.put("is_show_book_grade", !StringUtil.isEmpty(itemData.getScore_num()) && Double.valueOf(itemData.getScore_num()) > 0);
            ext.put("book_grade", itemData.getScore_num());
            ext.put("is_show_book_tag", !StringUtil.isEmpty(itemData.getTag_text()));
            ext.put("book_tag", itemData.getTag_text());
            ext.put("is_ad_desc", itemData.is_ad_desc());
            if (itemData.hasBookTags()) {
                ext.put("book_tag_ids", itemData.getBookTagsIds());
            }
            // Preloaded books report under wkr1014/wkr101401 and all others under
            // wkr1015/wkr101501. recordPosition below uses the same split.
            if (itemData.isLocalPreloadBook()) {
                EventReporter.getInstance().reportEvent("native", getStatSourceId(), getStatPrefix(), "wkr1014", "wx_user_event", -1, query(),
                        System.currentTimeMillis(), "wkr101401", ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getStatSourceId(), getStatPrefix(), "wkr1014", "wkr101401", -1, query(),
                        System.currentTimeMillis(), itemData.getId(), ext);
            } else {
                EventReporter.getInstance().reportEvent("native", getStatSourceId(), getStatPrefix(), "wkr1015", "wx_user_event", -1, query(),
                        System.currentTimeMillis(), "wkr101501", ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getStatSourceId(), getStatPrefix(), "wkr1015", "wkr101501", -1, query(),
                        System.currentTimeMillis(), itemData.getId(), ext);
            }
            com.zennora.reader.stat.StatManager.getInstance().recordPosition(itemData.isLocalPreloadBook() ? "wkr1014" : "wkr1015");
        } catch (Exception e) {
        }
    }

    @Override
    public void onAddToShelf(int position, BookshelfRecommendRespBean.DataBean itemData) {
        // Reading opens whatever the shelf state is. The add and its toast happen only when the
        // book is not already on the shelf.
        ActivityNavigator.openReadBook(getContext(), itemData.getId());
        BookshelfStatManager.getInstance().reportAddShelfClick(getShelfStatScene(), itemData);
        if (!itemData.getHasBookShelf()) {
            BookShelfDataManager.getInstance().addToBookShelf(itemData.getId(), true, null, getStatSourceId(), getStatPrefix(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    @Override
    public void onRecommendDismiss(int position, int type, BookshelfRecommendRespBean.DataBean item, boolean isShake) {
        BookshelfStatManager.getInstance().reportRecommendDismiss(0, position, isShake ? 1 : 0, getShelfStatScene(), item.getId());
    }

    @Override
    public void onRecommendBookClick(BookshelfRecommendRespBean.DataBean dataBean, BookInfoBean recommendBook, int type, int pos) {
        // This follows the same read-config switch as onRecommendItemClick.
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.openReadBook(getContext(), recommendBook.getId());

        } else {
            ActivityNavigator.openBookDetailCloseToRead(getContext(), recommendBook.getId(), true);

        }
        PreloadManager.getInstance().markRecommendClicked(true);
        StatParams p = StatParams.create();
        p.put("shake_anim", 0);
        p.put("position", shelfAdapter.getRealPosition(pos));
        // This entry carries no recommendation pack ids, so empty strings are sent.
        p.put("upack", "");
        p.put("cpack", "");
        p.put("view_type", dataBean.getItemViewType());
        p.put("is_ad_desc", dataBean.is_ad_desc());
        // This click is reported only through StatManager, under the same wkr1015/wkr101501 codes
        // as a normal recommendation.
        com.zennora.reader.stat.StatManager.getInstance().reportClick(getStatSourceId(), getStatPrefix(), "wkr1015", "wkr101501", -1, query(),
                System.currentTimeMillis(), recommendBook.getId(), p);
        com.zennora.reader.stat.StatManager.getInstance().recordPosition("wkr1015");
    }

    @Override
    public void onFeedStyleClick(int pos, int type, BookshelfRecommendRespBean.DataBean itemData) {
        try {
            if (itemData == null || itemData.getFeed_style() == null) {
                return;
            }
            BookshelfRecommendRespBean.FeedStyleModel feedStyleModel = itemData.getFeed_style();
            // Book state is synced even when the URL is empty and nothing opens.
            syncBookState(feedStyleModel.getBook_id(), pos);
            String url = feedStyleModel.getUrl();
            // An empty URL means no navigation and no report.
            if (!TextUtils.isEmpty(url)) {
                // The ids are joined with '&', which assumes the URL already has a query part.
                // "x?a=1" becomes "x?a=1&upack_rec_id=U&cpack_uni_rec_id=C".
                url = url + "&upack_rec_id=" + itemData.getUpack_rec_id() + "&cpack_uni_rec_id=" + itemData.getCpack_uni_rec_id();
                ActivityNavigator.openUrl(getActivity(), url);
                com.zennora.reader.stat.StatManager.getInstance().recordPosition("wkr101503");
                JSONObject ext = new JSONObject();
                ext.put("title", feedStyleModel.getTitle());
                ext.put("view_type", type);
                ext.put("upack", itemData.getUpack_rec_id());
                ext.put("cpack", itemData.getCpack_uni_rec_id());
                ext.put("feedID", feedStyleModel.getId());
                EventReporter.getInstance().reportEventWithBook("native", getStatSourceId(), getStatPrefix(), "wkr1015", "wx_user_event",
                        -1, query(), System.currentTimeMillis(), "wkr101503", feedStyleModel.getBook_id(), ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getStatSourceId(), getStatPrefix(), "wkr1015", "wkr101503", -1, query(),
                        System.currentTimeMillis(), feedStyleModel.getBook_id(), ext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleConfEvent(BubbleConfChangeEvent event) {
        // Resetting this makes the next load take its first-load path again.
        isFirstLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(OpenBookEvent event) {
        // The pending target is followed only when authState is 0. Any other state leaves it
        // pending.
        if (authState == 0) {
            jumpToPendingTarget();
        }
    }

    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout layout) {
            this.layout = layout;
            // The txt_cache lookup runs once per holder instead of on every bind.
            cacheText = (TextView) layout.findViewById(R.id.txt_cache);
        }
    }

    public interface ActionCallback {
        void onPanelShown();

        void onPanelHidden();
    }

    // Runs when the ad's deep link has not opened in time: reports the failure and falls back
    class DeepLinkTimeoutTask implements Runnable {
        boolean fromDeepLink;

        public DeepLinkTimeoutTask(boolean fromDeepLink) {
            this.fromDeepLink = fromDeepLink;
        }

        @Override
        public void run() {
            // If no deep-link ad is held when the timer fires, the task does nothing.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                // This falls back to normal ad click handling before reporting the deep-link
                // result.
                handleAdClick(fromDeepLink, deepLinkAd);
                AdReportUtil.reportAdDeepLink(getAdReportPage(), deepLinkAd, deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    private boolean hasLoadedData = false;

    /**
     * 5000 ms, which is five seconds.
     */
    private static long adDisplayDuration = 5000L;

    private long feedAdRequestTime;
    private int authState;
    private boolean deepLinkPending = false;

    /**
     * The timeout task reads this field when it runs, not when it is created, so it acts on
     * whichever ad is held at that moment.
     */
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;

}
