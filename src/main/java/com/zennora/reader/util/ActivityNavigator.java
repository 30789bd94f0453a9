/*
 * Builds Intents and starts the app's screens, so callers pass a Context and plain values instead
 * of assembling extras themselves. Most methods put a fixed set of string keys into an Intent and
 * call startActivity, and the receiving screen has to read the same keys with the same types.
 * Several methods choose the target at call time from configuration or user flags. The book detail
 * family is the largest case: it opens the reader, a builder-based detail entry, or the detail
 * activity followed by a cache request. URL strings are routed by prefix to a tab switch on the
 * main screen, an in-app web view, a router, or the system. The class keeps no fields, so every
 * call depends only on its arguments and on the config it reads.
 */
package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.activity.AliPayCashOutActivity;
import com.zennora.reader.activity.AvatarChooseListActivity;
import com.zennora.reader.activity.BookCommentActivity;
import com.zennora.reader.activity.BookCommentAddActivity;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.BookHistoryActivity;
import com.zennora.reader.activity.BookIndexPageActivity;
import com.zennora.reader.activity.BookListCollectActivity;
import com.zennora.reader.activity.BookListSquareActivity;
import com.zennora.reader.activity.BookRankActivity;
import com.zennora.reader.activity.BookRecommendAuthorListActivity;
import com.zennora.reader.activity.BookRecommendEndActivity;
import com.zennora.reader.activity.BookRecommendEndListActivity;
import com.zennora.reader.activity.BookRecommendEndMoreV3Activity;
import com.zennora.reader.activity.BookRecommendEndV2Activity;
import com.zennora.reader.activity.BookReportActivity;
import com.zennora.reader.activity.BookStoreMustSeeActivity;
import com.zennora.reader.activity.CashOutActivity;
import com.zennora.reader.activity.CashOutSuccessActivity;
import com.zennora.reader.activity.CategoryActivity;
import com.zennora.reader.activity.CategorySearchActivity;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.EditAvatarHostActivity;
import com.zennora.reader.activity.EditUserInfoV2Activity;
import com.zennora.reader.activity.FeedbackActivity;
import com.zennora.reader.activity.FinishBookListActivity;
import com.zennora.reader.activity.FreeBookListActivity;
import com.zennora.reader.activity.HotDayBookRankActivity;
import com.zennora.reader.activity.LockScreenActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MyCouponActivity;
import com.zennora.reader.activity.NewBookCommendActivity;
import com.zennora.reader.activity.NewBookHistoryActivity;
import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.activity.NewChargeActivity;
import com.zennora.reader.activity.NewRewardAuthorRankActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.ReadTimeRewardActivity;
import com.zennora.reader.activity.RedPacketDetailActivity;
import com.zennora.reader.activity.RedPacketEarnOnlineDetailActivity;
import com.zennora.reader.activity.RedpacketHistoryActivity;
import com.zennora.reader.activity.RewardAuthorActivity;
import com.zennora.reader.activity.RewardBookRankActivity;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.activity.SearchActivity;
import com.zennora.reader.activity.TimeoutGuidePayActivity;
import com.zennora.reader.activity.TopicBookListActivity;
import com.zennora.reader.activity.TopicDetailActivity;
import com.zennora.reader.activity.UserLevelActivity;
import com.zennora.reader.activity.VipActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.activity.WebViewBottomDialogActivity;
import com.zennora.reader.activity.WebViewDialogActivity;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.activity.AudioReaderActivity;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bus.EventDispatcher;
import com.zennora.reader.categrory.CategoryDetailActivity;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.localpush.HomeRecommendAdActivity;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;

import org.greenrobot.eventbus.EventBus;

public class ActivityNavigator
{

    /**
     * 打开 必看好书 专区
     */
    public static void startBookStoreMustSee(Context context, String page_title, String tab_key, String channel_key, String taichi_ab_key, String route)
    {
        // No NEW_TASK flag is set here, so the Context must be an Activity for startActivity to
        // succeed. The route string is forwarded unchanged, as openBookIndexPage does for its own
        // screen.
        Intent intent = new Intent(context, BookStoreMustSeeActivity.class);
        intent.putExtra("page_title", page_title);
        intent.putExtra("tab_key", tab_key);
        intent.putExtra("route", route);
        // the keys carry a trailing space
        intent.putExtra("channel_key ", channel_key);
        intent.putExtra("taichi_ab_key ", taichi_ab_key);
        context.startActivity(intent);
    }

    /**
     * Differs from startRecommendedReadBook only in leaving out the is_recommend flag. Both
     * recommendation ids and the source tag are passed through unchanged, and null strings are
     * stored as null extras.
     */
    public static void startReadBookFromUnion(Context context, int book_id, String upack_rec_id, String cpack_uni_rec_id, String from){
        Intent intent=new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id",book_id);
        intent.putExtra("cpack_uni_rec_id",cpack_uni_rec_id);
        intent.putExtra("upack_rec_id",upack_rec_id);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    public static void showWebViewBottomDialog(Context context, String url,int useWebSence) {

        // TextUtils.isEmpty is true for both null and "", so either one returns before any Intent
        // is built. The caller gets no signal that nothing opened.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewBottomDialogActivity.class);
        // Starting an activity from a non-Activity Context, such as the application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces earlier flags, which changes nothing
        // here because none were set before.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
        // The use_web_sence int is forwarded as given; this class attaches no meaning to its
        // values.
        intent.putExtra("use_web_sence",useWebSence);
        context.startActivity(intent);
    }

    /**
     * 打开 阅读器，并加入书架
     */
    public static void startReadBookAddAndRead(Context context, int book_id,String add_and_read,String upack_rec_id,String cpack_uni_rec_id,String from)
    {
        // Same launch as openReadBookTrack plus the add_and_read string and a source tag. The
        // add_and_read value stays a String and is not turned into a boolean, so the reader must
        // read it with getStringExtra.
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("add_and_read", add_and_read);
        intent.putExtra("cpack_uni_rec_id",cpack_uni_rec_id);
        intent.putExtra("upack_rec_id",upack_rec_id);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }
    /**
     * Twin of showWebViewBottomDialog that also sends the use_web_cache boolean. When the extras
     * of one change, the other needs the same change.
     */
    public static void showWebViewBottomDialogCached(Context context, String url,boolean useWebCache,int useWebSence) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewBottomDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
        intent.putExtra("use_web_cache",useWebCache);
        intent.putExtra("use_web_sence",useWebSence);
        context.startActivity(intent);
    }

    public static void startRecommendedReadBook(Context context,  int book_id,String upack_rec_id,String cpack_uni_rec_id,String from){
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("cpack_uni_rec_id",cpack_uni_rec_id);
        intent.putExtra("upack_rec_id",upack_rec_id);
        intent.putExtra("from",from);
        // is_recommend is the same key that openBookDetailRecommend sets on the detail screen, so
        // both screens can tell recommended opens apart.
        intent.putExtra("is_recommend", true);
        context.startActivity(intent);

    }
    public  static void openCashOut(Context context){
        Intent intent=new Intent(context, CashOutActivity.class);
        // Same non-Activity guard as the other cash and red packet screens: the new-task flag is
        // added only when the Context cannot host the activity itself.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startReadBookSingleTop(Context context, int book_id, String from) {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("from",from);
        // With FLAG_ACTIVITY_SINGLE_TOP, Android hands the Intent to a ReadBookActivity already at
        // the top of the task through onNewIntent instead of stacking a second reader. If the
        // reader sits lower in the stack, a new instance is still created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public  static void openCashOutSuccess(Context context,String order_id,int type){
        Intent intent = new Intent(context, CashOutSuccessActivity.class);
        intent.putExtra("order_id", order_id);
        // The transfer type uses cash_out_transfer_type, the same key openAliPayCashOut uses, so
        // both cash-out screens read it alike.
        intent.putExtra("cash_out_transfer_type",type);
        context.startActivity(intent);
    }
    public static void openBookRecommendEnd(Context context, int book_id, boolean is_finished)
    {
        // When ClickUtils.isFastClick(1000L) reports a fast click, the call returns before any
        // Intent exists, so a double tap opens a single end page.
        if (ClickUtils.isFastClick(1000L))
            return;
        Intent intent = new Intent();
        intent.putExtra("book_id", book_id);
        intent.putExtra("is_finished", is_finished);
        // Style 1 selects the V2 end page, and any other value, such as 0 or -1, falls back to the
        // original page. The Intent is built empty and the class set afterwards because the extras
        // are the same for both targets.
        if (ReadConfigUtil.getBookEndRecommendStyle() == 1) {
            intent.setClass(context, BookRecommendEndV2Activity.class);
        } else {
            intent.setClass(context, BookRecommendEndActivity.class);
        }
        context.startActivity(intent);
    }

    public static void openCategory(Context context)
    {
        // Opens the category screen with no extras. openCategoryChannel opens the same screen with
        // a channel preselected.
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    public static void openBookRecommendEndList(Context context, int bookId)
    {
        Intent intent = new Intent(context, BookRecommendEndListActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openCategoryChannel(Context context, int channel)
    {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    public static void openBookRecommendAuthorList(Context context, int bookId)
    {
        Intent intent = new Intent(context, BookRecommendAuthorListActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openCategorySearch(int bookId, Context context, String title, Integer cate1Id,
                                          Integer cate2Id, String rankId, boolean isAudio, int listType, int channelId)
    {
        // The category ids are declared as Integer, so Java picks the Serializable overload of
        // putExtra; overloads that need no unboxing are tried first. A null id is therefore stored
        // as a null extra instead of throwing during unboxing.
        Intent intent = new Intent(context, CategorySearchActivity.class);
        intent.putExtra("page_title", title);
        intent.putExtra("cate1_id", cate1Id);
        intent.putExtra("cate2_id", cate2Id);
        intent.putExtra("is_audio", isAudio);
        intent.putExtra("channel_id", channelId);
        // rank_id is added only when non-empty, so the target sees a missing extra rather than an
        // empty string.
        if (!StringUtil.isEmpty(rankId)) intent.putExtra("rank_id", rankId);
        // Only positive ids are sent. openCategorySearchNoBook passes -1 so this extra is left
        // out. The key is the long-form book id key, not the plain book_id used by the detail and
        // reader screens.
        if (bookId > 0) intent.putExtra("wkwnreader.intent.extra.BOOK_ID", bookId);
        // Negative list types clamp to 0: -2 becomes 0, while 0 and 3 pass through unchanged.
        intent.putExtra("params_new_cate_list_type", listType < 0 ? 0 : listType);
        context.startActivity(intent);
    }

    public static void openRedPacketDetail(@NonNull Context context, String red_package_id) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        // The same NEW_TASK guard lets a service or the application context open the red packet
        // screens.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("red_package_id", red_package_id);
        context.startActivity(intent);
    }

    public static void openCategorySearchNoBook(Context context, String title, Integer cate1Id,
                                                Integer cate2Id, String rankId, boolean isAudio, int listType, int channelId)
    {
        // Passes bookId -1, which fails the bookId > 0 test, so the intent carries no book id.
        // Every other extra matches openCategorySearch.
        openCategorySearch(-1, context, title, cate1Id, cate2Id, rankId, isAudio, listType, channelId);
    }

    public static void openRedPacketEarnOnlineDetail(Context context, int data) {
        Intent intent = new Intent(context, RedPacketEarnOnlineDetailActivity.class);
        // The generic wkwnreader.intent.extra.data key holds an int here. Other methods in this
        // class store a boolean, a theme model, an ad config or a subscribe bean under the same
        // key, so each target screen must read it with its own type.
        intent.putExtra("wkwnreader.intent.extra.data", data);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCategoryDetail(@NonNull Context context, String name, int cat1Id, int cat2Id, int listType, boolean isAudio, int channelId) {
        // Unlike openCategorySearch, the category ids are primitive ints, and neither a rank id
        // nor a book id is sent. The list type is clamped the same way.
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("page_title", name);
        intent.putExtra("cate1_id", cat1Id);
        intent.putExtra("cate2_id", cat2Id);
        intent.putExtra("is_audio", isAudio);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("params_new_cate_list_type", listType < 0 ? 0 : listType);
        context.startActivity(intent);
    }

    public static void openRedPacketHistory(@NonNull Context context) {
        Intent intent = new Intent(context, RedpacketHistoryActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCharge(Context context)
    {
        Intent intent = new Intent();
        // The charge flag is read on every call, so a change in configuration takes effect on the
        // next open without restarting anything.
        if (ReadConfigUtil.isNewChargeEnabled()) {
            intent.setClass(context, NewChargeActivity.class);
        } else {
            intent.setClass(context, ChargeActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * The report bean goes into the Intent as an extra, so its type has to be Parcelable or
     * Serializable for the call to compile.
     */
    public static void openBookReport(@NonNull Context context, ReportAdBean report) {
        Intent intent = new Intent(context, BookReportActivity.class);
        intent.putExtra("report_bean", report);
        context.startActivity(intent);
    }

    public static void openChargeFromItem(Context context, String fromCode, int chargeSource)
    {
        // Chooses the charge screen the same way openCharge does but sets no NEW_TASK flag, so the
        // Context has to be an Activity. The charge source and the item code travel as extras for
        // whichever class is picked.
        Intent intent = new Intent();
        if (ReadConfigUtil.isNewChargeEnabled()) {
            intent.setClass(context, NewChargeActivity.class);
        } else {
            intent.setClass(context, ChargeActivity.class);
        }
        intent.putExtra("wkwnreader.intent.extra.CHARGE_SOURCE", chargeSource);
        intent.putExtra("wkwnreader.intent.extra.FROM_ITEM_CODE", fromCode);
        context.startActivity(intent);
    }

    public static void openRewardAuthor(Context context, RewardAuthorBean rewardAuthorBean, boolean isFromRead, String fromItemCode) {
        Intent intent = new Intent(context, RewardAuthorActivity.class);
        // The reward bean goes in as an object extra, and the isFromRead boolean is stored under
        // the generic data key rather than a named one.
        intent.putExtra("wkwnreader.intent.extra.REWARD_INFO", rewardAuthorBean);
        intent.putExtra("wkwnreader.intent.extra.data", isFromRead);
        intent.putExtra("fromitemcode",fromItemCode);
        context.startActivity(intent);
        // overridePendingTransition(0, 0) must follow startActivity to cancel the opening
        // animation, and only an Activity has it, hence the instanceof check.
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    public static void openAvatarChooseList(@NonNull Context context) {
        Intent intent = new Intent(context, AvatarChooseListActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openRewardBookRankForResult(@NonNull Fragment fragment,int rankOpen) {
        // fragment.getContext() is null once the fragment is detached, and the Intent constructor
        // then fails, so this must be called while the fragment is attached. Launching through the
        // fragment sends the result to the fragment's own onActivityResult.
        Intent intent = new Intent(fragment.getContext(), RewardBookRankActivity.class);
        intent.putExtra("wkwnreader.intent.extra.BOOK_RANK_OPEN",rankOpen);
        // Request code 209 is also used by openRewardRankForResult, so a fragment that opens both
        // cannot tell the results apart by the code alone.
        fragment.startActivityForResult(intent, 209);
    }

    public static void openBookComment(Context context, int bookId) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openRewardRankForResult(@NonNull Fragment fragment, int bookId) {
        Intent intent = new Intent(fragment.getContext(), RewardRankActivity.class);
        // The book id goes under the long-form key, not book_id, matching openNewRewardAuthorRank.
        intent.putExtra("wkwnreader.intent.extra.BOOK_ID", bookId);
        fragment.startActivityForResult(intent, 209);
    }

    public static void openBookCommentAdd(Context context, int bookId) {
        Intent intent = new Intent(context, BookCommentAddActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openSearch(Context context)
    {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void openHotDayBookRank(@NonNull Context context, int type) {
        Intent intent = new Intent(context, HotDayBookRankActivity.class);
        // The type int is forwarded as given; this method does not check its range.
        intent.putExtra("type", type);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSearchWithKeyword(Context context, String keyword)
    {
        Intent intent = new Intent(context, SearchActivity.class);
        // search_key_word pre-fills a normal search. openSearchWithHomeKeyword uses a different
        // key, so SearchActivity can tell which entry opened it.
        intent.putExtra("search_key_word", keyword);
        context.startActivity(intent);
    }

    public static void openWebViewDialog(Context context, String link) {

        // A null or empty link returns quietly, as in the other web dialog launchers.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", link);
        context.startActivity(intent);
    }

    public static void openTimeoutGuidePay(Activity context, ThemeClassifyResourceModel theme, GuidePayPageBean.GuidePageItem item, String bookName, int bookId, int seqId) {
        Intent intent = new Intent(context, TimeoutGuidePayActivity.class);
        // The theme model rides on the generic data key and the guide item on its own key, so the
        // target reads them separately.
        intent.putExtra("wkwnreader.intent.extra.data", theme);
        intent.putExtra("guide_page_item", item);
        intent.putExtra("wkwnreader.intent.extra.BOOK_NAME", bookName);
        intent.putExtra("book_id", bookId);
        intent.putExtra("seq_id", seqId);
        // Request code 212 comes back to this Activity's onActivityResult when the guide page
        // closes with a result.
        context.startActivityForResult(intent, 212);
        if (context instanceof Activity) {
            context.overridePendingTransition(0, 0);
        }
    }

    public static void openWebViewDialogSized(Context context, String link, int width, int height) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", link);
        // Width and height go under keys named like actions; the ints are forwarded unchanged, and
        // their unit is whatever WebViewDialogActivity applies.
        intent.putExtra("wkwnreader.intent.action.width", width);
        intent.putExtra("wkwnreader.intent.action.height", height);
        context.startActivity(intent);
    }

    public static void navigateToAccountTab(Context context, boolean isXsmf) {
        // Only EventBus carries this event; unlike sendSwitchFragment, nothing goes through
        // EventDispatcher. The isXsmf flag travels inside the event, not in the Intent.
        SwitchFragmentEvent e = new SwitchFragmentEvent("account",isXsmf);
        Intent intent = new Intent(context, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity already exists in the task, every
        // activity above it is finished before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // startActivity returns before MainActivity comes forward, and EventBus post is not
        // sticky, so only subscribers already registered at this moment receive the tab switch.
        EventBus.getDefault().post(e);
    }

    public static void openWebViewDialogSizedForResult(Activity context, String link, int width, int height) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", link);
        intent.putExtra("wkwnreader.intent.action.width", width);
        intent.putExtra("wkwnreader.intent.action.height", height);
        // Request code 215 returns to the calling Activity when the sized web dialog finishes.
        context.startActivityForResult(intent, 215);
    }

    public static void openTopicBookList(Context context, String name, String tk)
    {
        Intent intent = new Intent(context, TopicBookListActivity.class);
        intent.putExtra("page_title", name);
        intent.putExtra("tab_key", tk);
        context.startActivity(intent);
    }

    public static void openEditAvatarHost(@NonNull Context context) {
        // The running check compares the simple class name, so a tap while the avatar editor is
        // already running does nothing.
        final String curActName = EditAvatarHostActivity.class.getSimpleName();
        if (ClickUtils.isActivityRunning(curActName, context)) {
            return;
        }

        Intent intent = new Intent(context, EditAvatarHostActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openTopicDetail(Context context, int topicId)
    {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    public static void openEditUserInfoForResult(@NonNull Fragment fragment) {
        // Request code 1101 returns the result to this fragment; the fragment must be attached for
        // getContext to be non-null.
        fragment.startActivityForResult(new Intent(fragment.getContext(), EditUserInfoV2Activity.class), 1101);
    }

    public static void openUserLevel(@NonNull Context context) {
        context.startActivity(new Intent(context, UserLevelActivity.class));
    }

    public static void openFeedback(Context context, String nightMode) {
        Intent intent = new Intent(context,FeedbackActivity.class);
        // The value passed as nightMode is stored under the key from.
        intent.putExtra("from",nightMode);
        context.startActivity(intent);
    }

    public static void openVip(@NonNull Activity context, @NonNull String fromItemCode) {
        // A finishing Activity is skipped, so no screen opens on top of one that is closing.
        if (context.isFinishing()) return;
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("fromitemcode",fromItemCode);
        context.startActivity(intent);
    }

    public static void openVipForResult(@NonNull Activity context,
                                        @NonNull String fromItemCode, int vipPageIndex, int requestCode) {
        if (context.isFinishing()) return;
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("fromitemcode", fromItemCode);
        // default_vip_time carries the page index, and the request code is chosen by the caller,
        // who must match it in onActivityResult.
        intent.putExtra("default_vip_time", vipPageIndex);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openFinishBookList(Context context, String name, String tk)
    {
        Intent intent = new Intent(context, FinishBookListActivity.class);
        intent.putExtra("page_title", name);
        intent.putExtra("tab_key", tk);
        context.startActivity(intent);
    }



    public static void openVipFromFragment(@NonNull Fragment fragment, @NonNull String fromItemCode) {
        // Unlike openVip there is no isFinishing check; the start goes through the fragment, which
        // must be attached.
        Intent intent = new Intent(fragment.getContext(), VipActivity.class);
        intent.putExtra("fromitemcode",fromItemCode);
        fragment.startActivity(intent);
    }

    public static void openFreeBookList(Context context, String name, String tk)
    {
        Intent intent = new Intent(context, FreeBookListActivity.class);
        intent.putExtra("page_title", name);
        intent.putExtra("tab_key", tk);
        context.startActivity(intent);
    }

    public static void openWifiH5Pay(Context context, String link) {
        Intent intent = new Intent(context, WifiH5PayActivity.class);
        // There is no empty-link check here, unlike the web dialog launchers, so an empty URL
        // still opens the pay screen.
        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", link);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBookHistory(Context context) {
        // Style 1 opens the newer history screen, and any other value opens the older one.
        if (ReaderPrefs.getBookHistoryStyle() == 1) {
            context.startActivity(new Intent(context, NewBookHistoryActivity.class));
        } else {
            context.startActivity(new Intent(context, BookHistoryActivity.class));
        }

    }

    public static int getBookUrlAction(String bookUrl) {
        try {
            if (!StringUtil.isEmpty(bookUrl)) {
                String param = Uri.parse(bookUrl).getPath();
                if (!StringUtil.isEmpty(param)) {
                    switch (param) {
                        case "/go/bookdetail":
                            return 1;
                        case "/go/read":
                            return 2;
                        case "/go/addbookshelf":
                            return 0;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is printed and falls through to -1, the same value returned for
            // empty input or an unknown path, so callers cannot tell these cases apart.
            e.printStackTrace();
        }

        return -1;
    }

    public static int showHomeAdDelayed(final Context context) {
        final ConfigRespBean.HomeAppAdDialogConfig homeAppAdDialogConfig = ReadConfigUtil.getHomeAppAdDialogConfig();
        // All three checks must hold: config present, slot id above 0, and ad config present.
        // Otherwise nothing is scheduled and 1 is returned, for example when slot_id is 0.
        if (homeAppAdDialogConfig != null && homeAppAdDialogConfig.slot_id > 0 && homeAppAdDialogConfig.home_ad_config != null) {
            // The Runnable runs on the main thread 500L later. The config and the context are
            // captured as finals, so the launch uses the values read at call time even if the
            // stored config changes during the delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, HomeRecommendAdActivity.class);
                    // setPackage limits the Intent to this app's own package.
                    intent.setPackage(WKRApplication.getInstance().getPackageName());
                    intent.putExtra("wkwnreader.intent.action.SKIP_WELCOME",true);
                    // NEW_TASK lets the delayed launch work from any Context, and
                    // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the ad screen out of the recent
                    // tasks list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("wkwnreader.intent.extra.data", homeAppAdDialogConfig.home_ad_config);
                    intent.putExtra("slot_id",homeAppAdDialogConfig.slot_id);
                    intent.putExtra("count_down_time",homeAppAdDialogConfig.count_down_time);
                    context.startActivity(intent);
                }
            },500L);
            // 0 means a launch was scheduled, not that it happened, because the caller receives it
            // before the delay ends.
            return 0;
        }
        return 1;
    }

    public static boolean isSpecialMode() {
        // Entry mode 1 routes the detail methods below through BookDetailEntry; any other mode
        // uses BookDetailActivity.
        return UserUtils.getBookDetailEntryMode() == 1;
    }


    public static void openSearchWithHomeKeyword(Context context, String keyword)
    {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("home_search_key_word", keyword);
        context.startActivity(intent);
    }

    private static void sendSwitchFragment(Context context,String fragmentName,String url){
        // A null or empty fragment name does nothing, so no MainActivity start or event happens.
        if(TextUtils.isEmpty(fragmentName)){
            return;
        }
        SwitchFragmentEvent event = new SwitchFragmentEvent(fragmentName);
        // The full URL is attached to the event so the selected tab can read its parameters.
        event.setUrl(url);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The same event object goes first to EventDispatcher and then to EventBus, so subscribers
        // on either path see the same instance and URL.
        EventDispatcher.getInstance().dispatch(event);
        EventBus.getDefault().post(event);
    }

    public static void openFreeBookListDefault(Context context) {
        // Opens the free list with a fixed title and the xsmf_f tab key. openNavigationTarget uses
        // this for type "free".
        openFreeBookList(context, "限时免费", "xsmf_f");
    }

    public static void openBookshelfMain(Context context) {
        SwitchFragmentEvent event = new SwitchFragmentEvent("bookshelf");
        Intent intent = new Intent(context, MainActivity.class);
        // addFlags combines NEW_TASK and CLEAR_TOP, so this works from a non-Activity Context and
        // also finishes anything above an existing MainActivity. The finish_immediately extra is
        // set to true for MainActivity to read.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wkwnreader.intent.extra.finish_immediately", true);
        context .startActivity(intent);
        EventBus.getDefault().post(event);
    }

    public static void openLocalTxtReadBook(Context context, int chapterId, int chapterOffset ,String filePath, int fromSource) {
        Intent intent = new Intent(context, LocalTxtReadBookActivity.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_offset", chapterOffset);
        intent.putExtra("open_local_book_resources", filePath);
        intent.putExtra("from_source", fromSource);
        context.startActivity(intent);
    }

    public static void openSystemSettingsForResult(Activity activity, int requestCode, boolean hasTost) {
        // A null or finishing Activity returns at once, without a toast even when hasTost is true.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // resolveActivity returns null when no app handles ACTION_SETTINGS. The toast appears only
        // when hasTost is true; otherwise the call ends silently.
        if (intent.resolveActivity(WKRApplication.getInstance().getPackageManager()) == null) {
            if (hasTost) {
                ToastUtil.show("无法打开系统设置", true);
            }
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
    public static void openLockScreen(Context context){
        Intent lockScreenIntent = new Intent();
        // NEW_TASK is set whatever the Context is, so the lock screen can be started from a
        // receiver or service.
        lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockScreenIntent.setClass(context, LockScreenActivity.class);
        context.startActivity(lockScreenIntent);
    }
	 
    public static void openSystemSettingsFragment(Fragment fragment, int requestCode, boolean hasTost) {
        // Only null is checked here; unlike the Activity variant, there is no check of the
        // fragment's state.
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        if (intent.resolveActivity(WKRApplication.getInstance().getPackageManager()) == null) {
            if (hasTost) {
                ToastUtil.show("无法打开系统设置", true);
            }
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean handleAppScheme(Context context, String url) {
        // Returns false for empty input so the caller can fall back to another handler.
        if (TextUtils.isEmpty(url)) {
            Log.e("Activity", "Try start activity with empty url");
            return false;
        }
        // Only the six tab prefixes below return true; any other wkwnreader URL and every other
        // scheme returns false. None of the six prefixes is a prefix of another, so their order
        // does not affect which tab is chosen.
        if(url.startsWith("wkwnreader")){
            try {
                if (url.startsWith("wkwnreader://app/go/bookstore")) {
                    sendSwitchFragment(context,"bookstore",url);
                    return true;
                } else if (url.startsWith("wkwnreader://app/go/discovery")) {
                    sendSwitchFragment(context,"discovery",url);
                    return true;
                } else if (url.startsWith("wkwnreader://app/go/bookshelf")) {
                    sendSwitchFragment(context,"bookshelf",url);
                    return true;
                } else if (url.startsWith("wkwnreader://app/go/account")) {
                    sendSwitchFragment(context,"account",url);
                    return true;
                } else if (url.startsWith("wkwnreader://app/go/newcategory")) {
                    // The newcategory path maps to the fragment name "category", not
                    // "newcategory".
                    sendSwitchFragment(context,"category",url);
                    return true;
                }else if(url.startsWith("wkwnreader://app/go/earnonline")){
                    sendSwitchFragment(context,"earnonline",url);
                    return true;
                }
            }catch (Exception e){
                // An exception while switching tabs is printed and the method returns false, as if
                // the URL had not matched.
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean openUrl(Context context, String url) {
        // Delegates with a null bundle, so no extra values are added to the web view or the
        // router.
        return openUrlWithBundle(context,url,null);
    }

    public static void openMyCouponIndexOne(@NonNull Context context) {
        openMyCoupon( context, 1);
    }

    public static boolean openUrlWithBundle(Context context, String url, Bundle bundle) {
        try {
            if (TextUtils.isEmpty(url)) {
                Log.e("Activity", "Try start activity with empty url");
                return false;
            }

            // The "http" prefix covers both http and https URLs, which open in the in-app
            // WebViewActivity.
            if (url.startsWith("http")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
                if(bundle!= null){
                    // putExtras runs after the URL is set, so a bundle entry with the same key
                    // replaces the URL.
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
            } else if (url.startsWith("wkwnreader")) {
                try {
                    if (url.startsWith("wkwnreader://app/go/bookstore")) {
                        sendSwitchFragment(context, "bookstore", url);
                    } else if (url.startsWith("wkwnreader://app/go/discovery")) {
                        sendSwitchFragment(context, "discovery", url);
                    } else if (url.startsWith("wkwnreader://app/go/bookshelf")) {
                        sendSwitchFragment(context, "bookshelf", url);
                    } else if (url.startsWith("wkwnreader://app/go/account")) {
                        sendSwitchFragment(context, "account", url);
                    } else if (url.startsWith("wkwnreader://app/go/newcategory")) {
                        sendSwitchFragment(context, "category", url);
                    } else if(url.startsWith("wkwnreader://app/go/earnonline")){
                        sendSwitchFragment(context,"earnonline",url);
                    } else {
                        // Any other wkwnreader URL goes to ARouter with the bundle. A router
                        // exception is caught and reported as false instead of reaching the outer
                        // handler.
                        Uri parse = Uri.parse(url);
                        ARouter.getInstance().build(parse)
                                .with(bundle)
                                .navigation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                // Any scheme that is neither http nor wkwnreader is offered to the system through
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // resolveActivity checks for a handler first, so an uninstalled target does not
                // throw ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    if (url.startsWith("wkb://")) {
                        ToastUtil.show("请先安装ExampleApp");

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("http://www.exampleapp.example/"));
                        context.startActivity(intent1);
                    } else {
                        Log.e("ActivityUtils", "Can't find activity handle the url");
                        return false;
                    }
                }
            }

            // true means a launch was started, not that the target screen handled the URL.
            return true;
        } catch (Exception e) {
            // Any other exception from the launches is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    public static void openMyCoupon(@NonNull Context context,int pageIndex) {
        Intent intent = new Intent(context, MyCouponActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // page_index picks the starting tab; the Zero and IndexOne helpers pass 0 and 1.
        intent.putExtra("page_index", pageIndex);
        context.startActivity(intent);
    }

   public static void openAliPayCashOut(Context context,
                                        int amount, int transfer_type) {
        Intent intent = new Intent(context, AliPayCashOutActivity.class);
        // The amount is an int and is forwarded without checks; the transfer type shares its key
        // with openCashOutSuccess.
        intent.putExtra("cash_out_amount", amount);
        intent.putExtra("cash_out_transfer_type", transfer_type);
        context.startActivity(intent);
    }

    public static void openMyCouponIndexZero(@NonNull Context context) {
        openMyCoupon(context, 0);
    }

    public static void openAudioReader(Context context,int bookId) {
        Intent intent = new Intent(context, AudioReaderActivity.class);
        // The key constants come from AudioReaderActivity, so they stay in step with what that
        // screen reads.
        intent.putExtra(AudioReaderActivity.EXTRA_BOOK_ID,bookId);
        context.startActivity(intent);
    }

    public static void openNewBookCommend(Context context, int bookId)
    {
        Intent intent = new Intent(context, NewBookCommendActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openAudioReaderWithChapter(Context context,int bookId, int chapterId) {
        // Unlike openAudioReader, a call that ClickUtils.isClickTooFast rejects is dropped, so
        // rapid taps on chapters open the player once.
        if(ClickUtils.isClickTooFast()){
            return;
        }
        Intent intent = new Intent(context, AudioReaderActivity.class);
        intent.putExtra(AudioReaderActivity.EXTRA_BOOK_ID,bookId);
        intent.putExtra(AudioReaderActivity.EXTRA_CHAPTER_ID,chapterId);
        context.startActivity(intent);
    }

    public static void openNewChapterSubscribeForResult(Activity context, Fragment fragment, NewChapterSubscribeJumpBean chapterSubscribeJumpBean) {
        Intent intent = new Intent(context, NewChapterSubscribeActivity.class);
        intent.putExtra("wkwnreader.intent.extra.data", chapterSubscribeJumpBean);
        // The Intent is built with the Activity but started through the fragment, so request code
        // 211 returns to the fragment's onActivityResult. The transition override is called on the
        // Activity because fragments have no such method.
        fragment.startActivityForResult(intent, 211);
        context.overridePendingTransition(0, 0);
    }

    public static void openBookDetail(Context context, int bookId) {
        // Delegates with isFromRead false, so the skip-detail check in openBookDetailById still
        // applies.
        openBookDetailById(context,bookId,false);
    }

    /**
     * 打开收银台 new charge activity
     */
    public static void openNewCharge(Context context, boolean bUserVoucher, int needPoint,String from_item_code,String new_charge_from_tag,int charge_source,@Nullable String button_type)
    {
        Intent intent = new Intent();
        // NewChargeActivity is always used here, whatever ReadConfigUtil.isNewChargeEnabled
        // returns, unlike openCharge.
        intent.setClass(context, NewChargeActivity.class);
        intent.putExtra("is_user_voucher", bUserVoucher);
        intent.putExtra("need_charge_point", needPoint);
        intent.putExtra("wkwnreader.intent.extra.FROM_ITEM_CODE",from_item_code);
        intent.putExtra("new_charge_from_tag",new_charge_from_tag);
        intent.putExtra("wkwnreader.intent.extra.CHARGE_SOURCE",charge_source);
        // A null or empty button type is stored as "", so the charge screen never receives a null
        // value for this key.
        intent.putExtra("wkwnreader.intent.extra.BUTTON_TYPE", StringUtil.isEmpty(button_type)?"":button_type);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBookDetailWithName(Context context, int bookId, String name) {
        // Delegates with isFromRead false, so users flagged to skip the detail page go straight to
        // the reader.
        openBookDetailSimple(context, bookId, name, false);
    }

    /**
     * 打开打赏书籍排行榜
     * @param bookId 书籍id
     */
    public static void openNewRewardAuthorRank(Context context, int bookId,int signData,String comeFrom){
        Intent intent= new Intent(context, NewRewardAuthorRankActivity.class);
        intent.putExtra("wkwnreader.intent.extra.BOOK_ID", bookId);
        // signData goes under the generic data key and the origin string under extra_tag; the
        // animation is turned off below as in openRewardAuthor.
        intent.putExtra("wkwnreader.intent.extra.data",signData);
        intent.putExtra("extra_tag",comeFrom);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    public static void openBookDetailOrReader(Context context, int bookId, String from_item_code, String voucher_id, String upack_rec_id, String cpack_uni_rec_id)
    {
        // Three paths: users flagged to skip the detail page go to the reader with tracking ids;
        // entry mode 1 goes through BookDetailEntry; everyone else gets BookDetailActivity. This
        // variant has no isFromRead bypass.
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())
        {
            openReadBookTrack(context,bookId,upack_rec_id,cpack_uni_rec_id);
            return;
        } else if (isSpecialMode())
        {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            // The from_item_code argument is stored as the book name on both detail paths.
            b.setBookName(from_item_code);
            b.setUserVoucherId(voucher_id);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.setUpackRecId(upack_rec_id);
            b.build().start(context);
            // On the builder path only the detail request is sent, never the content preload.
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", from_item_code);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id", upack_rec_id);
            intent.putExtra("user_voucher_id", voucher_id);
            // has_request is set exactly when the same switch leads to requestBookDetail below, so
            // the flag and the request stay paired. The request is sent after startActivity
            // returns, while the detail screen is still being created.
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                // Any nonzero preload switch turns preloading on, so 2 counts as on just like 1.
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload)
                {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    /**
     * Private and reached from openNavigationTarget, which passes the navigation target as the
     * route. For target "/index/page" the screen gets route "/index/page".
     */
    private static void openBookIndexPage(Context context, String title, String tabKey, String channel_key,
                                          String taichi_ab_key, String route) {
        Intent intent = new Intent(context, BookIndexPageActivity.class);
        intent.putExtra("page_title", title);
        intent.putExtra("tab_key", tabKey);
        intent.putExtra("route", route);
        intent.putExtra("channel_key ", channel_key);
        intent.putExtra("taichi_ab_key ", taichi_ab_key);
        context.startActivity(intent);
    }

    public static void openBookDetailFromSource(Context context, int bookId, String fromItemCode, String upack_rec_id, String cpack_uni_rec_id, boolean isFromRead)
    {
        // isFromRead bypasses the skip check: a call from the reader with the skip flags set still
        // opens the detail page instead of reopening the reader.
        if (!isFromRead && (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())){
            // This fallback opens the reader without tracking ids, unlike openBookDetailOrReader,
            // which passes them on.
            openReadBook(context, bookId);
            return;
        } else if (isSpecialMode()) {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setBookName(fromItemCode);
            b.setUpackRecId(upack_rec_id);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", fromItemCode);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id", upack_rec_id);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload) {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openNavigationTarget(Context context, String type, String target, String title,
                                            String tabKey, String taichi_ab_key,
                                            @Nullable String channel_key){
        // type must not be null because equals is called on it. When type is "list", target must
        // not be null either, since a switch on a null String throws.
        if (type.equals("list")){
            // Five targets share the index page. A target not listed here, or a type other than
            // list, free or rank, opens nothing.
            switch (target){
                case "/index/vippage":
                case "/recommend/readdoudi":
                case "/bookmall/page":
                case "/bookmallvip/page":
                case "/index/page":
                    openBookIndexPage(context,title,tabKey,channel_key,taichi_ab_key,target);
                    break;
                case "/free/page":
                    openFreeBookList(context,title,tabKey);
                    break;
                case "/finish/page":
                    openFinishBookList(context,title,tabKey);
                    break;
                case "/topic/books":
                    openTopicBookList(context,title,tabKey);
                    break;

            }

        }else if (type.equals("free")){
            openFreeBookListDefault(context);
        }else if (type.equals("rank")){
            // The rank type always opens the rank screen on the xsb tab.
            openBookRank(context, "xsb");
        }
    }

    public static void openBookDetailSimple(Context context, int bookId, String name, boolean isFromRead)
    {
        // Same three paths as openBookDetailById, plus the book name on both detail paths;
        // isFromRead bypasses only the skip check.
        if (!isFromRead && (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())) {
            openReadBook(context, bookId);
            return;
        } else if (isSpecialMode()) {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setBookName(name);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", name);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload) {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }
    public static void openBookRank(Context context, String books_tabKey) {

        Intent intent = new Intent(context, BookRankActivity.class);
        // The tab key is stored under rank_tabkey, so callers choose the opening tab, as
        // openNavigationTarget does with "xsb".
        intent.putExtra("rank_tabkey", books_tabKey);
        context.startActivity(intent);
    }

    public static void openBookDetailById(Context context, int bookId, boolean isFromRead)
    {
        // The base detail launcher. isFromRead true skips the reader fallback, and the other two
        // paths carry only the book id.
        if (!isFromRead && (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser()))
        {
            openReadBook(context, bookId);
            return;
        } else if (isSpecialMode())
        {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload)
                {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadTimeReward(Context context)
    {
        context.startActivity(new Intent(context, ReadTimeRewardActivity.class));
    }

    public static void openBookDetailFromRead(Context context, int bookId,boolean isFromRead, String upack_rec_id, String cpack_uni_rec_id)
    {
        // isFromRead is also forwarded on both detail paths, through setFromRead and the from_read
        // extra, so the detail screen knows it was opened from the reader.
        if (!isFromRead && (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())){
            openReadBookTrack(context, bookId, upack_rec_id, cpack_uni_rec_id);
            return;
        }
        else if (isSpecialMode()) {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setFromRead(isFromRead);
            b.setUpackRecId(upack_rec_id);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("from_read", isFromRead);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id",upack_rec_id);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload) {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBookForResult(Activity activity, int book_id, String upack_rec_id, String cpack_uni_rec_id)
    {
        Intent intent = new Intent(activity, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
        intent.putExtra("upack_rec_id", upack_rec_id);
        // Request code 1001 comes back to this Activity when the reader closes with a result.
        activity.startActivityForResult(intent, 1001);
    }

    public static void openBookDetailToRead(Context context, int bookId, String from_item_code, boolean isToReadCloseDetail)
    {
        // Unlike openBookDetailById, there is no isFromRead bypass, so flagged users always land
        // in the reader.
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())
        {
            openReadBook(context, bookId);
            return;
        } else if (isSpecialMode())
        {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setBookName(from_item_code);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", from_item_code);
            // TO_READ_CLOSE_DETAIL is stored as int 1 or 0, not a boolean, so the detail screen
            // must read it with getIntExtra. The builder path does not receive it at all.
            intent.putExtra("TO_READ_CLOSE_DETAIL", isToReadCloseDetail ? 1 : 0);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload)
                {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBook(Context context, int bookId)
    {
    // The most basic reader launch, with only the book id. The detail methods use it as their
    // fallback when they have no tracking ids.
    Intent intent = new Intent(context, ReadBookActivity.class);
    intent.putExtra("book_id", bookId);
    context.startActivity(intent);
    }

    public static void openBookDetailWithTrack(Context context, int bookId, String name, boolean isToReadCloseDetail, String upack_rec_id, String cpack_uni_rec_id)
    {
        // Same structure as openBookDetailToRead, with both recommendation ids added on every
        // path, including the reader fallback.
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())
        {
            openReadBookTrack(context, bookId, upack_rec_id, cpack_uni_rec_id);
            return;
        } else if (isSpecialMode())
        {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setBookName(name);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.setUpackRecId(upack_rec_id);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", name);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id", upack_rec_id);
            intent.putExtra("TO_READ_CLOSE_DETAIL", isToReadCloseDetail ? 1 : 0);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload)
                {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBookChapter(Context context, int bookId, int chapterId, int chapterOffset)
    {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        // The chapter offset is forwarded as given; the reader decides how to apply it within the
        // chapter.
        intent.putExtra("chapter_offset", chapterOffset);
        context.startActivity(intent);
    }

    public static void openBookDetailCloseToRead(Context context, int bookId, boolean isToReadCloseDetail)
    {
        // Carries no book name; the builder path gets only the book id, and the close flag goes
        // only to BookDetailActivity.
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())
        {
            openReadBook(context, bookId);
            return;
        } else if (isSpecialMode())
        {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("TO_READ_CLOSE_DETAIL", isToReadCloseDetail ? 1 : 0);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1)
            {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload)
                {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBookChapterFrom(Context context, int book_id, int chapter_id, int chapter_offset, String from)
    {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("chapter_id", chapter_id);
        intent.putExtra("chapter_offset", chapter_offset);
        // Same as openReadBookChapter plus a source tag under from.
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void openBookDetailRecord(Context context, int bookId, boolean isToReadCloseDetail, String upack_rec_id, String cpack_uni_rec_id)
    {
        // Passes the tracking ids on all three paths, but no book name.
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser())
        {
            openReadBookTrack(context, bookId, upack_rec_id, cpack_uni_rec_id);
            return;
        }
        else if (isSpecialMode()) {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setUpackRecId(upack_rec_id);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("TO_READ_CLOSE_DETAIL", isToReadCloseDetail ? 1 : 0);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id",upack_rec_id);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload) {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBookChapterTrack(Context context, int bookId, int chapterId, String upack_rec_id, String cpack_uni_rec_id)
    {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        // Chapter without offset plus both tracking ids; the reader receives no chapter_offset
        // extra.
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
        intent.putExtra("upack_rec_id", upack_rec_id);
        context.startActivity(intent);
    }

    public static void openBookDetailRecommend(Context context, int bookId, String name, String upack_rec_id, String cpack_uni_rec_id)
    {
        if (UserUtils.shouldSkipBookDetail() || UserUtils.shouldSkipBookDetailForUser()){
            openReadBookTrack(context, bookId, upack_rec_id, cpack_uni_rec_id);
            return;
        } else if (isSpecialMode()) {
            BookDetailEntry.Builder b = new BookDetailEntry.Builder(bookId);
            b.setBookName(name);
            b.setCpackUniRecId(cpack_uni_rec_id);
            b.setUpackRecId(upack_rec_id);
            b.build().start(context);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        } else {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("book_name", name);
            intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
            intent.putExtra("upack_rec_id",upack_rec_id);
            // is_recommend is set only on the BookDetailActivity path; the builder path does not
            // receive it.
            intent.putExtra("is_recommend", true);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                intent.putExtra("has_request", true);
            }
            context.startActivity(intent);
            if (PrefConfig.getDetailRequestSwitch() == 1) {
                BookCachePresenter.getInstance().requestBookDetail(bookId);
                boolean preload = ReaderPrefs.getDetailPreloadSwitch() != 0;
                if (preload) {
                    BookCachePresenter.getInstance().preloadBookContent(bookId, true);
                }
            }
        }
    }

    public static void openReadBookChapterTrackFrom(Context context, int bookId, int chapterId, String upack_rec_id, String cpack_uni_rec_id, String from)
    {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
        intent.putExtra("upack_rec_id", upack_rec_id);
        // The fullest chapter launch here: chapter, both tracking ids and a source tag.
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void openBookListCollect(Context context) {
        Intent intent = new Intent();
        // Plain launch with no extras; the Intent is built empty and its class set afterwards.
        intent.setClass(context, BookListCollectActivity.class);
        context.startActivity(intent);
    }

    public static void openReadBookWithShelf(Context context, int bookId, BookShelfModel bookShelfModel) {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        // The shelf model key starts with a capital B, so the reader has to read
        // "Book_shelf_model" with the same casing.
        intent.putExtra("Book_shelf_model", bookShelfModel);
        context.startActivity(intent);
    }

    public static void openBookListSquare(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BookListSquareActivity.class);
        context.startActivity(intent);
    }

    public static void openReadBookFrom(Context context, int book_id, String from) {

        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", book_id);
        // Carries only the book id and a source tag.
        intent.putExtra("from", from);
        context.startActivity(intent);

    }

    public static void openBookRecommendEndMore(Context context, int book_id, String title, String tab_key, String favor_tag) {

            // Always opens the V3 more-books page, with no style check like the one in
            // openBookRecommendEnd.
            Intent intent = new Intent(context,BookRecommendEndMoreV3Activity.class);
            intent.putExtra("book_id",book_id);
            intent.putExtra("title",title);
            intent.putExtra("tab_key",tab_key);
            intent.putExtra("favor_tag",favor_tag);
            context.startActivity(intent);

    }

    public static void openReadBookTrack(Context context, int bookId,String upack_rec_id, String cpack_uni_rec_id)
    {
        // Reader launch with both tracking ids, used as the fallback by the detail methods that
        // receive those ids.
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("cpack_uni_rec_id", cpack_uni_rec_id);
        intent.putExtra("upack_rec_id", upack_rec_id);
        context.startActivity(intent);
    }
}
