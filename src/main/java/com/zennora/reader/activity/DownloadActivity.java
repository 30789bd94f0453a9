/*
 * Lets the user pick chapters of one book, buy the paid ones and download them, charging the
 * account first when the balance is too low. Chapter lists, charge orders, payment results,
 * purchases and per-chapter downloads all arrive as EventBus events on the main thread, and most
 * handlers first check this screen's tag, book id or current order id. Selection changes come from
 * the active adapter (ChapterListAdapter2 or VipChapterAdapter, chosen once from a setting) into
 * onSelectionChanged, which prices the selection and either enables download or opens the pay
 * panel. A download button press buys the selection through BookCachePresenter, and a successful
 * purchase starts a batch download that is counted until every enqueued chapter has replied. The
 * chapter ids downloaded or bought here are handed back to the caller in finish().
 */
package com.zennora.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.ChapterItemDecoration;
import com.zennora.reader.adapter.ChapterListAdapter2;
import com.zennora.reader.adapter.ReaderCacheManager;
import com.zennora.reader.adapter.VipChapterAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.common.ExperimentUtils;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.popup.FilterPopupWindow;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.PriceChooseView;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity implements ChapterListAdapter2.ChapterAdapterListener, StateView.StateListener {
  /**
   * Also the request tag for charge, charge-check and purchase calls; handleCharge,
   * handleChargeCheck and the BuyBookRespBean handler drop responses whose tag differs.
   */
  private static final String TAG = DownloadActivity.class.getSimpleName();
  /**
   * Book whose chapters are listed, read from the intent in initContent; any value below 1 closes
   * the screen, and chapter-list responses for other books are ignored by comparing against it.
   */
  private int bookId = 0;
  /**
   * Volumes from the last BookChapterInfoEvent, used to build volume header rows and to name the
   * sticky header while scrolling; stays null in the VIP list style.
   */
  private List<BookVolumeModel> volumeList;
  /**
   * Raw chapter list from the last BookChapterInfoEvent, without header rows; refreshCouponTip
   * counts the unbought VIP chapters of the selection from it.
   */
  private List<BookChapterModel> chapterList;
  /**
   * Price of the current selection after any VIP discount, as set by onSelectionChanged; sent as
   * the amount in click and purchase stats.
   */
  private int totalPrice = 0;
  /**
   * Points still missing when the selection costs more than the balance, for example price 150
   * with balance 100 gives 50, which is handed to the price panel.
   */
  private int shortfall = 0;
  /**
   * Batch counters: downloadTotal is the number of chapters enqueued by startDownload,
   * finishedCount counts every reply whether it succeeded or failed, and successCount counts only
   * successes. The batch ends when finishedCount equals downloadTotal, after which the first two
   * go back to 0.
   */
  private int downloadTotal = 0;
  private int finishedCount = 0;
  private int successCount = 0;
  private LoadingDialog loadingDialog = null;
  private PayCheckDialog confirmDialog = null;
  private ChapterListAdapter2 chapterAdapter = null;
  private VipChapterAdapter vipChapterAdapter = null;
  /**
   * Chapters downloaded and bought during this visit; finish() returns them as the ids and buy_ids
   * extras, and the sets keep an id only once if it is reported twice.
   */
  private Set<Integer> downloadedIds = new HashSet<>();
  private Set<Integer> purchasedIds = new HashSet<>();
  /**
   * Built on the first rotateArrow call for the view passed then, and reused by every later call.
   */
  private ObjectAnimator arrowAnimator = null;
  /**
   * Shared filter popup, created by FilterClickListener on first use and dismissed in onDestroy;
   * package-private so the filter listeners can reach it.
   */
  FilterPopupWindow popupWindow;

  private LinearLayout payWayLayout;
  private TextView payWayNameText;
  private ImageView payIcon;
  private TextView originPriceText;
  private TextView totalPayText;
  private PriceChooseView priceChooseView;
  private RecyclerView recyclerView;
  private RecyclerViewFastScrollBar fastScrollBar;
  private StateView stateView;
  private Toolbar toolbar;
  private Button downloadButton;
  private TextView totalChaptersText;
  private TextView countMoneyText;

  private TextView listHeader;
  private int headerOffset;
  private TextView couponText;
  private LinearLayout bottomLayout;

  /**
   * Set once a non-empty chapter list has been bound and shown; FilterClickListener opens the
   * filter popup only after this.
   */
  boolean chaptersReady = false;

  private List<PayWaysBean> payWays;//支付方式列表
  private boolean priceExpanded = false;//用于判断价格view显示/隐藏
  boolean priceAnimating = false;//价格动画中标志位
  private boolean waitingH5Return = false;//等待H5支付返回标志位
  /**
   * Order of the charge in progress, set by handleCharge and copied to the application-wide
   * sessionStartTime; pay-result events are handled only while the two match, and 0 means no
   * order.
   */
  private long orderId;
  /**
   * Code of the chosen pay way, or empty when none is available; sent with every charge and
   * charge-check request.
   */
  private String payWayCode = "";
  /**
   * fast_pay from the last charge response; 1 skips the external payment step and checks the
   * charge at once. Cleared to 0 before each purchase.
   */
  private int fastPay;
  /**
   * Amount passed to the last startPay, reported as amount in pay stats.
   */
  private double chargeAmount = 0;
  /**
   * Coupon tiers from the intent, reduced by filterCouponOptions to strictly rising coupon
   * amounts; refreshCouponTip walks them in list order.
   */
  private List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> subscribeOptions;
  /**
   * Tag of the running batch; startDownload replaces it with a timestamped value, so replies
   * belonging to an earlier batch no longer match in handleChapterDownload.
   */
  private String downloadTag = "DownloadActivity_row";
  /**
   * True while a batch runs; blocks a second startDownload and a second purchase from the download
   * button.
   */
  private boolean downloading = false;
  /**
   * True from the download button press until a purchase fails or the batch ends; onBackPressed
   * does nothing while it is set.
   */
  private boolean buying = false;

  private boolean statReported = false;//页面曝光上报标志位
  /**
   * Makes the pay-panel exposure stat in expandPriceView fire only once per screen.
   */
  private boolean payStatReported = false;
  /**
   * Lets the plain list scroll to the requested chapter only on its first non-empty bind, not on
   * later refreshes.
   */
  private boolean firstScrollPending = true;
  /**
   * initialChapterId comes from the intent; initialChapterIndex is its position in the list
   * actually shown (header rows included for the plain list), or -1 when it is not found.
   */
  private int initialChapterId = 0, initialChapterIndex = -1;
  /**
   * Loaded from ChapterDao the first time a VIP discount is evaluated and reused after that;
   * in_app equal to 3 turns the discount display off.
   */
  private BookDetailModel bookDetail;
  /**
   * Read when the activity is constructed and again in startPay; reported as charge_get_double in
   * pay stats.
   */
  private int chargeGetDouble = UserUtils.getUser().charge_get_double;
  /**
   * Set in initContent from the download list style setting, where 1 selects VipChapterAdapter;
   * every selection, count and pricing helper branches on it.
   */
  private boolean useVipList = false;
  /**
   * Created once in initContent and registered with ActivityCallbackHelper there; onDestroy
   * unregisters it.
   */
  private ActivityCallbackHelper.ActivityCallback backHomeCallback = null;

  /**
   * Linear search of volumeList by id that skips null entries; returns null for a null or empty
   * list or when no volume matches.
   */
  private BookVolumeModel findVolumeById(int id) {
    if (volumeList != null && !volumeList.isEmpty()) {
      for (BookVolumeModel volume : volumeList) {
        if (volume != null && volume.id == id) {
          return volume;
        }
      }
    }
    return null;
  }

  /**
   * Counts a failed chapter reply toward the batch. Only the last reply ends the batch, restores
   * the button, clears the ChargePresenter callback and refreshes the coupon tip; unlike
   * onChapterDownloaded it updates neither progress text nor successCount.
   */
  private void onBatchDownloadDone() {
    finishedCount++;
    if (downloadTotal == finishedCount) {
      downloading = false;
      ToastUtil.showToast(getApplicationContext(), String.format("成功下载%d章", downloadTotal - getDownloadableCount()));
      downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_red);
      downloadButton.setText("下载");
      // The button is re-enabled only while chapters are still selected, so an empty selection
      // cannot start another purchase.
      List<Integer> selected = getSelectedIds();
      if (selected != null && selected.size() > 0) {
        downloadButton.setEnabled(true);
      } else {
        downloadButton.setEnabled(false);
      }
      finishedCount = 0;
      downloadTotal = 0;
      ChargePresenter.getInstance().setCallback(null);
      refreshCouponTip();
      // Clearing buying lets onBackPressed leave the screen again.
      buying = false;
    }
  }

  /**
   * Handles one successful chapter reply: records the id for the finish() result, advances both
   * counters and the bottom texts, then either ends the batch or shows progress.
   */
  private void onChapterDownloaded(BookReadModel model) {
    if (model == null) {
      return;
    }
    Integer id = model.getChapter_id();
    downloadedIds.add(id);

    int chapterPrice = getChapterPrice(id, 1);
    finishedCount++;
    successCount++;
    int downloadable = getDownloadableCount();
    // A count below zero is shown as 0.
    totalChaptersText.setText((downloadable > 0 ? downloadable : 0) + " 章");
    totalPayText.setText(chapterPrice + " 点");
    // Whichever reply is last, this success or an earlier failure counted in onBatchDownloadDone,
    // the batch ends when the counts meet.
    if (downloadTotal == finishedCount) {
      downloading = false;
      ToastUtil.showToast(getApplicationContext(), String.format("成功下载%d章", successCount));
      downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_red);
      downloadButton.setText("下载");
      List<Integer> selected = getSelectedIds();
      if (selected != null && selected.size() > 0) {
        downloadButton.setEnabled(true);
      } else {
        downloadButton.setEnabled(false);
      }
      finishedCount = 0;
      downloadTotal = 0;
      buying = false;
      refreshCouponTip();
    } else if (downloadTotal != 0) {
      int percent = finishedCount * 100 / downloadTotal;
      downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress), percent));
    }
  }

  /**
   * Handles a chapter-list response for this book that is not tagged as an increment. Success
   * reloads the local list quietly; failure shows the network tip for code -3 or a retry tip
   * otherwise, and puts the state view into retry mode so onRetry can request again.
   */
  private void handleChapterListResult(ChapterListDownloadRespBean bookChangeRespBean) {
    ChapterListDownloadRespBean.DataBean dataBean = bookChangeRespBean.getData();
    if (dataBean != null && dataBean.getBookId() == bookId) {
      if (bookChangeRespBean.getCode() == 0) {
        requestChapterList(false);
      } else {
        if (bookChangeRespBean.getCode() == -3) {
          ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else {
          ToastUtil.showToast(WKRApplication.getInstance(), R.string.load_failed_retry);
        }
        stateView.showRetry();
      }
    }
  }

  /**
   * Increment responses reload only on success for this book; failures are ignored and the current
   * list stays on screen.
   */
  private void handleIncrementChapterList(ChapterListDownloadRespBean response) {
    ChapterListDownloadRespBean.DataBean dataBean = response.getData();
    if (dataBean != null && dataBean.getBookId() == bookId && response.getCode() == 0) {
      requestChapterList(false);
    }
  }

  /**
   * Picks the default pay way from the configured list through PayWayUtils and shows its name and
   * icon. A null list becomes an empty one before the lookup; with no pay way the code is emptied
   * and the icon is set to a plain colour.
   */
  private void refreshPayWay() {
    payWays = ReaderSettings.getInstance().getChargeValueType().getPayWays();
    if (payWays == null) {
      payWays = new ArrayList<>();
    }
    PayWaysBean lastScuessPayWay = PayWayUtils.getDefaultPayWay(this, payWays);
    if (lastScuessPayWay == null) {
      payWayNameText.setText("暂无支付方式");
      payWayCode = "";
      payIcon.setImageResource(R.color.white_main);
    } else {
      payWayCode = lastScuessPayWay.getCode();
      String name = lastScuessPayWay.getName();
      payWayNameText.setText(name);

      String icon = lastScuessPayWay.getIcon();
      // A web URL icon is loaded with Glide, falling back to the app logo on error; otherwise two
      // keyword values map to bundled logos and any other value gets the app logo.
      if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
        Glide.with(WKRApplication.getInstance())
            .load(icon)
            .asBitmap()
            .error(R.drawable.wk_logo)
            .into(payIcon);
      } else {
        if ("alipay".equals(icon)) {
          payIcon.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(icon)) {
          payIcon.setImageResource(R.drawable.wx_logo);
        } else {
          payIcon.setImageResource(R.drawable.wk_logo);
        }
      }
    }
  }

  /**
   * Sets up the list: layout manager, the adapter for the chosen style, item decoration, scroll
   * listener and fast scroll bar. The adapter is attached later by showChapterList once data
   * arrives; headerOffset (30dp) is how near a volume row may come before it pushes the sticky
   * header up.
   */
  private void initRecycler() {
    headerOffset = DensityUtil.dp2px(this, 30f);
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    if (useVipList) {
      if (vipChapterAdapter == null) {
        vipChapterAdapter = new VipChapterAdapter();
      }
      vipChapterAdapter.setClickListener(this);
    } else {
      chapterAdapter = new ChapterListAdapter2(this);
      chapterAdapter.setClickListener(this);
    }
    recyclerView.addItemDecoration(new ChapterItemDecoration(this));
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Fading only applies while the bar is shown, which showChapterList decides from the item
        // count.
        if (fastScrollBar.getVisibility() != View.VISIBLE) {
          return;
        }
        // State 0 is RecyclerView's idle state: the bar fades out over 200ms; on drag or fling it
        // fades back in only if it is fully hidden.
        if (newState == 0) {
          ObjectAnimator animator = ObjectAnimator.ofFloat(fastScrollBar, View.ALPHA, fastScrollBar.getAlpha(), 0);
          animator.setDuration(200);
          animator.start();
        } else if (fastScrollBar.getAlpha() <= 0) {
          ObjectAnimator animator = ObjectAnimator.ofFloat(fastScrollBar, View.ALPHA, fastScrollBar.getAlpha(), 1);
          animator.setDuration(200);
          animator.start();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        // -1 means no item is visible, as with an empty list.
        if (first == -1) {
          return;
        }
        fastScrollBar.setPosition(first);
        // The VIP list has no volume rows, so the sticky header logic below only serves the plain
        // list.
        if (useVipList) {
          return;
        }
        if (chapterAdapter == null) {
          return;
        }
        View view = manager.findViewByPosition(first);
        if (view == null) {
          return;
        }
        Object tag = view.getTag(R.id.data_position);
        // Prefers the data position stored on the row view under R.id.data_position and falls back
        // to the adapter position when no tag is set.
        int position = tag != null ? Integer.parseInt(tag.toString()) : first;
        BookChapterModel bookChapterModel = chapterAdapter.getItem(position);
        // The top row is itself a volume row, so the header shows its name fully in place.
        if (bookChapterModel != null && bookChapterModel.type == 1) {
          listHeader.setVisibility(View.VISIBLE);
          listHeader.setText(bookChapterModel.name);
          listHeader.setTranslationY(0);
          return;
        }

        // When the next row is a volume row the header is pushed up as it approaches. With
        // headerOffset 90px, a next row at top 60px gives translation 60 - 90 = -30px while the
        // current volume's name stays; at top 0 or above the header switches to the next volume.
        BookChapterModel nextModel = chapterAdapter.getItem(position + 1);
        if (nextModel != null && nextModel.type == 1) {
          View nextView = manager.findViewByPosition(first + 1);
          if (nextView.getTop() <= 0) {
            listHeader.setText(nextModel.name);
            listHeader.setTranslationY(0);
          } else if (nextView.getTop() < headerOffset) {
            BookVolumeModel volumeModel = findVolumeById(bookChapterModel.volume_id);
            if (volumeModel != null) {
              listHeader.setText(volumeModel.name);
            } else {
              listHeader.setText("");
            }
            listHeader.setTranslationY(nextView.getTop() - headerOffset);
          } else {
            listHeader.setTranslationY(0);
          }
        }
      }
    });
    fastScrollBar.setOnlyShow(true);
    fastScrollBar.setRecyclerView(recyclerView);
  }

  /**
   * Asks ChapterDataManager for the list; EventTags.DOWNLOAD_ACTIVITY is the tag
   * handleLocalChapterList accepts, and the last argument is the tag handleChapterListDownload
   * uses to route increment responses. needUI is passed through unchanged.
   */
  private void requestChapterList(boolean needUI) {
    ChapterDataManager.getInstance().loadChapterList(false,
        needUI, bookId, EventTags.DOWNLOAD_ACTIVITY, "chapter_list_increment_download");
  }

  private int getBalance() {
    return User.get().getBalance();
  }

  /**
   * Shows the balance with its number in red; the span ends two characters before the end to leave
   * the space and unit plain, so balance 120 gives a 5-character text with characters 0..3
   * coloured. Skipped once the activity is finishing.
   */
  private void refreshBalance() {
    if (this.isFinishing()) {
      return;
    }
    String balanceText = getBalance() + " 点";
    SpannableString spannableString = new SpannableString(balanceText);
    int color = getResources().getColor(R.color.red_main);
    spannableString.setSpan(new ForegroundColorSpan(color), 0, balanceText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    countMoneyText.setText(spannableString);
  }

  /**
   * Walks the tiers in order and removes each one whose coupon is not positive or not larger than
   * the last kept tier's, so the kept tiers rise strictly. Coupon amounts 5, 0, 10, 8, 20 keep 5,
   * 10 and 20.
   */
  private void filterCouponOptions() {
    if (subscribeOptions != null && !subscribeOptions.isEmpty()) {
      int currentCoupon = 0;
      Iterator<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> iterator = subscribeOptions.iterator();
      while (iterator.hasNext()) {
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = iterator.next();
        if (option.getCoupon_amount() <= 0 || option.getCoupon_amount() <= currentCoupon) {
          iterator.remove();
        } else {
          currentCoupon = option.getCoupon_amount();
        }
      }
    }
  }

  /**
   * Package-private for FilterChoiceListener; selectAll, selectPurchased, selectFree and
   * clearFilter each delegate to the adapter of the active list style and do nothing before it
   * exists.
   */
  final void selectAll() {
    if (useVipList) {
      if (vipChapterAdapter != null) {
        vipChapterAdapter.selectAllChapters();
      }
      return;
    }
    if (chapterAdapter != null) {
      chapterAdapter.selectAllChapters();
    }
  }

  final void selectPurchased() {
    if (useVipList) {
      if (vipChapterAdapter != null) {
        vipChapterAdapter.selectAllPurchasable();
      }
      return;
    }
    if (chapterAdapter != null) {
      chapterAdapter.selectAllPurchasable();
    }
  }

  final void selectFree() {
    if (useVipList) {
      if (vipChapterAdapter != null) {
        vipChapterAdapter.selectAllFree();
      }
      return;
    }
    if (chapterAdapter != null) {
      chapterAdapter.selectAllFree();
    }
  }
  /**
   * Builds the tip under the totals: the tier already reached, how many more unbought VIP chapters
   * reach the next tier and the extra coupon it brings, plus the VIP discount note. It is hidden
   * when there are no tiers, no tip format, no chapters, no selection or no unbought VIP chapter
   * in the selection.
   */
  private void refreshCouponTip() {
    String tip = getString(R.string.dynamic_batch_tip);
    if (subscribeOptions == null || subscribeOptions.isEmpty() || TextUtils.isEmpty(tip) || chapterList == null || chapterList.isEmpty()) {
      setCouponTipVisible(View.GONE);
      return;
    }
    List<Integer> selected = getSelectedIds();
    if (selected.size() <= 0) {
      setCouponTipVisible(View.GONE);
      return;
    }
    // Only selected chapters with vip above 0 and buy of 0 or less count toward the tiers.
    int vipCount = 0;
    for (BookChapterModel chapter : chapterList) {
      if (chapter == null || !selected.contains(chapter.id) || chapter.vip <= 0 || chapter.buy > 0) {
        continue;
      }
      vipCount = vipCount + 1;
    }
    if (vipCount <= 0) {
      setCouponTipVisible(View.GONE);
      return;
    }

    // current ends as the last tier whose chapter_count is reached and next as the first one not
    // reached. With tiers (10 chapters, 5), (30, 15), (50, 30) and 12 VIP chapters selected,
    // current is the first and next the second, so the tip asks for 30 - 12 = 18 more chapters for
    // 15 - 5 = 10 more.
    ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean current = null, next = null;
    for (ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean bean : subscribeOptions) {
      if (vipCount < bean.getChapter_count() && next == null) {
        next = bean;
        continue;
      }
      if (vipCount >= bean.getChapter_count()) {
        current = bean;
      }
    }
    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (current != null && !TextUtils.isEmpty(current.getCoupon_amount_title())) {
      builder.append("当前获 ");
      int start = builder.length();
      builder.append(current.getCoupon_amount_title());
      int color = getResources().getColor(R.color.red_main);
      builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (next != null) {
      if (builder.length() > 0) {
        builder.append("，");
      }
      // The next tier's gain is shown relative to the current tier, or in full when no tier is
      // reached yet.
      int coupon = (current != null)
          ? next.getCoupon_amount() - current.getCoupon_amount() :
          next.getCoupon_amount();
      String content = String.format(tip, String.valueOf(next.getChapter_count() - vipCount), String.valueOf(coupon));
      builder.append(content);
    }
    // buildVipDiscountTip may first append a separator to builder itself, so the separator appears
    // only when earlier text exists.
    builder.append(buildVipDiscountTip(builder));
    if (builder.length() <= 0) {
      setCouponTipVisible(View.GONE);
    } else {
      couponText.setText(builder);
      setCouponTipVisible(View.VISIBLE);
    }
  }

  /**
   * Changes the bottom bar height by 24dp only when visibility actually changes, so repeated calls
   * neither grow nor shrink it; 24dp is the gap between the 84dp and 60dp base heights the price
   * panel animations use.
   */
  private void setCouponTipVisible(int visibility) {
    if (couponText.getVisibility() != visibility) {
      couponText.setVisibility(visibility);
      ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
      if (visibility == View.GONE) {
        params.height = params.height - DensityUtil.dp2px(getApplicationContext(), 24f);
      } else {
        params.height = params.height + DensityUtil.dp2px(getApplicationContext(), 24f);
      }
      bottomLayout.setLayoutParams(params);
    }
  }

  /**
   * Binds rows to the adapter of the chosen style, posted through downloadButton to run later on
   * the UI thread. A non-empty bind marks chaptersReady, hides the state view and reports page
   * exposure once; an empty adapter shows the no-data state. A null or empty list returns before
   * anything is posted.
   */
  private void showChapterList(final List<BookChapterModel> chapters) {
    if (chapters == null || chapters.isEmpty()){
      return;
    }
    downloadButton.post(new Runnable() {
      @Override
      public void run() {
        if (useVipList) {
          if (vipChapterAdapter == null) {
            vipChapterAdapter = new VipChapterAdapter();
          }
          // The VIP adapter hands out its RecyclerView adapter through getAdapter(), which is set
          // again on every bind.
          recyclerView.setAdapter(vipChapterAdapter.getAdapter());

          vipChapterAdapter.setData(chapters);
          vipChapterAdapter.refresh();
          if (vipChapterAdapter == null || vipChapterAdapter.getData() == null || vipChapterAdapter.getData().isEmpty()) {
            stateView.showNoData();
            return;
          }
          // Selects the requested chapter and scrolls to the row above it, leaving it one row
          // below the top.
          if (initialChapterIndex >= 0) {
            vipChapterAdapter.selectChapter(initialChapterIndex);
            int pos = vipChapterAdapter.findPosition(initialChapterIndex);
            recyclerView.getLayoutManager().scrollToPosition(pos - 1);
          }
          chaptersReady = true;
          stateView.hide();
          if (!statReported) {
            statReported = true;
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, null);
          }
        } else {
          if (chapterAdapter == null) {
            chapterAdapter = new ChapterListAdapter2(DownloadActivity.this);
          }
          // Set only when it differs, so refreshes reuse the attached adapter.
          if (recyclerView.getAdapter() != chapterAdapter) {
            recyclerView.setAdapter(chapterAdapter);
          }
          chapterAdapter.setData(chapters);
          LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
          // The fast scroll bar shows only when there are more items than the currently visible
          // span.
          if (chapterAdapter.getItemCount() > manager.findLastVisibleItemPosition() - manager.findFirstVisibleItemPosition()) {
            fastScrollBar.setVisibility(View.VISIBLE);
          } else {
            fastScrollBar.setVisibility(View.GONE);
          }
          // Deferred with post so the count check and first scroll run on a later pass after
          // setData.
          recyclerView.post(new Runnable() {
            @Override
            public void run() {
              if (chapterAdapter.getItemCount() > 0) {
                if (firstScrollPending) {
                  // Index 0 is already at the top, so only later rows scroll, placed 26dp below
                  // the top edge.
                  if (initialChapterIndex > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(initialChapterIndex, DensityUtil.dp2px(context, 26f));
                  }
                  firstScrollPending = false;
                }
                chaptersReady = true;
                stateView.hide();
                if (!statReported) {
                  statReported = true;
                  StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, null);
                }
              } else {
                stateView.showNoData();
              }
            }
          });
        }
      }
    });
  }

  /**
   * Creates the confirmation dialog on first use; confirming shows loading and re-runs the charge
   * check for the current order, whose result goes to handleChargeCheck. Cancel does nothing.
   */
  private void showConfirmDialog() {
    if (confirmDialog == null) {
      confirmDialog = new PayCheckDialog(this);
      confirmDialog.setListener(new PayCheckDialog.PayCheckListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
          showLoading("", 0);
          ChargePresenter.getInstance().checkCharge(payWayCode, orderId, 0, TAG);
        }
      });
    }
    confirmDialog.show();
  }

  /**
   * One LoadingDialog is created on first use and reused; an empty message uses the dialog's
   * default text.
   */
  private void showLoading(String message, long autoHideTime) {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    if (TextUtils.isEmpty(message)) {
      loadingDialog.showLoading();
    } else {
      loadingDialog.showLoading(message);
    }
  }

  /**
   * Turns the filter arrow to -180 degrees over 300ms, or plays that back when reverse is true.
   * The animator is bound to the first view passed and reused for all later calls.
   */
  final void rotateArrow(ImageView view, boolean reverse) {
    if (arrowAnimator == null) {
      arrowAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0, -180);
      arrowAnimator.setDuration(300);
    }
    if (reverse) {
      arrowAnimator.reverse();
    } else {
      arrowAnimator.start();
    }
  }

  private void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  final void clearFilter() {
    if (useVipList) {
      if (vipChapterAdapter != null) {
        vipChapterAdapter.clearFilter();
      }
      return;
    }
    if (chapterAdapter != null) {
      chapterAdapter.clearFilter();
    }
  }

  /**
   * Looks up every view field; must run after setContentView and before any method that touches
   * these fields.
   */
  private void initView() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    stateView = (StateView) findViewById(R.id.stateView);
    originPriceText = (TextView) findViewById(R.id.origin_pay);
    priceChooseView = (PriceChooseView) findViewById(R.id.price_view);
    payWayLayout = (LinearLayout) findViewById(R.id.choose_pay_layout);
    payWayNameText = (TextView) findViewById(R.id.choose_pay_name);
    payIcon = (ImageView) findViewById(R.id.choose_pay_icon);

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    fastScrollBar = (RecyclerViewFastScrollBar) findViewById(R.id.fastScrollBar);
    listHeader = (TextView) findViewById(R.id.tv_list_header);
    downloadButton = (Button) findViewById(R.id.download_button);
    totalPayText = (TextView) findViewById(R.id.total_pay);
    totalChaptersText = (TextView) findViewById(R.id.total_chapters);
    countMoneyText = (TextView) findViewById(R.id.count_money);
    bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    couponText = (TextView) findViewById(R.id.tv_coupon);
  }

  /**
   * Starts a charge of the given amount with the chosen voucher through PriceChooseView; the
   * created order comes back as a ChargeRespBean to handleCharge. With network checking in mode 0
   * and no connection it only toasts and records a failed charge stat with order -1. The book is
   * also added to the shelf and the amount kept for pay stats.
   */
  private void startPay(double useBalance, int suitVoucherId) {
    if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
      ToastUtil.showToast(WKRApplication.getInstance(), "加载失败，请检查网络后重试");
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701016", bookId, null,
          System.currentTimeMillis(), buildChargeStat(-1, "-3"));
      return;
    }
    showLoading("", 0l);
    // Re-read so pay stats carry the user's value at the time of this charge.
    chargeGetDouble = UserUtils.getUser().charge_get_double;
    priceChooseView.pay(payWayCode, useBalance, suitVoucherId, 3, TAG, 5);
    BookShelfDataManager.getInstance().addToShelf(bookId, true, null, getExtSourceId(), getPageCode(), false);
    chargeAmount = useBalance;
  }

  /**
   * Charge stat without a message.
   */
  private JSONObject buildChargeStat(long orderId, String status) {
    return buildPayStat(orderId, status, null);
  }

  /**
   * Builds the JSON payload for pay stats from the current fields; a failing put is printed and
   * the object is returned with the keys added so far. message is added only when non-empty.
   */
  private JSONObject buildPayStat(long orderId, String status, String message) {
    JSONObject data = new JSONObject();
    try {
      data.put("orderid", orderId);
      data.put("amount", "" + chargeAmount);
      data.put("status", status);
      data.put("charge_get_double", chargeGetDouble);
      if (!TextUtils.isEmpty(message)) {
        data.put("message", message);
      }
      data.put("payway", payWayCode);
      data.put("chaptercount", getChapterCount());
      data.put("sourceid", 3);
      data.put("charge_source_id", 5);
      data.put("is_quickpay", fastPay);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Purchase stat payload; the amount arrives already as text from the caller.
   */
  private JSONObject buildBuyStat(long orderId, String status, String totalPrice) {
    JSONObject data = new JSONObject();
    try {
      data.put("orderid", orderId);
      data.put("amount", totalPrice);
      data.put("status", status);
      data.put("chaptercount", getChapterCount());
      data.put("sourceid", 3);
      data.put("charge_source_id", 5);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Click stat payload; payamount is left out when empty or the literal text null, paychannel when
   * empty, and privacy_check is 1 when the panel has no privacy box.
   */
  private JSONObject buildPayClickStat(String payways, String payAmount) {
    JSONObject data = new JSONObject();
    try {
      data.put("chaptercount", getChapterCount());
      if (!TextUtils.isEmpty(payAmount) && !"null".equals(payAmount)){
        data.put("payamount",payAmount);
      }
      if(!TextUtils.isEmpty(payways)){
        data.put("paychannel",payways);
      }
      data.put("charge_get_double", chargeGetDouble);
      data.put("privacy_check", priceChooseView.hasPrivacyCheck() ? priceChooseView.isPrivacyChecked() ? 1 : 0 : 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Same value as getDownloadableCount; sent as chaptercount in every stat payload.
   */
  private int getChapterCount() {
    return getDownloadableCount();
  }

  /**
   * Returns an empty list rather than null when the active adapter does not exist yet.
   */
  private List<Integer> getSelectedIds() {
    if (useVipList) {
      return vipChapterAdapter != null ? vipChapterAdapter.getSelectedIds() : new ArrayList<Integer>();
    }
    return chapterAdapter != null ? chapterAdapter.getSelectedIds() : new ArrayList<Integer>();
  }

  private int getSelectedCount() {
    if (useVipList) {
      return vipChapterAdapter != null ? vipChapterAdapter.getSelectedCount() : 0;
    }
    return chapterAdapter != null ? chapterAdapter.getSelectedCount() : 0;
  }

  /**
   * Returns the VIP discount text, or empty when the user is not VIP, the book detail is missing
   * or has in_app 3, or the discount rate is not usable. Before returning text it appends a
   * separator to a non-empty headTip. The rate is shown in tenths: 80 gives 8 and 85 gives 8.5.
   */
  private String buildVipDiscountTip(SpannableStringBuilder headTip) {
    if (!UserUtils.getUser().isVip()) {
      return "";
    }
    if (bookDetail == null) {
      bookDetail = ChapterDao.getInstance(bookId).queryBookDetail(bookId);
    }
    if (bookDetail == null || bookDetail.in_app == 3) {
      return "";
    }
    if (!UserUtils.getUser().isVipDisCountRateAble()) {
      return "";
    }
    if (!TextUtils.isEmpty(headTip)) {
      headTip.append(" · ");
    }
    int rate = UserUtils.getUser().getVipDiscountRate();
    String sRate = rate % 10 == 0 ? String.valueOf(rate / 10) : String.valueOf(rate / 10f);
    return String.format(getString(R.string.vip_discount_tip), sRate);
  }

  /**
   * Shrinks the bottom bar from the base height plus the pay panel height to the base height: 84dp with the coupon tip,
   * 60dp without. Example: 400px down to 180px is at 290px halfway. The pay-way row fades out and
   * the download button fades in.
   */
  public void collapsePriceView(boolean animate) {
    // Repeated calls while collapsed do nothing, so onSelectionChanged can call this on every
    // change.
    if (!priceExpanded) {
      return;
    }

    priceExpanded = false;
    final float heightSub = priceChooseView.getViewNeedHeight();
    // Base height is 60dp, plus 24dp while the coupon tip is shown.
    final float heightBaseSub = DensityUtil.dp2px(WKRApplication.getInstance(), couponText.getVisibility() == View.VISIBLE ? 84f : 60f);

    // Clickability swaps before the animation starts, so the fading pay row takes no taps.
    downloadButton.setClickable(true);
    payWayLayout.setClickable(false);

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        priceAnimating = false;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        priceChooseView.onCollapsed();
        priceAnimating = false;
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        priceAnimating = true;
      }
    });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.height = (int) (heightBaseSub + heightSub * (1 - progress));
        bottomLayout.setLayoutParams(params);
        downloadButton.setAlpha(progress);
        payWayLayout.setAlpha(1 - progress);
      }
    });
    animator.setInterpolator(new DecelerateInterpolator());
    animator.setDuration(300);
    animator.start();
    // Collapsing also reports the page exposure, once per screen, shared with showChapterList
    // through statReported.
    if (!statReported) {
      statReported = true;
      StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, null);
    }
  }

  /**
   * Grows the bottom bar from its base height to base plus the pay panel height over 300ms, fading
   * the download button out and the pay row in. Does nothing when already expanded. The pay panel
   * exposure is reported once per screen, and the privacy box exposure on each expansion when the
   * panel has one.
   */
  public void expandPriceView() {
    if (priceExpanded) {
      return;
    }
    // The download button takes no clicks while the pay panel is open.
    downloadButton.setClickable(false);
    payWayLayout.setClickable(true);
    payWayLayout.setVisibility(View.VISIBLE);

    priceExpanded = true;
    final float heightSub = priceChooseView.getViewNeedHeight();
    final float heightBaseSub = DensityUtil.dp2px(WKRApplication.getInstance(), couponText.getVisibility() == View.VISIBLE ? 84f : 60f);

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        priceAnimating = false;

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        priceAnimating = false;
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        priceAnimating = true;
      }
    });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.height = (int) (heightBaseSub + heightSub * progress);
        bottomLayout.setLayoutParams(params);
        downloadButton.setAlpha(1 - progress);
        payWayLayout.setAlpha(progress);
      }
    });
    animator.setInterpolator(new DecelerateInterpolator());
    animator.setDuration(300);
    animator.start();
    if (!payStatReported) {
      payStatReported = true;
      StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr3501", "wkr350102", getBookId(), null, System.currentTimeMillis(), -1, buildPayClickStat(null, null));
    }
    if (priceChooseView.hasPrivacyCheck()) {
      try {
        JSONObject data = new JSONObject();
        data.put("fromitemcode", "wkr350102");
        data.put("type", 1);
        data.put("privacy_check", priceChooseView.isPrivacyChecked() ? 1 : 0);
        StatManager.getInstance().reportExposure(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, data);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sums prices of the given ids through the active adapter; 0 before it exists.
   */
  public int getPriceOfSelected(List<Integer> selectedIds) {
    if (useVipList) {
      return vipChapterAdapter != null ? vipChapterAdapter.getSelectedPrice(selectedIds) : 0;
    }
    return chapterAdapter != null ? chapterAdapter.getSelectedPrice(selectedIds) : 0;
  }

  /**
   * Delegates to the active adapter; 0 before it exists.
   */
  public int getChapterPrice(int id, int n) {
    if (useVipList) {
      return vipChapterAdapter != null ? vipChapterAdapter.getChapterPrice(id, n) : 0;
    }
    return chapterAdapter != null ? chapterAdapter.getChapterPrice(id, n) : 0;
  }

  /**
   * StateView.StateListener callback: shows loading and requests the list again with UI feedback.
   */
  @Override
  public void onRetry() {
    stateView.showLoading();
    requestChapterList(true);
  }

  /**
   * Adapter callback on each selection change. Applies the VIP discount when allowed, shows
   * totals, refreshes the coupon tip, then compares the price with the balance: above it opens the
   * pay panel with the shortfall; otherwise the panel closes and the button is enabled for a
   * non-empty selection.
   */
  @Override
  public void onSelectionChanged(int chapterCount, int price) {
    boolean vip = UserUtils.getUser().isVip();
    try {
      // The struck-through original price stays hidden unless the user is VIP, the discount rate
      // is usable and the price is positive.
      if (!vip || !UserUtils.getUser().isVipDisCountRateAble() || price <= 0) {
        originPriceText.setVisibility(View.GONE);
      } else {
        if (bookDetail == null) {
          bookDetail = ChapterDao.getInstance(bookId).queryBookDetail(bookId);
        }
        if (bookDetail == null || bookDetail.in_app == 3) {
          originPriceText.setVisibility(View.GONE);
        } else {
          // VIP discount: the original price is shown struck through, the discounted one is charged
          int discountPrice = (int) Math.floor((float) UserUtils.getUser().getVipDiscountRate() * price / 100.0F);
          int originPrice = price;
          price = discountPrice;
          originPriceText.setVisibility(View.VISIBLE);
          originPriceText.setText(originPrice + " 点");
        }
      }
    } catch (Exception e) {
      // Any failure in the discount path leaves price undiscounted.
      e.printStackTrace();
    }
    totalChaptersText.setText(chapterCount + " 章");
    totalPayText.setText(price + " 点");
    totalPrice = price;
    refreshCouponTip();
    // Price 150 with balance 100 gives a shortfall of 50 for the charge panel.
    if (price > getBalance()) {
      shortfall = price - getBalance();
      expandPriceView();
      priceChooseView.setChargeInfo(shortfall, null);
    } else {
      if (chapterCount > 0) {
        downloadButton.setEnabled(true);
      } else {
        downloadButton.setEnabled(false);
      }
      collapsePriceView(false);
    }
    // The text asks to buy and download when points are needed and only to download when the
    // selection is free; it is left alone during a batch so the progress text stays.
    if (!downloading && getChapterCount() > 0) {
      if (price > 0) {
        downloadButton.setText(getString(R.string.buy_and_download));
      } else {
        downloadButton.setText(getString(R.string.download_only));
      }
    }
  }

  /**
   * Builds the screen: reads book, chapter and coupon tiers from the intent, picks the list style,
   * wires the pay panel and pay-way picker, then requests the chapter list and shows pay way and
   * balance. An invalid book id closes the screen before any of that.
   */
  @Override
  protected void initContent() {
    setContentView(R.layout.activity_download);
    initView();
    setSupportActionBar(toolbar);
    setToolbarTitle(R.string.download);
    Intent intent = getIntent();
    if (intent.hasExtra("wkwnreader.intent.extra.BOOK_ID")) {
      bookId = intent.getIntExtra("wkwnreader.intent.extra.BOOK_ID", 0);
      // The chapter id is read only when a book id is present.
      initialChapterId = intent.getIntExtra("wkwnreader.intent.extra.CHAPTER_ID", 0);
    }
    if (intent.hasExtra("wkwnreader.intent.extra.SUBSCRIBE_GRADIENT")) {
      subscribeOptions = (List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean>) intent.getSerializableExtra("wkwnreader.intent.extra.SUBSCRIBE_GRADIENT");
      filterCouponOptions();
    }
    if (bookId < 1) {
      ToastUtil.showToast(this, R.string.missing_params);
      finish();
      return;
    }
    // Must be set before initRecycler, which creates the adapter for this style.
    useVipList = ReaderSettings.getInstance().getDownloadListStyle() == 1;
    // ReaderCacheManager is cleared on entry and cleared again in onDestroy.
    ReaderCacheManager.getInstance().clearCache();
    initRecycler();
    stateView.setStateListener(this);
    stateView.showLoading();
    // The original price is drawn struck through and shown only when a VIP discount applies.
    originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    originPriceText.getPaint().setAntiAlias(true);
    originPriceText.setVisibility(View.GONE);
    priceChooseView.setOnPaywayClickListener(new PriceChooseView.OnPayWayClickListener() {
      @Override
      public void onPayClick(String payWay, double amount, int voucherId, boolean checked) {
        StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr3501", "wkr350102", getBookId(), null, System.currentTimeMillis(), -1, buildPayClickStat(payWay, String.valueOf(amount)));
        // The click is always reported, but payment starts only when the privacy box, if present,
        // is checked.
        if (priceChooseView.hasPrivacyCheck() && !priceChooseView.isPrivacyChecked()) {
          return;
        }
        startPay(amount, voucherId);
      }
    });
    payWayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent payWayIntent = new Intent(DownloadActivity.this, PayWayActivity.class);
        payWayIntent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", ReaderSettings.getInstance().getChargeValueType());
        // Request code 207 is matched in onActivityResult to refresh the pay way.
        DownloadActivity.this.startActivityForResult(payWayIntent, 207);
      }
    });
    priceChooseView.setPriceActionListener(new PriceChooseView.PriceActionListener() {
      @Override
      public void dismissLoading() {
        DownloadActivity.this.dismissLoading();
      }

      @Override
      public void onPrivacyCheckClick(PrivacyCheckBox box) {
        try {
          JSONObject data = new JSONObject();
          data.put("fromitemcode", "wkr350102");
          data.put("type", 1);
          data.put("privacy_check", !box.isChecked() ? 0 : 1);
          StatManager.getInstance().reportClick(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, data);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }

      @Override
      public Activity getActivity() {
        return DownloadActivity.this;
      }

      @Override
      public void startActivityForResult(Intent intent, int requestCode) {
        DownloadActivity.this.startActivityForResult(intent, requestCode);
      }

      @Override
      public void onClose() {
      }

      @Override
      public void onPriceChanged(double amount, boolean checked) {
      }
    });
    requestChapterList(true);
    refreshPayWay();
    refreshBalance();
    // Made once; onBackground shows a tip that names the app.
    if (backHomeCallback == null) {
      backHomeCallback = new ActivityCallbackHelper.ActivityCallback() {
        @Override
        public void onBackground(Activity activity) {
          ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
        }

        @Override
        public void onForeground(Activity activity) {
        }
      };
    }
    ActivityCallbackHelper.getInstance(getApplication()).register(backHomeCallback);
  }

  @Override
  public boolean isSwipeBackEnabled() {
    // Swipe back is off while the price panel animates.
    return !priceAnimating;
  }

  /**
   * Only the download button is handled. With network checking in mode 0 and no connection it
   * toasts and stops, and presses within 1000ms of the last are ignored. With chapters selected
   * and no batch running it shows loading, marks buying and asks BookCachePresenter to buy the
   * selection; the BuyBookRespBean handler picks up responses tagged TAG.
   */
  public void clickHandler(View v) {
    if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(getApplicationContext())) {
      ToastUtil.showToast(getApplicationContext(), "加载失败，请检查网络后重试");
      return;
    }
    if (v.getId() == R.id.download_button) {
      if (ClickUtils.isFastClick(1000)) {
        return;
      }
      StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, buildPayClickStat("", "" + totalPrice));
      int selectedCount = getSelectedCount();
      if (selectedCount > 0) {
        if (downloading) {
          ToastUtil.show("已有任务在下载中", false);
        } else {
          showLoading("购买中......", 0);
          buying = true;
          // orderId and fastPay are cleared so this purchase is not tied to an earlier charge
          // order in stats or in onResume.
          orderId = 0;
          fastPay = 0;
          BookCachePresenter.getInstance().buyChapters(bookId, getSelectedIds(), TAG);
        }
      } else {
        if (selectedCount > getBalance()) {
          this.expandPriceView();
        } else {
          buying = true;
          startDownload(getSelectedIds());
        }
      }
    }
  }

  /**
   * Returns RESULT_CANCELED when nothing was downloaded or bought here, otherwise RESULT_OK with
   * the ids and buy_ids lists copied from the sets in no set order.
   */
  @Override
  public void finish() {
    if (downloadedIds.size() <= 0 && purchasedIds.size() <= 0) {
      setResult(Activity.RESULT_CANCELED);
    } else {
      Intent data = new Intent();
      Iterator<Integer> iter = downloadedIds.iterator();
      ArrayList<Integer> ids = new ArrayList<>();
      while (iter.hasNext()) {
        ids.add(iter.next());
      }
      iter = purchasedIds.iterator();
      ArrayList<Integer> buyIds = new ArrayList<>();
      while (iter.hasNext()) {
        buyIds.add(iter.next());
      }
      data.putIntegerArrayListExtra("ids", ids);
      data.putIntegerArrayListExtra("buy_ids", buyIds);
      setResult(Activity.RESULT_OK, data);
    }
    super.finish();
  }

  /**
   * Priority 2 delivers AccountInfoRespBean here before lower-priority subscribers; only
   * successful responses refresh the balance.
   */
  @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
  public void handleAccountInfo(AccountInfoRespBean resp) {
    if (resp.getCode() == 0) {
      refreshBalance();
    }
  }

  /**
   * Pay-result handlers ignore events unless the application's sessionStartTime equals this
   * screen's orderId. Success checks the charge; cancel and failure reset the panel and cancel the
   * order, with a toast only on cancel.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleAliPaySdkEvent(AliPayEvent event) {
    if (WKRApplication.getInstance().sessionStartTime != orderId) {
      return;
    }
    if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
      ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      showLoading("", 0l);
      priceChooseView.reset();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr27010111", getBookId(), query(), System.currentTimeMillis(), buildPayStat(orderId, "0", event.getStatCode()));
    } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ToastUtil.showToast(context, R.string.cancel_charge);
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_80002", event.getStatCode()));
    } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_80001", event.getStatCode()));
    }
  }

  /**
   * Only the batch carrying the current download tag clears the ChargePresenter callback.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent response) {
    if (!downloadTag.equals(response.getTag())) return;
    ChargePresenter.getInstance().setCallback(null);
  }

  /**
   * Replies for older batches fail the tag check; code 0 counts as a success and any other code as
   * a finished failure.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleChapterDownload(BookReadRespBean bookChapterRespBean) {
    if (!downloadTag.equals(bookChapterRespBean.getTag())) {
      return;
    }
    if (bookChapterRespBean.getCode() == 0) {
      onChapterDownloaded(bookChapterRespBean.getData());
    } else {
      onBatchDownloadDone();
    }
  }

  /**
   * Routes by tag: increment responses reload quietly on success, others go through
   * handleChapterListResult with error feedback.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleChapterListDownload(ChapterListDownloadRespBean bookChapterInfoRespBean) {
    if ("chapter_list_increment_download".equals(bookChapterInfoRespBean.getTag())) {
      handleIncrementChapterList(bookChapterInfoRespBean);
    } else {
      handleChapterListResult(bookChapterInfoRespBean);
    }
  }

  /**
   * Handles the order created by startPay. On success it stores the order id as the current
   * session and picks a path: fast pay checks at once, an h5 payment opens a page and waits for
   * onResume, known pay codes go to the matching PayWayUtils call, and any other code opens an
   * external app through priceChooseView when OAuthApi reports it installed, or cancels the order.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleCharge(ChargeRespBean resp) {
    if (!TAG.equals(resp.getTag())) {
      return;
    }
    dismissLoading();
    if (resp.getCode() == 0) {
      orderId = resp.getData().getOrder_id();
      fastPay = resp.getData().fast_pay;
      // Pay-result handlers compare sessionStartTime with orderId, so it is set before any payment
      // path starts.
      WKRApplication.getInstance().sessionStartTime = orderId;
      ChargeRespBean.DataBean chargeInfo = resp.getData();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701016", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, "" + resp.getCode()));
      if (fastPay == 1) {
        WKRApplication.getInstance().sessionStartTime = orderId;
        showLoading("正在查询支付结果...", 0l);
        ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      } else if (chargeInfo.is_h5()) {
        String payUrl = chargeInfo.getH5_url();
        if (TextUtils.isEmpty(payUrl)) {
          ToastUtil.showToast(context, "请求支付异常，请稍后重试");
          StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_30001", "request order success, but h5 pay url is empty"));
        } else if (payUrl.startsWith("http") || payUrl.startsWith("https")) {
          waitingH5Return = true;
          Intent intent = new Intent(this, WifiH5PayActivity.class);
          intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", payUrl);
          startActivity(intent);
        } else {
          if (com.zennora.reader.util.AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            waitingH5Return = true;
            ActivityNavigator.openUrl(this, payUrl);
          } else {
            ToastUtil.showToast(getApplicationContext(), "微信未安装");
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_30002", "need wechat, but wechat not install"));
          }
        }
      } else if (resp.getData().getCode().equals("wechatgirl")) {
        dismissLoading();
        WKRApplication.getInstance().sessionStartTime = orderId;
        PayWayUtils.startWeChatPay(null, resp, DownloadActivity.this);
      } else if (resp.getData().getCode().equals("wifigirlsdk")) {
        dismissLoading();
        WKRApplication.getInstance().sessionStartTime = orderId;
        PayWayUtils.startWifiSdkPay(this, chargeInfo);
      } else if (resp.getData().getCode().equals("alisdkgirlnew")) {
        dismissLoading();
        WKRApplication.getInstance().sessionStartTime = orderId;
        PayWayUtils.startAliPay(this, chargeInfo);
      } else if (resp.getData().getCode().equals("wifigirlsdk_alipay") || resp.getData().getCode().equals("wifigirlsdk_wechat")) {
        dismissLoading();
        WKRApplication.getInstance().sessionStartTime = orderId;
        PayWayUtils.startWifiChannelPay(this, chargeInfo);
      } else {
        try {
          if (OAuthApi.isWkAppInstalled()) {
            priceChooseView.openWifiMaster();
          } else {
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_40003", "need wifi master, but wifi master not install"));
            ChargePresenter.getInstance().cancelOrder(chargeInfo.getOrder_id());
          }
        } catch (Exception e) {
          Log.e(TAG, "invoke wkapi exception", e);
        }
      }
    } else {
      String message = resp.getMessage();
      // Code -3 gets the network tip, code 1 no toast, 101023 a pay-way refresh and other codes
      // the server message or a generic text; each is recorded below with order -1.
      if (resp.getCode() == -3) {
        ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
      } else if (resp.getCode() == 1) {
      } else if (resp.getCode() == 101023) {//刷新支付方式
        ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(message) ? "请求支付异常，请选择其他支付方式" : message);
        priceChooseView.setPayWay(payWayCode);
        refreshPayWay();
      } else {
        ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(message) ? "加载失败，请重试" : message);
      }
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701016", bookId, null,
          System.currentTimeMillis(), buildChargeStat(-1, "" + ChargeErrorUtil.getErrorCode(resp)));
    }

  }

  /**
   * Handles the charge status check and refreshes the balance on every response. State 2 closes
   * the confirm dialog and, when the balance check passes, collapses the pay panel and buys the
   * selection; any other state opens the confirm dialog so the user can check again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleChargeCheck(ChargeCheckRespBean resp) {
    if (!TAG.equals(resp.getTag())) {
      return;
    }
    refreshBalance();
    dismissLoading();
    if (resp.getCode() == 0) {
      if (resp.getData().getState() == 2) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
          confirmDialog.dismiss();
        }
        if (getSelectedCount() <= getBalance()) {
          collapsePriceView(true);
          BookCachePresenter.getInstance().buyChapters(bookId, getSelectedIds(), TAG);
          showLoading("", 0);
        }

        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, "" + resp.getCode()));
      } else {
        showConfirmDialog();
        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_10001", "state_" + ((resp.getData() != null) ? resp.getData().getState() : "")));
      }
    } else {
      if (resp.getCode() == -3) {
        ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
      }
      dismissLoading();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, "" + ChargeErrorUtil.getErrorCode(resp)));
    }
  }

  /**
   * Takes the local chapter list for this screen. The VIP style shows chapters as they are; the
   * plain style inserts a volume header row (type 1, with id and volume_id set to the volume id)
   * before each run of chapters from another volume. initialChapterIndex is taken from the list
   * actually shown.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleLocalChapterList(BookChapterInfoEvent event) {
    if (EventTags.DOWNLOAD_ACTIVITY.equals(event.getTag())) {
      chapterList = event.getBookChapterModels();
      if (chapterList == null || chapterList.isEmpty()) {
        showChapterList(null);
        return;
      }
      if (useVipList) {
        for (BookChapterModel model : chapterList) {
          if (model.id == initialChapterId) {
            initialChapterIndex = chapterList.indexOf(model);
          }
        }
        showChapterList(chapterList);
      } else {
        volumeList = event.getBookVolumeModels();
        BookVolumeModel volumeModel = null;
        List<BookChapterModel> models = new ArrayList<>();
        for (BookChapterModel model : chapterList) {
          // The volume is searched only when volume_id differs from the last found volume; a
          // chapter whose volume is missing gets no header, and each following chapter of it
          // searches again.
          if (volumeModel == null || volumeModel.id != model.volume_id) {
            Iterator<BookVolumeModel> iterator = volumeList.iterator();
            volumeModel = null;
            while (iterator.hasNext()) {
              BookVolumeModel temp = iterator.next();
              if (temp != null && temp.id == model.volume_id) {
                volumeModel = temp;
                break;
              }
            }
            if (volumeModel != null) {
              BookChapterModel volume = new BookChapterModel();
              volume.type = 1;
              volume.id = volume.volume_id = volumeModel.id;
              volume.name = volumeModel.name;
              models.add(volume);
            }
          }
          models.add(model);
          // Chapters 1 and 2 in volume A and chapter 3 in volume B give [A, 1, 2, B, 3], so
          // chapter 3 gets index 4.
          if (model.id == initialChapterId) {
            initialChapterIndex = models.size() - 1;
          }
        }
        showChapterList(models);
      }
    }
  }

  /**
   * Also fired by onActivityResult after the pay-way picker returns OK.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handlePriceChoose(ChangeChoosePayEvent event) {
    refreshPayWay();
  }

  /**
   * Same order check as the other pay-result handlers; here cancel and failure also dismiss
   * loading, and the stat status comes from the event.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleWeiXinPayEvent(WeiXinPayEvent event) {
    if (WKRApplication.getInstance().sessionStartTime != orderId) {
      return;
    }
    if (event.getTagResp() == PayEventCodes.WX_PAY_SUCCESS) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      showLoading("正在查询支付结果...", 0l);
      ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr27010111", getBookId(), query(), System.currentTimeMillis(), buildPayStat(orderId, event.getStatCode(), event.getStatMsg()));
    } else if (event.getTagResp() == PayEventCodes.WX_PAY_CANCEL) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
      ChargePresenter.getInstance().cancelOrder(orderId);
      dismissLoading();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, event.getStatCode(), event.getStatMsg()));
    } else if (event.getTagResp() == PayEventCodes.WX_PAY_FAILURE) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ChargePresenter.getInstance().cancelOrder(orderId);
      dismissLoading();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, event.getStatCode(), event.getStatMsg()));
    }
  }

  /**
   * Same flow as the other pay-result handlers, keyed on WifiEvent tag strings.
   */
  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleWifiEvent(WifiEvent event) {
    if (WKRApplication.getInstance().sessionStartTime != orderId) {
      return;
    }
    if ("wifi_sdk_pay_success".equals(event.getTag())) {
      ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      showLoading("", 0l);
      priceChooseView.reset();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr27010111", getBookId(), query(), System.currentTimeMillis(), buildPayStat(orderId, "0", "wifi pay success"));
    } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ToastUtil.showToast(context, R.string.cancel_charge);
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_40002", "wifi pay cancel"));
    } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_40001", "wifi pay fail"));
    }
  }

  /**
   * Same flow as handleWifiEvent with its own stat status codes.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
    if (WKRApplication.getInstance().sessionStartTime != orderId) {
      return;
    }
    if ("wifi_sdk_pay_success".equals(event.getTag())) {
      ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      showLoading("", 0l);
      priceChooseView.reset();
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr27010111", getBookId(), query(), System.currentTimeMillis(), buildPayStat(orderId, "0", "wifi sdk pay success"));
    } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ToastUtil.showToast(context, R.string.cancel_charge);
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_70002", "wifi sdk pay cancel"));
    } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
      if (priceChooseView != null) {
        priceChooseView.reset();
      }
      ChargePresenter.getInstance().cancelOrder(orderId);
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701017", bookId, null, System.currentTimeMillis(), buildPayStat(orderId, "c_70001", "wifi sdk pay fail"));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 207 && resultCode == RESULT_OK) {
      EventBus.getDefault().post(new ChangeChoosePayEvent());
    }
  }

  /**
   * Back does nothing while a purchase or its download is in progress.
   */
  @Override
  public void onBackPressed() {
    if (buying) return;
    super.onBackPressed();
  }

  /**
   * The filter action view's choice_layout opens the popup through FilterClickListener; a menu
   * item without an action view gets no listener.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.download_chapter, menu);
    MenuItem item = menu.findItem(R.id.action_filtrate);
    if (item != null && item.getActionView() != null) {
      TextView tv = (TextView) item.getActionView().findViewById(R.id.tv);
      ImageView img = (ImageView) item.getActionView().findViewById(R.id.img);
      View layout = item.getActionView().findViewById(R.id.choice_layout);
      layout.setOnClickListener(new FilterClickListener(this, img, tv));
    }
    return true;
  }

  /**
   * Dismisses the popup and undoes the cache use and callback registration done in initContent.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
    ReaderCacheManager.getInstance().clearCache();
    ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(backHomeCallback);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  /**
   * On return the pay panel is reset; after an h5 payment the charge is checked once, with an
   * order and the confirm dialog open it is checked again, and otherwise only the balance
   * refreshes.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (priceChooseView != null) {
      priceChooseView.reset();
    }
    if (waitingH5Return) {
      ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      waitingH5Return = false;
      showLoading("", 0);
    } else {
      if (orderId == 0 || (confirmDialog == null || !confirmDialog.isShowing())) {
        refreshBalance();
      } else {
        ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
      }
    }
  }

  /**
   * Starts a batch for the given ids under a fresh timestamped tag, resetting the counters and
   * greying out the button at 0 percent; a null or empty list does nothing. Replies are counted in
   * handleChapterDownload until every id has reported.
   */
  public void startDownload(List<Integer> chapterIds) {
    if (downloading) {
      ToastUtil.show("已有任务在下载中", false);
      return;
    }
    if (chapterIds != null && chapterIds.size() > 0) {
      downloadTag = "DownloadActivity_" + System.currentTimeMillis();
      downloadButton.setText(String.format(getResources().
          getString(R.string.downloading_progress), 0));
      downloadButton.setEnabled(false);
      downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_gray);
      downloadTotal = chapterIds.size();
      finishedCount = 0;
      successCount = 0;
      downloading = true;
      DownloadManager.getInstance().enqueue(bookId, chapterIds, downloadTag, 1);
      BookShelfDataManager.getInstance().addToShelf(bookId, true, null, getExtSourceId(), getPageCode(), false);
    }
  }

  @Override
  public void onEmptyClick() {
  }

  /**
   * Adapter callback; the position is passed straight to the settings screen request.
   */
  @Override
  public void onOpenSettings(int position) {
    ActivityNavigator.openSystemSettingsForResult(this, position, true);
  }

  @Override
  protected int getBookId() {
    return bookId;
  }

  /**
   * Delegates to the active adapter's getChapterCount; 0 before it exists.
   */
  public int getDownloadableCount() {
    if (useVipList) {
      return vipChapterAdapter != null ? vipChapterAdapter.getChapterCount() : 0;
    } else {
      return chapterAdapter != null ? chapterAdapter.getChapterCount() : 0;
    }
  }

  /**
   * Handles the BuyBookRespBean from buyChapters. Success records the bought ids, shows their
   * price and downloads them unless a batch is running; failure toasts and clears buying.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleChargeCheck(BuyBookRespBean bean) {
    if (!TAG.equals(bean.getTag())) {
      return;
    }
    refreshBalance();
    dismissLoading();
    if (bean.getCode() == 0) {
      List<Integer> ids = bean.getData().getChapter_ids();
      int stat = getPriceOfSelected(ids);
      totalPayText.setText(stat + " 点");
      purchasedIds.addAll(ids);
      if (!downloading) {
        startDownload(ids);
      } else {
        ToastUtil.show("购买成功", false);
      }
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701059", bookId, null,
          System.currentTimeMillis(), buildBuyStat(orderId, "" + bean.getCode(), "" + totalPrice));

      // With the force-auto-buy experiment on and the book not yet handled, auto-buy is switched
      // on when the read status has auto_buy of 0 or less. The network check returns early, which
      // skips only this last step.
      if (ExperimentUtils.isEnabled(ReaderSettings.getInstance().getSwitchForceAutoBuyOpen())
          && !ReaderSettings.getInstance().isHandledAutoBuyBook(bookId)) {
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) return;
        BookReadStatusModel readStatus = BookShelfDao.getInstance().getBookReadStatus(bookId);
        if (readStatus != null && readStatus.auto_buy <= 0) {
          BookCachePresenter.getInstance().setAutoBuyBook(bookId, 1);
          ToastUtil.showToast(R.string.show_auto_buy_tips);
          EventBus.getDefault().post(new AutoBuyChangeEvent(1, getBookId()));
        }
      }
    } else {
      if (bean.getCode() == -3) {
        ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
      } else {
        ToastUtil.showToast(getApplicationContext(), "购买失败，请稍后再试");
      }
      buying = false;
      StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr3501", "wkr2701059", bookId, null, System.currentTimeMillis(), buildBuyStat(orderId, "" + ChargeErrorUtil.getErrorCode(bean), "" + totalPrice));
    }
  }

  /**
   * Page code sent with every stat call from this screen.
   */
  @Override
  protected String getPageCode() {
    return "wkr35";
  }

  @Override
  protected void setStatusBarColor(int color) {
    // Always passes the transparent colour, whatever is requested.
    super.setStatusBarColor(R.color.transparent);
  }

  @Override
  protected boolean supportsSwipeBack() {
    return true;
  }
}
