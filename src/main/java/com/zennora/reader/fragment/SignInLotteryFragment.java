/*
 * Runs a six-card sign-in lottery as a full-screen dialog. It also shows whatever the server sends
 * back: a coupon, an activity entry or a reward-video offer. Tapping a card calls startDraw, which
 * only records the chosen position and arms a one-second loading timer. The server response
 * arrives through EventBus at handleSignInBread, and bindLotteryData then arranges the prizes so
 * the won prize lands on the tapped card and flips all six. When a follow-up exists,
 * hideCardsAnimation flies the cards out and refreshOperationView shows the coupon, activity or
 * video entry. The result of a watched reward video comes back as a separate EventBus event and is
 * shown on the next onResume.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.event.LotteryTimesEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.LevelInfoBean;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.LotteryPrizeModel;
import com.zennora.reader.mvp.model.RespBean.SignInLotteryRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.callback.RewardAdCallback;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.animation.CardFlipAnimator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInLotteryFragment extends DialogFragment implements View.OnClickListener {

    private final String TAG = SignInLotteryFragment.class.getSimpleName();

    /**
     * Created lazily by showLoading on the host activity and reused for later draws.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Holds the latest draw response. It is set in bindLotteryData and cleared by resetData at the
     * start of every draw, so it is null between a tap and the server answer.
     */
    private SignInLotteryRespBean signInData;
    private boolean isVipUser;
    /**
     * Set once a reward video is requested. canShowRewardVideo then stays false, so the entry is
     * not offered again, and onResume starts checking for the video's success text.
     */
    private boolean rewardVideoRequested;
    /**
     * Captured in onCreate and used for ads and the loading dialog, so those calls do not depend
     * on getActivity() at the moment they run.
     */
    private Activity hostActivity;

    private ActivityRespBean.DataBean activityData;
    private CouponBean coupon;
    private VipInfoBean vipInfo;

    /**
     * Blocks repeated taps from starting a second draw. It is cleared when a draw fails and in
     * onDestroyView, but not after a successful draw, where the cards are disabled instead.
     */
    private boolean isDrawing;
    /**
     * Zero-based index of the tapped card, 0 to 5, matching lay_card_1 to lay_card_6 in onClick.
     */
    private int selectedPosition;

    /**
     * Read from the "extSourceId" argument in onCreate and attached to every stat report through
     * getSourceId.
     */
    private String extSourceId;
    /**
     * The static card geometry starts with these defaults, but onCreateView overwrites all five
     * with pixel values from dimension resources. Being static, they are shared by every instance
     * of this dialog.
     */
    private static int cardHorSpace = 14;
    private static int cardVerSpace = 16;
    private static int cardWidth = 80;
    private static int cardHeight = 100;
    private static int targetCardMargin = 35;

    private TextView luckyValueText;
    private TextView contentText;
    private View redPacketLayout;
    private ImageView signInHeaderImage;
    private View cardLayout1;
    private View cardLayout2;
    private View cardLayout3;
    private View cardLayout4;
    private View cardLayout5;
    private View cardLayout6;
    private View cardTitleLayout;
    private View couponLayout;
    private TextView lotteryTitleText;
    private TextView useCouponButton;
    private TextView couponNameText;
    private TextView couponTitleText;
    private TextView couponTimeText;
    private TextView couponDescText;
    private View rewardCardLayout;
    private TextView rewardMsgText;
    private TextView rewardVideoText;
    private TextView rewardVideoText2;
    private TextView rewardVideoTipsText;
    private TextView cardTitle1;
    private TextView cardTitle2;
    private TextView cardTitle3;
    private TextView cardTitle4;
    private TextView cardTitle5;
    private TextView cardTitle6;
    private TextView cardTitleTotal;
    private TextView cardContent1;
    private TextView cardContent2;
    private TextView cardContent3;
    private TextView cardContent4;
    private TextView cardContent5;
    private TextView cardContent6;
    private TextView cardContentTotal;
    private TextView noPrizeText1;
    private TextView noPrizeText2;
    private TextView noPrizeText3;
    private TextView noPrizeText4;
    private TextView noPrizeText5;
    private TextView noPrizeText6;
    private TextView noPrizeTextTotal;

    /**
     * Chooses the header image in onCreateView, so setDefaultStyle only takes effect when it is
     * called before the view is created.
     */
    private boolean isDefaultStyle = true;
    /**
     * Callback-based handler whose only message, what == 1, shows the loading dialog. See
     * startDraw for how it is scheduled and cancelled.
     */
    private Handler handler;
    private OnLotteryActionListener listener = null;
    /**
     * Success text from the last reward-video report. It is non-empty only after a successful
     * report, and onResume uses that to decide whether to swap the result view in.
     */
    private String successText;

    /**
     * Called on every onResume, so the lucky-value hint follows the current user's level info. It
     * is hidden when the value is zero or absent.
     */
    private void checkLevelInfo() {
        LevelInfoBean levelInfoBean = UserUtils.getUser().level_info;
        int luckyValue = levelInfoBean == null ? 0 : levelInfoBean.lucky_value;
        if (luckyValue > 0) {
            int luckIconRes = VipUtil.getLuckyIconRes();
            Drawable drawable = VipUtil.getLuckyIcon(getContext(), luckIconRes);
            drawable.setBounds(0, 0, DensityUtil.dp2px(48f), DensityUtil.dp2px(24f));
            luckyValueText.setCompoundDrawablesRelative(drawable, null, null, null);
            // For a lucky value of 20 this builds "20%". The "%%" escape yields one literal
            // percent sign, and that substring is then located in the sentence so only it is
            // coloured.
            String luckyValueStr = String.format(Locale.getDefault(), "%d%%", luckyValue);
            String tips = String.format(Locale.getDefault(), "可增加%s的幸运值哦", luckyValueStr);
            int startIndex = tips.indexOf(luckyValueStr);
            int endIndex = startIndex + luckyValueStr.length();
            SpannableString spannableString = new SpannableString(tips);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_f9ad30)),
                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            luckyValueText.setText(spannableString);
            luckyValueText.setVisibility(View.VISIBLE);
        } else {
            luckyValueText.setVisibility(View.GONE);
        }

    }


    /**
     * Fills the coupon card from the voucher in the draw response and decides whether the use
     * button appears and reports a stat. The name may mark one segment with <b>…</b>, and that
     * segment is enlarged.
     */
    private void bindCoupon() {
        if (coupon == null) return;
        String source = coupon.name;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(source)) {
            // The start index is taken before the opening tag is removed and the end index after,
            // so both point into the final text. Example: "Save <b>10</b> off" gives sIndex 5,
            // then eIndex 7 in "Save 10</b> off", and the result "Save 10 off" shows "10" at 33sp
            // with the rest at 11sp.
            int sIndex = source.indexOf("<b>");
            source = source.replace("<b>", "");
            int eIndex = source.indexOf("</b>");
            source = source.replace("</b>", "");
            builder.append(source);
            // Spans are applied only when both tags are present in order and the marked part is
            // not at the very end. Otherwise the text is shown plainly with the tags stripped.
            if (sIndex >= 0 && eIndex > sIndex && eIndex < source.length()) {
                AbsoluteSizeSpan titleTextSize = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 11));
                builder.setSpan(titleTextSize, 0, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan contentTextSize = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 33));
                builder.setSpan(contentTextSize, sIndex, eIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        couponNameText.setText(builder);
        couponTitleText.setText(coupon.title);

        long currentTime = System.currentTimeMillis();
        // end_time is in seconds, so it is scaled to milliseconds. While the coupon is still valid
        // the remaining days are rounded down, so 2.7 days left reads as 2. An expired coupon
        // shows its begin and end dates instead.
        if (currentTime <= coupon.end_time * 1000L) {
            double days = (coupon.end_time * 1000L - currentTime) / (double) (24 * 60 * 60 * 1000);
            int validDays = (int) Math.floor(days);
            couponTimeText.setText(validDays + "日内有效");
        } else {
            String begin = DateUtil2.formatDate(coupon.begin_time * 1000L, "yyyy/MM/dd");
            String end = DateUtil2.formatDate(coupon.end_time * 1000L, "yyyy/MM/dd");
            couponTimeText.setText(begin + " - " + end);
        }
        couponDescText.setText(coupon.desc);
        // With use_type 3, only a coupon with field 1 and type 3 gets a button, which opens the
        // VIP purchase path in handleCouponUse. Other use types show the button only when there is
        // a link to open.
        if (coupon.use_type == 3) {
            if (coupon.field == 1 && coupon.type == 3) {
                useCouponButton.setVisibility(View.VISIBLE);
                reportCouponShow();
                try {
                    JSONObject ext = new JSONObject();
                    ext.put("vipsourceid", 1);
                    ext.put("source", "wkr630101");
                    ext.put("vippriceid", "0");
                    ext.put("vipdays", coupon.min_limit);
                    if (isVipUser) {
                        ext.put("vipbuytype", 1);
                    } else {
                        ext.put("vipbuytype", 0);
                    }
                    StatManager.getInstance().onCustomEvent(getSourceId(), "wkr27", "wkr2701", "wkr27010253", -1, null, System.currentTimeMillis(), ext);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                useCouponButton.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(coupon.link_url)) {
                useCouponButton.setVisibility(View.VISIBLE);
                reportCouponShow();
            } else {
                useCouponButton.setVisibility(View.GONE);
            }
        }

        // handleCouponUse is tried first. The link is opened only when it declines, and the dialog
        // is dismissed whether or not the decoded link is empty.
        useCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCouponClick();
                if (coupon != null) {
                    if (!handleCouponUse()) {
                        String url = URLDecoder.decode(coupon.link_url);
                        if (!TextUtils.isEmpty(url)) {
                            // Appends the source parameter with the right separator. For example
                            // "page?a=1" becomes "page?a=1&source=wkr6301101", and "page" becomes
                            // "page?source=wkr6301101".
                            if (url.contains("?")) {
                                url = url + "&source=wkr6301101";
                            } else {
                                url = url + "?source=wkr6301101";
                            }
                            ActivityNavigator.openUrl(getActivity(), url);
                        }
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a coupon with field 1, type 3 and use_type 3. For that coupon it
     * either opens the VIP purchase dialog or, without VIP info, asks for an account refresh. It
     * is also run from the close button, so closing the dialog triggers the same path.
     */
    private boolean handleCouponUse() {
        if (coupon == null) return false;
        boolean res = false;
        if (coupon.field == 1 && coupon.type == 3) {
            if (coupon.use_type == 3) {
                res = true;
                if (vipInfo != null) {
                    // The VIP info is stored and broadcast before the purchase dialog opens, and
                    // this dialog is dismissed first so the purchase dialog is not left beneath
                    // it.
                    Dialog dialog = new VipBuyDialog(getActivity(), vipInfo,
                            vipInfo.getSupplement_sign_count(), 0, isVipUser, false);
                    User.get().setVipInfo(vipInfo);
                    EventBus.getDefault().post(new VipStatusChangedEvent(vipInfo));
                    dismiss();
                    dialog.show();
                } else {
                    ChargePresenter.getInstance().refreshAccountInfo(null);
                }
            }
        }
        return res;
    }

    /**
     * Builds the activity entry text from the title and description. Each may highlight one
     * <red>…</red> segment, using the same index scheme as bindCoupon.
     */
    private void bindActivity() {
        if (activityData == null) {
            return;
        }
        String title = activityData.getTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            // When the title is tagged, the whole title is 17sp and the marked part is 24sp in the
            // main red colour.
            int startIndex = title.indexOf("<red>");
            title = title.replace("<red>", "");
            int endIndex = title.indexOf("</red>");
            title = title.replace("</red>", "");
            builder.append(title);
            if (startIndex >= 0 && endIndex > startIndex && endIndex < title.length()) {
                AbsoluteSizeSpan titleTextSize = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 17));
                builder.setSpan(titleTextSize, 0, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan contentTextSize = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 24));
                builder.setSpan(contentTextSize, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                builder.setSpan(colorSpan, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        String description = activityData.getDescription();
        if (!TextUtils.isEmpty(description)) {
            int currentLength = builder.length();
            // The newline is added before the tags are searched, so the indices count it. They are
            // then shifted by the length of the title already in the builder. With a 4-character
            // title and "\n<red>5</red> left", the red span covers builder positions 5 to 6.
            description = "\n" + description;
            int startIndex = description.indexOf("<red>");
            description = description.replace("<red>", "");
            int endIndex = description.indexOf("</red>");
            description = description.replace("</red>", "");
            builder.append(description);
            if (startIndex >= 0 && endIndex > startIndex && endIndex < description.length()) {
                int contentSize = 13;
                AbsoluteSizeSpan contentSizeSpan = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), contentSize));
                builder.setSpan(contentSizeSpan, currentLength, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                builder.setSpan(colorSpan, startIndex + currentLength, currentLength + endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentText.setText(builder);
    }

    /**
     * True when the response has either an activity with a non-empty ac_id or a voucher.
     * bindLotteryData uses it to decide whether the cards fly out to make room for a follow-up.
     */
    private boolean hasRewardEntry() {
        return signInData != null && signInData.getData() != null && ((signInData.getData().getActivity() != null && !TextUtils.isEmpty(signInData.getData().getActivity().getAc_id())) || signInData.getData().getVoucher() != null);
    }

    /**
     * Runs after the cards fly out. It is skipped if the fragment is gone or hidden, or if a new
     * draw has already cleared signInData.
     */
    private void refreshOperationView() {
        if (getActivity() == null) return;
        if (isDetached()) return;
        if (!isVisible()) return;
        if (signInData == null || signInData.getData() == null) return;
        // Type 1 results show only the coupon section and return early. The total card, activity
        // entry and video link below are reserved for other prize types.
        if (signInData.getData().getType() == 1) {
            coupon = signInData.getData().getVoucher();
            vipInfo = signInData.getData().getVip_info();
            if (coupon != null) {
                EventBus.getDefault().post(new VoucherChangeEvent(1, coupon.id));
                showCouponSection();
            }
            return;
        }
        cardTitleLayout.setVisibility(View.VISIBLE);
        // A positive prize number shows the combined result card. Zero shows the no-prize text,
        // and the number fields are kept INVISIBLE rather than GONE.
        if (signInData.getData().getPrize_num() > 0) {
            LogUtil.debug(TAG, "showOperationView 点券 + 活动");
            rewardCardLayout.setVisibility(View.VISIBLE);
            cardTitleTotal.setVisibility(View.VISIBLE);
            cardContentTotal.setVisibility(View.VISIBLE);
            cardTitleTotal.setText(String.valueOf(signInData.getData().getPrize_num()));
            cardTitleTotal.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
            cardContentTotal.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
        } else {
            LogUtil.debug(TAG, "showOperationView 谢谢参与 + 活动");
            noPrizeTextTotal.setVisibility(View.VISIBLE);
            cardTitleTotal.setVisibility(View.INVISIBLE);
            cardContentTotal.setVisibility(View.INVISIBLE);
        }
        activityData = signInData.getData().getActivity();
        if (activityData != null) {
            showActivityEntry();
        }

        if (canShowRewardVideo()) {
            RelativeLayout.LayoutParams rewardVideoLp = (RelativeLayout.LayoutParams) rewardVideoText.getLayoutParams();
            // Without an activity the video link is pushed down 95dp into the empty space. With
            // one, it sits 10dp below and appears after the same 150 ms delay the activity entry
            // uses to fade in.
            if (activityData == null) {  // 没有activity
                rewardVideoLp.topMargin = DensityUtil.dp2px(95);
                rewardVideoText.setLayoutParams(rewardVideoLp);
                rewardVideoText.setVisibility(View.VISIBLE);
            } else {  // 有activity
                rewardVideoLp.topMargin = DensityUtil.dp2px(10);
                rewardVideoText.setLayoutParams(rewardVideoLp);
                rewardVideoText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideoText.setVisibility(View.VISIBLE);
                    }
                }, 150);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("prizeType", signInData.getData().getType());
                jsonObject.put("prizeNum", signInData.getData().getPrize_num());
                StatManager.getInstance().reportExposure(getSourceId(), getStatPageName(), "wkr63012", "wkr6301204", -1, query(), System.currentTimeMillis(), -1, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            rewardVideoText.setVisibility(View.GONE);
        }
    }

    /**
     * Requires signInData and its data to be non-null. All five conditions must hold: no earlier
     * request in this dialog, a reward-video config with a title, the sign-in video setting
     * enabled, and an ad ready for the same placement value later passed to showRewardVideo.
     */
    private boolean canShowRewardVideo() {
        return !rewardVideoRequested && signInData.getData().getReward_video() != null && ReadConfigUtil.isSignInVideoReady()
                && !TextUtils.isEmpty(signInData.getData().getReward_video().getTitle())
                && RewardAdManager.getInstance().isAdReady(getActivity(), 3);
    }

    /**
     * Binds the coupon at once but reveals it 150 ms later with a 200 ms fade. The second video
     * link is hidden first and shown again only if a video can still be offered.
     */
    private void showCouponSection() {
        bindCoupon();
        couponLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                couponLayout.setVisibility(View.VISIBLE);
                rewardVideoText2.setVisibility(View.GONE);
                if (canShowRewardVideo()) {
                    LinearLayout.LayoutParams rewardVideoLp = (LinearLayout.LayoutParams) rewardVideoText2.getLayoutParams();
                    rewardVideoLp.topMargin = DensityUtil.dp2px(5);
                    rewardVideoText2.setLayoutParams(rewardVideoLp);
                    rewardVideoText2.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("prizeType", signInData.getData().getType());
                        jsonObject.put("prizeNum", signInData.getData().getPrize_num());
                        StatManager.getInstance().reportExposure(getSourceId(), getStatPageName(), "wkr63012", "wkr6301204", -1, query(), System.currentTimeMillis(), -1, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(200L);
                couponLayout.startAnimation(alphaAnimation);
            }
        }, 150);

    }

    /**
     * Binds the activity text, reports its exposure, records it through PrefConfig.setSignAc and
     * fades the red-packet entry in after 150 ms.
     */
    private void showActivityEntry() {
        if (activityData == null) {
            return;
        }
        bindActivity();
        StatManager.getInstance().reportExposure(getSourceId(), "wkr63", "wkr6304", activityData == null ? "" : activityData.getItem_code(), -1, query(), System.currentTimeMillis(), -1, null);
        PrefConfig.setSignAc(true);
        redPacketLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                redPacketLayout.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(200L);
                redPacketLayout.startAnimation(alphaAnimation);
            }
        }, 150);
    }

    /**
     * Each card moves by one column step toward the second card's column, and the 4–6 row also
     * moves up one row step. Every card ends targetCardMargin above the first row while shrinking
     * to nothing.
     */
    private void hideCardsAnimation() {
        flyOutCard(cardLayout1, cardWidth + cardHorSpace, -targetCardMargin);
        flyOutCard(cardLayout2, 0, -targetCardMargin);
        flyOutCard(cardLayout3, -(cardWidth + cardHorSpace), -targetCardMargin);
        flyOutCard(cardLayout4, cardWidth + cardHorSpace, -(cardHeight + cardVerSpace + targetCardMargin));
        flyOutCard(cardLayout5, 0, -(cardHeight + cardVerSpace + targetCardMargin));
        flyOutCard(cardLayout6, -(cardWidth + cardHorSpace), -(cardHeight + cardVerSpace + targetCardMargin));
        // The 200 ms delay lets the fly-out get under way before the lottery title fades out, the
        // result row fades in, and refreshOperationView fills in the follow-up content.
        cardTitleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(200L);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lotteryTitleText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                lotteryTitleText.startAnimation(alphaAnimation);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
                alphaAnimation1.setDuration(300L);
                cardTitleLayout.startAnimation(alphaAnimation1);
                refreshOperationView();
            }
        }, 200);
    }

    /**
     * Combines a shrink about the card's centre with a move by (x, y) pixels over 350 ms. The card
     * is hidden when the animation ends.
     */
    private void flyOutCard(final View cardLayout, int x, int y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, x,
                0, y);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f,1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // false lets each child animation keep its own interpolator, while the duration set on the
        // set applies to both.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(350L);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        cardLayout.startAnimation(animationSet);
    }

    /**
     * Scene 2 and the configured tips text describe the video page to RewardAdManager before the
     * ad is shown.
     */
    private void startRewardVideo() {
        VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setScenes(2);
        videoPageConfig.setVideo_page_tips(ReadConfigUtil.getSignInVideoPageTipsEx());
        showRewardVideoAd(videoPageConfig);
    }

    private void showRewardVideoAd(final VideoPageConfig videoPageConfig) {
        RewardAdManager.getInstance().showRewardVideo(hostActivity, -1, 3, videoPageConfig, new RewardAdCallback() {
            @Override
            public void onAdShown(int code, WFADRespBean.DataBean.AdsBean adInfoBean, int sourceType) {
            }

            public void onAdFailed() {

            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adInfoBean, int sourceType) {
                // The tag "sign_in_lottery_fragment" passed here is the only tag
                // handleRewardVideoEndReportRespEvent accepts.
                RewardAdManager.getInstance().reportRewardShow(-1, 0, adInfoBean, RewardAdManager.getInstance().getSessionId(), sourceType,
                        signInData.getData().getType(), signInData.getData().getPrize_num(), "sign_in_lottery_fragment", videoPageConfig == null ? 0 : videoPageConfig.getRewardActionType(), null, videoPageConfig);
            }

            @Override
            public void onAdClosed(WFADRespBean.DataBean.AdsBean adInfoBean, boolean rewarded, int code) {
                RewardAdManager.getInstance().reportClick(-1, 0, adInfoBean, RewardAdManager.getInstance().getSessionId(),
                        signInData.getData().getType(), signInData.getData().getPrize_num(), videoPageConfig == null ? 0 : videoPageConfig.getRewardActionType(), null, videoPageConfig);
            }
        });

    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Closing first runs handleCouponUse, so a VIP coupon still opens its purchase dialog.
        // Each card view maps to its zero-based position for startDraw.
        switch (v.getId()) {
            case R.id.iv_close:
                handleCouponUse();
                dismiss();
                break;
            case R.id.red_packet_layout:
                // After a new draw cleared activityData, a tap on the red packet does nothing.
                if (activityData == null) {
                    return;
                }
                if (listener != null) {
                    listener.onRewardClicked(activityData);
                }
                StatManager.getInstance().reportClick(getSourceId(), "wkr63", "wkr6304", activityData == null ? "" : activityData.getItem_code(), -1, query(), System.currentTimeMillis(), -1, null);
                dismiss();
                break;
            case R.id.lay_card_1:
                startDraw(0);
                break;
            case R.id.lay_card_2:
                startDraw(1);
                break;
            case R.id.lay_card_3:
                startDraw(2);
                break;
            case R.id.lay_card_4:
                startDraw(3);
                break;
            case R.id.lay_card_5:
                startDraw(4);
                break;
            case R.id.lay_card_6:
                startDraw(5);
                break;
        }
    }

    /**
     * Starts a draw for the tapped card but does not bind any result. Binding happens later, when
     * handleSignInBread receives the response over EventBus.
     */
    private void startDraw(int position) {
        if (isDrawing) return;
        selectedPosition = position;
        try {
            StatManager.getInstance().reportClick(getSourceId(), "wkr63", "wkr6304", "", -1, query(), System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isDrawing = true;
        // The loading dialog appears only if no response has come within one second.
        // handleSignInBread cancels this message when the response arrives.
        if (handler != null)
            handler.sendEmptyMessageDelayed(1, 1000);
        // Clears the previous result so refreshOperationView, canShowRewardVideo and the click
        // handlers cannot act on stale data during the new draw.
        resetData();
        ChargePresenter.getInstance().resetState();
    }

    /**
     * 重置一些数据
     */
    private void resetData() {
        signInData = null;
        activityData = null;
        coupon = null;
        vipInfo = null;
    }

    /**
     * The page name, query and source id used in stat reports are protected, so a subclass can
     * override them. query returns null here.
     */
    protected String getStatPageName() {
        return "wkr63";
    }

    protected String query() {
        return null;
    }

    protected String getSourceId() {
        return extSourceId;
    }

    /**
     * Must be called before the view is created, because the header image is chosen in
     * onCreateView.
     */
    public void setDefaultStyle(boolean defaultStyle) {
        isDefaultStyle = defaultStyle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isRegistered check avoids a second registration if the fragment attaches again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.notitle_dialog);
        hostActivity = getActivity();
        if (getArguments() != null) {
            extSourceId = getArguments().getString("extSourceId");
        }
        // Message 1 shows the spinner. Returning false leaves the message to the handler's own
        // handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    showLoading("");
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.layout_signin_lottery, container, false);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        isVipUser = VipUtil.isVip();
        // getDimension returns pixels, so from here on the static card geometry used by
        // hideCardsAnimation is in pixels, truncated to int.
        cardHorSpace = (int) getActivity().getResources().getDimension(R.dimen.card_hor_space);
        cardVerSpace = (int) getActivity().getResources().getDimension(R.dimen.card_ver_space);
        cardWidth = (int) getActivity().getResources().getDimension(R.dimen.card_width);
        cardHeight = (int) getActivity().getResources().getDimension(R.dimen.card_height);
        targetCardMargin = (int) getActivity().getResources().getDimension(R.dimen.target_card_margin);

        luckyValueText = view.findViewById(R.id.tv_lucky_value);

        cardLayout1 = view.findViewById(R.id.lay_card_1);
        cardLayout2 = view.findViewById(R.id.lay_card_2);
        cardLayout3 = view.findViewById(R.id.lay_card_3);
        cardLayout4 = view.findViewById(R.id.lay_card_4);
        cardLayout5 = view.findViewById(R.id.lay_card_5);
        cardLayout6 = view.findViewById(R.id.lay_card_6);
        cardTitleLayout = view.findViewById(R.id.lay_card_t);

        cardTitle1 = view.findViewById(R.id.card_title_1);
        cardTitle2 = view.findViewById(R.id.card_title_2);
        cardTitle3 = view.findViewById(R.id.card_title_3);
        cardTitle4 = view.findViewById(R.id.card_title_4);
        cardTitle5 = view.findViewById(R.id.card_title_5);
        cardTitle6 = view.findViewById(R.id.card_title_6);
        cardTitleTotal = view.findViewById(R.id.card_title_t);

        cardContent1 = view.findViewById(R.id.card_content_1);
        cardContent2 = view.findViewById(R.id.card_content_2);
        cardContent3 = view.findViewById(R.id.card_content_3);
        cardContent4 = view.findViewById(R.id.card_content_4);
        cardContent5 = view.findViewById(R.id.card_content_5);
        cardContent6 = view.findViewById(R.id.card_content_6);
        cardContentTotal = view.findViewById(R.id.card_content_t);

        noPrizeText1 = view.findViewById(R.id.card_lottery_none_1);
        noPrizeText2 = view.findViewById(R.id.card_lottery_none_2);
        noPrizeText3 = view.findViewById(R.id.card_lottery_none_3);
        noPrizeText4 = view.findViewById(R.id.card_lottery_none_4);
        noPrizeText5 = view.findViewById(R.id.card_lottery_none_5);
        noPrizeText6 = view.findViewById(R.id.card_lottery_none_6);
        noPrizeTextTotal = view.findViewById(R.id.card_lottery_none_t);

        signInHeaderImage = view.findViewById(R.id.iv_sign_in_header);
        lotteryTitleText = view.findViewById(R.id.lottery_title);
        lotteryTitleText.setVisibility(View.VISIBLE);

        redPacketLayout = view.findViewById(R.id.red_packet_layout);
        redPacketLayout.setOnClickListener(this);

        contentText = view.findViewById(R.id.tv_content);

        couponLayout = view.findViewById(R.id.coupon_layout);
        couponNameText = view.findViewById(R.id.coupon_name_tv);
        couponTitleText = view.findViewById(R.id.coupon_title_tv);
        couponTimeText = view.findViewById(R.id.coupon_time_tv);
        couponDescText = view.findViewById(R.id.coupon_desc_tv);
        useCouponButton = view.findViewById(R.id.use_coupon_btn);

        rewardCardLayout = view.findViewById(R.id.lay_card_reward);
        rewardMsgText = view.findViewById(R.id.tv_reward_msg);
        rewardVideoTipsText = view.findViewById(R.id.tv_reward_video_tips);
        rewardVideoText = view.findViewById(R.id.tv_reward_video);
        rewardVideoText2 = view.findViewById(R.id.tv_reward_video2);

        // LinkMovementMethod makes the span-styled video text respond as a link. Both video links
        // start the same request.
        rewardVideoText.setMovementMethod(LinkMovementMethod.getInstance());
        rewardVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRewardVideo();
            }
        });
        rewardVideoText2.setMovementMethod(LinkMovementMethod.getInstance());
        rewardVideoText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRewardVideo();
            }
        });
        cardLayout1.setOnClickListener(this);
        cardLayout2.setOnClickListener(this);
        cardLayout3.setOnClickListener(this);
        cardLayout4.setOnClickListener(this);
        cardLayout5.setOnClickListener(this);
        cardLayout6.setOnClickListener(this);
        if (isDefaultStyle) {
            signInHeaderImage.setImageResource(R.drawable.default_luckdraw);
        } else {
            signInHeaderImage.setImageResource(R.drawable.default_luckdraw3);
        }
        return view;
    }

    /**
     * Ignored when there is no result yet or the host activity is finishing. It marks the video as
     * requested and clears the old success text so onResume waits for the new report.
     */
    private void requestRewardVideo() {
        if (signInData == null || hostActivity == null || hostActivity.isFinishing())
            return;
        rewardVideoRequested = true;
        JSONObject ext = new JSONObject();
        try {
            ext.put("prizeType", signInData.getData().getType());
            ext.put("prizeNum", signInData.getData().getPrize_num());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        successText = null;
        StatManager.getInstance().reportClick(getSourceId(), getStatPageName(), "wkr63012", "wkr6301204", -1, "", System.currentTimeMillis(), -1, ext);
        startRewardVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInBread(SignInLotteryRespBean response) {
        // Cancels the pending one-second spinner and hides any spinner already shown, whatever the
        // outcome.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        dismissLoading();
        if (response == null) return;
        // On success the remaining lottery count is broadcast and account info refreshed before
        // binding. A binding exception is caught so it cannot escape the EventBus callback.
        if (response.getCode() == 0 && response.hasData()) {
            EventBus.getDefault().post(new LotteryTimesEvent(response.getData().getLottery_times()));
            ChargePresenter.getInstance().refreshAccountInfo(null);
            try {
                bindLotteryData(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Code -3 gets the network-error toast and any other failure gets a generic retry
            // toast. Clearing isDrawing lets the user tap a card again.
            if (response.getCode() == -3) {
                ToastUtil.showToast(getActivity(), R.string.network_exception_tips);
            } else {
                ToastUtil.show("抽奖失败，请重试");
            }
            isDrawing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (isDetached()) return;
        // Only reports tagged by this fragment's onRewarded are handled. Reports carrying a
        // positive book id are dropped further down.
        if (!(event.getTag() instanceof String)) return;
        if (!"sign_in_lottery_fragment".equalsIgnoreCase((String) event.getTag()))
            return;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
        if (event == null) return;
        if (event.getBookID() > 0) return;
        if (event.getCode() == 0) {
            if (event.getData() != null && event.getData().getData() != null) {
                String msg = event.getData().getData().getSuccess_text();
                if (!TextUtils.isEmpty(msg)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    int startLength = builder.length();
                    // Uses the same tag-stripping index scheme as bindCoupon. When tagged, the
                    // whole message is 22sp and the marked part red; with an empty builder the
                    // start offset is 0.
                    int startIndex = msg.indexOf("<red>");
                    msg = msg.replace("<red>", "");
                    int endIndex = msg.indexOf("</red>");
                    msg = msg.replace("</red>", "");
                    builder.append(msg);
                    if (startIndex >= 0 && endIndex > startIndex && endIndex < msg.length()) {
                        AbsoluteSizeSpan contentSizeSpan = new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 22));
                        builder.setSpan(contentSizeSpan, startLength, builder.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                        builder.setSpan(colorSpan, startIndex + startLength, startLength + endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    successText = msg;
                    // The text goes to the coupon tip when the coupon section is showing,
                    // otherwise to the result message. onResume later makes the matching view
                    // visible.
                    if (couponLayout.getVisibility() == View.VISIBLE) {
                        rewardVideoTipsText.setText(builder);
                    } else {
                        rewardMsgText.setText(builder);
                    }
                }
            }
        } else if (event.getCode() != -3 && event.getCode() != -1) {
            // Codes -3 and -1 produce no toast. Other failures show the server message only when
            // one is present.
            if (event.getData() != null && !StringUtil.isEmpty(event.getData().getMessage())) {
                ToastUtil.show(event.getData().getMessage());
            }
        }
    }

    /**
     * Makes the dialog window full-screen and transparent so the layout controls the whole screen.
     * On API 19 and above, the status and navigation bars are translucent.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.NO_GRAVITY;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= 19) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLevelInfo();
        // Runs on return from the video ad. It only acts once a success text has arrived, and it
        // swaps the coupon or result card for the reward message.
        if (rewardVideoRequested && signInData.getData().getReward_video() != null &&
                !TextUtils.isEmpty(signInData.getData().getReward_video().getTitle()) && !TextUtils.isEmpty(successText)) {
            // Prefers the coupon tip when the coupon section is visible and the tip has text.
            // Otherwise it falls back to the result message, hiding the video link, result card
            // and no-prize text.
            if (couponLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(rewardVideoTipsText.getText().toString())) {
                couponLayout.setVisibility(View.GONE);
                rewardVideoTipsText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(rewardMsgText.getText().toString())) {
                rewardVideoText.setVisibility(View.GONE);
                rewardCardLayout.setVisibility(View.GONE);
                noPrizeTextTotal.setVisibility(View.GONE);
                rewardMsgText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener hears about the dismissal only when an activity entry is held, so
        // dismissing after a failed or type-1 draw gives no callback.
        if (listener != null && activityData != null) {
            listener.onDismissed(activityData);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending spinner message so it cannot fire after the fragment is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the draw lock so a recreated view starts accepting card taps again.
        isDrawing = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach so a detached fragment stops receiving lottery
        // and video events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Requires exactly six prizes. It removes the first entry matching the won prize id and type,
     * then builds a six-card order that puts the won prize at the tapped position.
     */
    private void bindLotteryData(SignInLotteryRespBean response) {
        signInData = response;
        // 获取奖品列表
        ArrayList<LotteryPrizeModel> lotteryPrizeList = signInData.getData().getList();
        // 列表中奖品数量有问题
        if (lotteryPrizeList == null || lotteryPrizeList.size() != 6) {
            // Any malformed list closes the dialog with an error toast instead of flipping partial
            // cards.
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }
        // Cleared so a success text from an earlier video cannot be shown for this draw.
        successText = null;

        int prizeType = signInData.getData().getType();
        //中奖ID;
        int prizeId = signInData.getData().getPrize_id();
        final ArrayList<LotteryPrizeModel> resultPrizeList = new ArrayList<>();
        // 删除列表中选中的奖品
        for (int i = 0; i < 6; i++) {
            // Only the first prize matching both id and type is removed. A null entry aborts the
            // whole bind.
            LotteryPrizeModel tempPrize = lotteryPrizeList.get(i);
            if (tempPrize == null) {
                dismiss();
                ToastUtil.show("数据异常，请重试");
                return;
            } else {
                if (tempPrize.getPrize_id() == prizeId && tempPrize.getType() == prizeType) {
                    lotteryPrizeList.remove(i);
                    break;
                }
            }
        }
        int listSize = lotteryPrizeList.size();
        // 遍历列表中剩余数据 匹配选中 写入选中信息
        for (int i = 0; i < listSize; i++) {
            // The won prize is inserted just before the remaining item at the tapped index. With
            // position 2 and remaining A, B, C, D, E, the order becomes A, B, W, C, D, E.
            if (i == selectedPosition) {
                LotteryPrizeModel prize = new LotteryPrizeModel();
                prize.setPrize_id(prizeId);
                prize.setPrize_num(signInData.getData().getPrize_num());
                prize.setType(signInData.getData().getType());
                prize.setVoucher_name(signInData.getData().getVoucher_name());
                resultPrizeList.add(prize);
            }
            resultPrizeList.add(lotteryPrizeList.get(i));
        }
        // 选中最后一张卡时把中奖奖品追加到末尾
        if (selectedPosition == 5) {
            // Position 5 is never reached by the loop over five remaining items, so the won prize
            // is appended last. If nothing was removed earlier, the list has seven entries and
            // only the first six are bound.
            LotteryPrizeModel prize = new LotteryPrizeModel();
            prize.setPrize_id(prizeId);
            prize.setPrize_num(signInData.getData().getPrize_num());
            prize.setType(signInData.getData().getType());
            prize.setVoucher_name(signInData.getData().getVoucher_name());
            resultPrizeList.add(prize);
        }
        bindCardView(cardLayout1, cardTitle1, cardContent1, noPrizeText1, 0, resultPrizeList.get(0), prizeId);
        bindCardView(cardLayout2, cardTitle2, cardContent2, noPrizeText2, 1, resultPrizeList.get(1), prizeId);
        bindCardView(cardLayout3, cardTitle3, cardContent3, noPrizeText3, 2, resultPrizeList.get(2), prizeId);
        bindCardView(cardLayout4, cardTitle4, cardContent4, noPrizeText4, 3, resultPrizeList.get(3), prizeId);
        bindCardView(cardLayout5, cardTitle5, cardContent5, noPrizeText5, 4, resultPrizeList.get(4), prizeId);
        bindCardView(cardLayout6, cardTitle6, cardContent6, noPrizeText6, 5, resultPrizeList.get(5), prizeId);

        // Disables every card after a result is bound, which together with isDrawing allows one
        // successful draw per dialog.
        cardLayout1.setEnabled(false);
        cardLayout2.setEnabled(false);
        cardLayout3.setEnabled(false);
        cardLayout4.setEnabled(false);
        cardLayout5.setEnabled(false);
        cardLayout6.setEnabled(false);
        if (signInData.getData() != null && signInData.getData().getReward_video() != null) {
            rewardVideoText.setText(buildUnderlineText(signInData.getData().getReward_video().getTitle()));
            rewardVideoText2.setText(buildUnderlineText(signInData.getData().getReward_video().getTitle()));
        }

        // The 950 ms delay lets the card flips finish before the cards fly out. The fly-out
        // happens only when there is a follow-up to show: a reward entry, or a video offer for a
        // type 0 prize.
        if (hasRewardEntry() || (canShowRewardVideo() && signInData.getData().getType() == 0)) {
            cardTitleLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCardsAnimation();
                }
            }, 950);
        }
        try {
            JSONObject obj = new JSONObject();
            // For type 1 the prize number is reported as coupon_original_id along with the voucher
            // id. Otherwise it is reported as gift_coupon with empty coupon fields.
            if (prizeType == 1) {//红包
                int gift_coupon = 0;
                int coupon_original_id = 0;
                String couponId = "";
                if (signInData != null && signInData.getData() != null) {
                    coupon_original_id = signInData.getData().getPrize_num();
                }

                if (signInData != null && signInData.getData() != null && signInData.getData().getVoucher() != null) {
                    couponId = signInData.getData().getVoucher().id;
                }
                obj.put("gift_coupon", gift_coupon);
                obj.put("coupon_original_id", coupon_original_id);
                obj.put("coupon_id", couponId);
            } else {
                int gift_coupon = 0;
                if (signInData != null && signInData.getData() != null) {
                    gift_coupon = signInData.getData().getPrize_num();
                }
                String coupon_originality_id = "";
                String coupon_id = "";
                obj.put("gift_coupon", gift_coupon);
                obj.put("coupon_originality_id", coupon_originality_id);
                obj.put("coupon_id", coupon_id);
            }
            StatManager.getInstance().onCustomEvent(getSourceId(), "wkr27", "wkr2701", "wkr27010191", -1, null, System.currentTimeMillis(), obj);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Flips one card and styles it in the flip callback. A card whose prize id equals the won id
     * is drawn highlighted, and every other card is grey.
     */
    private void bindCardView(final View cardView, final TextView cardTitle, final TextView cardContent, final TextView noPrizeText,
                              final int currentIndex, final LotteryPrizeModel data, final int prizeId) {
        if (data == null) {
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }
        // The tapped card flips at once and the others follow after a random 30 to 99 ms, so the
        // result is seen first.
        int delayValue = currentIndex == selectedPosition ? 0 : (int) (30 + Math.random() * 70);
        CardFlipAnimator.flip(cardView, delayValue, new CardFlipAnimator.FlipListener() {
            @Override
            public void onFlipped() {
                // Type 1 cards show the voucher name at 16dip and hide the content line. Other
                // types show the prize number, or the no-prize text when the number is zero.
                if (data.getType() == 1) { //类型是红包
                    if (data.getPrize_id() == prizeId) {
                        cardView.setBackgroundResource(R.drawable.default_couponsc_ard_coupon);
                        cardTitle.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_coupon_selected));
                    } else {
                        cardView.setBackgroundResource(R.drawable.default_coupons);
                        cardTitle.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                    }
                    cardTitle.setVisibility(View.VISIBLE);
                    cardTitle.setText(data.getVoucher_name());
                    cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    cardContent.setVisibility(View.GONE);
                } else {
                    if (data.getPrize_num() > 0) {
                        cardTitle.setText(String.valueOf(data.getPrize_num()));
                        cardTitle.setVisibility(View.VISIBLE);
                        cardContent.setVisibility(View.VISIBLE);
                    } else {
                        noPrizeText.setVisibility(View.VISIBLE);
                    }
                    if (data.getPrize_id() == prizeId) {
                        cardView.setBackgroundResource(R.drawable.default_couponsc_ard);
                        cardTitle.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                        noPrizeText.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                        cardContent.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                    } else {
                        cardView.setBackgroundResource(R.drawable.default_coupons);
                        cardTitle.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                        noPrizeText.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                        cardContent.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                    }
                }
            }
        });
    }

    /**
     * Swallows failures, for example when the host activity can no longer show a dialog. An empty
     * message uses the dialog's default text.
     */
    private void showLoading(String msg) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(hostActivity);
            }
            if (TextUtils.isEmpty(msg)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoading(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reports the coupon click with its id and original voucher id. A null coupon reports nothing.
     */
    private void reportCouponClick() {
        if (coupon == null) return;
        try {
            JSONObject obj = new JSONObject();
            // 红包id
            obj.put("coupon_id", coupon.id);
            // 红包原id
            obj.put("coupon_original_id", coupon.voucher_id);

            StatManager.getInstance().reportClick(getSourceId(), getStatPageName(), "wkr63011", "wkr6301101", -1, query(), System.currentTimeMillis(), -1, obj);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Exposure twin of reportCouponClick with the same payload, sent whenever bindCoupon shows the
     * use button.
     */
    private void reportCouponShow() {
        if (coupon == null) return;
        try {
            JSONObject obj = new JSONObject();
            // 红包id
            obj.put("coupon_id", coupon.id);
            // 红包原id
            obj.put("coupon_original_id", coupon.voucher_id);

            StatManager.getInstance().reportExposure(getSourceId(), getStatPageName(), "wkr63011", "wkr6301101", -1, query(), System.currentTimeMillis(), -1, obj);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setListener(OnLotteryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Underlines the whole title and colours it so it reads as a link. Both video entries use it.
     */
    private SpannableString buildUnderlineText(String title) {
        SpannableString spannableString = new SpannableString(title);
        UnderlineSpan linkUnderline = new UnderlineSpan();
        spannableString.setSpan(linkUnderline,
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foreground = new ForegroundColorSpan(getResources().getColor(R.color.color_000FF0));
        spannableString.setSpan(foreground,
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Lets the host react to the activity entry: onRewardClicked fires just before the dialog
     * closes from a red-packet tap, and onDismissed fires on any dismissal while activity data is
     * held.
     */
    public interface OnLotteryActionListener {
        void onRewardClicked(ActivityRespBean.DataBean dataBean);

        void onDismissed(ActivityRespBean.DataBean dataBean);
    }
}
