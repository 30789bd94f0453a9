/*
 * Shows a six-card lottery dialog: tapping a card requests a draw, and the response turns every
 * card over to reveal the prize list, with the won prize placed on the tapped card. Clicks go
 * through onClick to pickCard, which records the card index, sets the picking flag and asks
 * ChargePresenter for a draw. The answer comes back as a LotteryRespBean on the EventBus to
 * handleLottery. A Handler shows a loading dialog if no answer has arrived after one second, and
 * handleLottery cancels it. When the won prize carries a voucher, timed animations shrink the
 * cards away, fade the title and reveal a coupon panel whose button opens the coupon link and
 * reports statistics.
 */
package com.zennora.reader.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.event.LotteryCompleteEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.LotteryPrizeModel;
import com.zennora.reader.mvp.model.RespBean.LotteryRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.animation.CardFlipAnimator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds six cards, each with a layout, title, content and none-text view, plus the coupon panel;
 * the numbered fields 1 to 6 line up with card indexes 0 to 5 used by pickCard and
 * showLotteryResult.
 */
public class LotteryDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Card geometry in pixels used for the slide offsets in hideCardsAndShowCoupon; onCreateView
     * replaces these initial values from dimension resources, and because the fields are static
     * every instance sees the values loaded by the last created view.
     */
    private static int cardHorSpace = 14;
    private static int cardVerSpace = 16;
    private static int cardWidth = 80;
    private static int cardHeight = 100;
    private static int targetCardMargin = 35;
    private View rootView;
    private View closeButton;
    private View cardLayout1;
    private View cardLayout2;
    private View cardLayout3;
    private View cardLayout4;
    private View cardLayout5;
    private View cardLayout6;
    private TextView cardTitle1;
    private TextView cardTitle2;
    private TextView cardTitle3;
    private TextView cardTitle4;
    private TextView cardTitle5;
    private TextView cardTitle6;
    private TextView cardContent1;
    private TextView cardContent2;
    private TextView cardContent3;
    private TextView cardContent4;
    private TextView cardContent5;
    private TextView cardContent6;
    private TextView cardNoneText1;
    private TextView cardNoneText2;
    private TextView cardNoneText3;
    private TextView cardNoneText4;
    private TextView cardNoneText5;
    private TextView cardNoneText6;

    private TextView lotteryTitle;
    private View couponLayout;
    private TextView couponNameView;
    private TextView couponTitleView;
    private TextView couponTimeView;
    private TextView couponDescView;
    private TextView useCouponButton;

    /**
     * Index 0 to 5 of the tapped card, set by pickCard and read by showLotteryResult and
     * flipCardAndBind to place the won prize and choose its flip time.
     */
    private int selectedIndex;
    /**
     * True from a tap until handleLottery finishes, so taps during a pending draw are ignored.
     */
    private boolean picking;
    private Handler handler;
    /**
     * Kept so that hasVoucherPrize and notifyVoucherAndShowCoupon can read the response from
     * delayed callbacks.
     */
    private LotteryRespBean lotteryResp;
    /**
     * Set in notifyVoucherAndShowCoupon; bindCoupon and both statistics methods return at once
     * while it is null.
     */
    private CouponBean coupon;
    /**
     * Created lazily by showLoading the first time the delayed loading message fires.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Looks up every view from rootView and routes the close button and the six cards to onClick.
     * It must run after inflation in onCreateView, and it returns early when there is no root. The
     * title is made visible here because hideCardsAndShowCoupon later fades it out and sets it
     * gone.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }
        closeButton = rootView.findViewById(R.id.iv_close);
        cardLayout1 = rootView.findViewById(R.id.lay_card_1);
        cardLayout2 = rootView.findViewById(R.id.lay_card_2);
        cardLayout3 = rootView.findViewById(R.id.lay_card_3);
        cardLayout4 = rootView.findViewById(R.id.lay_card_4);
        cardLayout5 = rootView.findViewById(R.id.lay_card_5);
        cardLayout6 = rootView.findViewById(R.id.lay_card_6);


        cardTitle1 = (TextView) rootView.findViewById(R.id.card_title_1);
        cardTitle2 = (TextView) rootView.findViewById(R.id.card_title_2);
        cardTitle3 = (TextView) rootView.findViewById(R.id.card_title_3);
        cardTitle4 = (TextView) rootView.findViewById(R.id.card_title_4);
        cardTitle5 = (TextView) rootView.findViewById(R.id.card_title_5);
        cardTitle6 = (TextView) rootView.findViewById(R.id.card_title_6);

        cardContent1 = (TextView) rootView.findViewById(R.id.card_content_1);
        cardContent2 = (TextView) rootView.findViewById(R.id.card_content_2);
        cardContent3 = (TextView) rootView.findViewById(R.id.card_content_3);
        cardContent4 = (TextView) rootView.findViewById(R.id.card_content_4);
        cardContent5 = (TextView) rootView.findViewById(R.id.card_content_5);
        cardContent6 = (TextView) rootView.findViewById(R.id.card_content_6);

        cardNoneText1 = (TextView) rootView.findViewById(R.id.card_lottery_none_1);
        cardNoneText2 = (TextView) rootView.findViewById(R.id.card_lottery_none_2);
        cardNoneText3 = (TextView) rootView.findViewById(R.id.card_lottery_none_3);
        cardNoneText4 = (TextView) rootView.findViewById(R.id.card_lottery_none_4);
        cardNoneText5 = (TextView) rootView.findViewById(R.id.card_lottery_none_5);
        cardNoneText6 = (TextView) rootView.findViewById(R.id.card_lottery_none_6);

        lotteryTitle = (TextView) rootView.findViewById(R.id.lottery_title);
        lotteryTitle.setVisibility(View.VISIBLE);

        couponLayout = rootView.findViewById(R.id.coupon_layout);
        couponNameView = (TextView) rootView.findViewById(R.id.coupon_name_tv);
        couponTitleView = (TextView) rootView.findViewById(R.id.coupon_title_tv);
        couponTimeView = (TextView) rootView.findViewById(R.id.coupon_time_tv);
        couponDescView = (TextView) rootView.findViewById(R.id.coupon_desc_tv);
        useCouponButton = (TextView) rootView.findViewById(R.id.use_coupon_btn);

        closeButton.setOnClickListener(this);

        cardLayout1.setOnClickListener(this);
        cardLayout2.setOnClickListener(this);
        cardLayout3.setOnClickListener(this);
        cardLayout4.setOnClickListener(this);
        cardLayout5.setOnClickListener(this);
        cardLayout6.setOnClickListener(this);
    }

    /**
     * Shrinks a card to zero about its centre while sliding it by xTo and yTo pixels. Fill-after
     * keeps the shrunk, moved state when the set ends, so the card does not snap back before it is
     * made invisible.
     */
    private void animateCardOut(View view, final int xTo, final int yTo) {
        Animation transAnim = new TranslateAnimation(0, xTo, 0, yTo);
        transAnim.setFillEnabled(true);
        transAnim.setFillAfter(true);

        Animation scaleAniim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Passing false lets each child keep its own interpolator; the 350 ms duration set on the
        // group is applied to both children, including the translation added after it.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(scaleAniim);
        animationSet.setDuration(350);
        animationSet.addAnimation(transAnim);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        view.startAnimation(animationSet);
    }

    /**
     * Receives the draw result on the main thread. It first cancels the pending loading message
     * and closes any loader. It then reveals the result on success, shows a network toast for code
     * -3, or toasts the server message with a fallback text. A non-null response always ends by
     * posting LotteryCompleteEvent with its code and clearing picking so another draw can start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLottery(LotteryRespBean lotteryResp) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        dismissLoading();

        if (lotteryResp == null) {
            return;
        }
        // 抽奖成功
        if (lotteryResp.getCode() == 0 && lotteryResp.hasData()) {
            ChargePresenter.getInstance().refreshAccountInfo(null);
            // Exceptions while building and binding the cards are printed and swallowed, so the
            // completion event below is still posted.
            try {
                showLotteryResult(lotteryResp);

                ChargePresenter.getInstance().refreshAccountInfo(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (lotteryResp.getCode() == -3) { // 网络异常
            ToastUtil.showToast(getContext(), R.string.network_exception_tips);
        } else {
            // 提示错误
            String tips = lotteryResp.getMessage();
            if (TextUtils.isEmpty(tips)) {
                ToastUtil.show("抽奖失败，请重试");
            } else {
                ToastUtil.show(tips);
            }
        }
        EventBus.getDefault().post(new LotteryCompleteEvent(lotteryResp.getCode()));
        picking = false;
    }


    /**
     * Rebuilds the six-prize list so the won prize lands on the tapped card, flips every card with
     * its prize, disables the cards, and starts the coupon sequence 950 ms later when a voucher is
     * attached. The list must hold exactly six non-null entries; otherwise a toast is shown and no
     * card is flipped.
     */
    private void showLotteryResult(LotteryRespBean lotteryResp) {
        this.lotteryResp = lotteryResp;
        List<LotteryPrizeModel> prizes = lotteryResp.getData().getList();
        if (prizes == null || prizes.size() != 6) {
            ToastUtil.show("数据异常，请重试");
            return;
        }
        int lotteryPrizeId = lotteryResp.getData().getPrize_id();
        int lotteryPrizeType = lotteryResp.getData().getType();
        List<LotteryPrizeModel> prizesCopy = new ArrayList<>();

        // Removes the first entry whose prize id and type both match the won prize, leaving the
        // other five in their original order.
        for (int i = 0; i < 6; i++) {
            LotteryPrizeModel prize = prizes.get(i);
            if (prize == null) {
                ToastUtil.show("数据异常，请重试");
                return;
            }

            if (prize.getPrize_id() == lotteryPrizeId && prize.getType() == lotteryPrizeType) {
                prizes.remove(i);
                break;
            }
        }

        // Place the won prize at the position of the picked card
        int size = prizes.size();
        // Inserts a copy of the won prize before the entry at selectedIndex. Example: with five
        // remaining entries A to E and selectedIndex 2, the result is A, B, won, C, D, E, so index
        // 2 holds the won prize.
        for (int i = 0; i < size; i++) {
            if (i == selectedIndex) {
                // The copy takes type, prize_num and voucher_name from the top-level response data
                // rather than from the removed list entry.
                LotteryPrizeModel clone = new LotteryPrizeModel();
                clone.setPrize_id(lotteryPrizeId);
                clone.setType(lotteryResp.getData().getType());
                clone.setPrize_num(lotteryResp.getData().getPrize_num());
                clone.setVoucher_name(lotteryResp.getData().getVoucher_name());
                prizesCopy.add(clone);
            }
            prizesCopy.add(prizes.get(i));
        }

        // With five remaining entries the loop stops at index 4, so a tap on the last card appends
        // the won prize after them: A to E, then won.
        if (selectedIndex == 5) {
            LotteryPrizeModel clone = new LotteryPrizeModel();
            clone.setPrize_id(lotteryPrizeId);
            clone.setType(lotteryResp.getData().getType());
            clone.setPrize_num(lotteryResp.getData().getPrize_num());
            clone.setVoucher_name(lotteryResp.getData().getVoucher_name());
            prizesCopy.add(clone);
        }

        flipCardAndBind(cardLayout1, cardTitle1, cardContent1, cardNoneText1, 0, prizesCopy.get(0), lotteryPrizeId);
        flipCardAndBind(cardLayout2, cardTitle2, cardContent2, cardNoneText2, 1, prizesCopy.get(1), lotteryPrizeId);
        flipCardAndBind(cardLayout3, cardTitle3, cardContent3, cardNoneText3, 2, prizesCopy.get(2), lotteryPrizeId);
        flipCardAndBind(cardLayout4, cardTitle4, cardContent4, cardNoneText4, 3, prizesCopy.get(3), lotteryPrizeId);
        flipCardAndBind(cardLayout5, cardTitle5, cardContent5, cardNoneText5, 4, prizesCopy.get(4), lotteryPrizeId);
        flipCardAndBind(cardLayout6, cardTitle6, cardContent6, cardNoneText6, 5, prizesCopy.get(5), lotteryPrizeId);

        // Disabling the cards blocks clicks after the result is shown; picking alone is cleared at
        // the end of handleLottery.
        cardLayout1.setEnabled(false);
        cardLayout2.setEnabled(false);
        cardLayout3.setEnabled(false);
        cardLayout4.setEnabled(false);
        cardLayout5.setEnabled(false);
        cardLayout6.setEnabled(false);

        if (hasVoucherPrize()) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCardsAndShowCoupon();
                }
            }, 950);
        }

    }

    /**
     * True when the response carries any voucher object, whatever its type;
     * notifyVoucherAndShowCoupon additionally requires type 1 before it shows the coupon.
     */
    private boolean hasVoucherPrize() {
        return lotteryResp != null && lotteryResp.getData() != null && lotteryResp.getData().getVoucher() != null;
    }

    /**
     * Slides the first and third card of each row sideways by one card width plus gap toward the
     * middle column while they shrink, lifts every card by targetCardMargin, and lifts the second
     * row by a further card height plus vertical gap. With cards laid out in two rows of three,
     * all six converge above the middle card of the first row. Example with the initial field
     * values 80, 14, 100, 16 and 35: card 1 moves by (94, -35) and card 6 by (-94, -151).
     */
    private void hideCardsAndShowCoupon() {
        animateCardOut(cardLayout1, cardWidth + cardHorSpace, -targetCardMargin);
        animateCardOut(cardLayout2, 0, -targetCardMargin);
        animateCardOut(cardLayout3, -(cardHorSpace + cardWidth), -targetCardMargin);
        animateCardOut(cardLayout4, cardWidth + cardHorSpace, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout5, 0, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout6, -(cardHorSpace + cardWidth), -(cardHeight + cardVerSpace + targetCardMargin));

        // 200 ms into the 350 ms shrink, the title fades out over 200 ms and is then removed from
        // layout, while the coupon sequence starts at the same time.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lotteryTitle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                lotteryTitle.startAnimation(animation);

                notifyVoucherAndShowCoupon();
            }
        }, 200);
    }

    /**
     * Runs from a delayed callback, so it stops when the fragment has no activity, is detached or
     * is not visible. Only a type 1 prize with a voucher stores the coupon, posts
     * VoucherChangeEvent with the coupon id and shows the coupon panel.
     */
    private void notifyVoucherAndShowCoupon() {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (!isVisible()) {
            return;
        }

        if (lotteryResp != null && lotteryResp.getData() != null && lotteryResp.getData().getType() == 1
                && (coupon = lotteryResp.getData().getVoucher()) != null) {
            EventBus.getDefault().post(new VoucherChangeEvent(1, coupon.id));

            showCouponCard();
        }
    }

    /**
     * Fills the coupon views at once, then after a further 150 ms makes the panel visible and
     * fades it in over 200 ms.
     */
    private void showCouponCard() {
        bindCoupon();

        couponLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                couponLayout.setVisibility(View.VISIBLE);
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                couponLayout.startAnimation(animation);
            }
        }, 150);
    }

    /**
     * Flips one card and, once CardFlipAnimator reports the flip, styles it for its prize. A null
     * prize dismisses the dialog with a toast. Type 1 prizes show the voucher name in 16 dp text
     * without the content line. Other types show the amount in the title plus the content line, or
     * the none text when the amount is zero or less. A card whose prize id equals the won id gets
     * the selected background and colour; every other card turns grey.
     */
    private void flipCardAndBind(final View cardLayout, final TextView cardTitle, final TextView cardContent, final TextView cardNoneText, int index, final LotteryPrizeModel prize, final int lotteryPrizeId) {
        if (prize == null) {
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }
        // The tapped card passes 0; every other card gets 30 plus a random fraction of 70,
        // truncated to an int, so its value lies between 30 and 99.
        int time = (int) ((index == selectedIndex ? 0 : 30 + Math.random() * 70));
        CardFlipAnimator.flip(cardLayout, time, new CardFlipAnimator.FlipListener() {
            @Override
            public void onFlipped() {
                if (prize.getType() == 1) {
// 优惠券
                    if (prize.getPrize_id() == lotteryPrizeId) {
                        cardLayout.setBackgroundResource(R.drawable.default_couponsc_ard_coupon);
                        cardTitle.setTextColor(WKRApplication.get().getResources().getColor(R.color.reader_sign_in_coupon_selected));
                    } else {
                        cardLayout.setBackgroundResource(R.drawable.default_coupons);
                        cardTitle.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
                    }
                    cardTitle.setVisibility(View.VISIBLE);
                    cardTitle.setText(prize.getVoucher_name());
                    cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    cardContent.setVisibility(View.GONE);
                } else {
                    if (prize.getPrize_num() > 0) {
                        cardTitle.setText(String.valueOf(prize.getPrize_num()));
                        cardTitle.setVisibility(View.VISIBLE);
                        cardContent.setVisibility(View.VISIBLE);
                    } else {
                        cardNoneText.setVisibility(View.VISIBLE);
                    }

                    if (prize.getPrize_id() == lotteryPrizeId) {
                        cardLayout.setBackgroundResource(R.drawable.default_couponsc_ard);
                        cardTitle.setTextColor(WKRApplication.get().getResources().getColor(R.color.reader_sign_in_selected));
                        cardNoneText.setTextColor(WKRApplication.get().getResources().getColor(R.color.reader_sign_in_selected));
                        cardContent.setTextColor(WKRApplication.get().getResources().getColor(R.color.reader_sign_in_selected));
                    } else {
                        cardLayout.setBackgroundResource(R.drawable.default_coupons);
                        cardTitle.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
                        cardNoneText.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
                        cardContent.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));

                    }
                }
            }
        });
    }

    /**
     * Reports a click on the coupon button with the coupon id and its voucher_id in the extra
     * JSON. Any failure, including while building the JSON, is printed and ignored, so navigation
     * in the click listener still follows.
     */
    private void reportCouponClick() {
        if (coupon == null) {
            return;
        }
        try {
            JSONObject extSource = new JSONObject();
            extSource.put("coupon_id", coupon.id);
            extSource.put("coupon_original_id", coupon.voucher_id);
            StatManager.getInstance().reportClick(getStatSource(), getPageId(),
                    "wkr14103",
                    "wkr1410302",
                    -1, query(), System.currentTimeMillis(),
                    -1, extSource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends the same payload as reportCouponClick as an exposure; bindCoupon calls it only when
     * the use button is shown.
     */
    private void reportCouponShow() {
        if (coupon == null) {
            return;
        }
        try {
            JSONObject extSource = new JSONObject();
            extSource.put("coupon_id", coupon.id);
            extSource.put("coupon_original_id", coupon.voucher_id);
            StatManager.getInstance().reportExposure(getStatSource(), getPageId(),
                    "wkr14103",
                    "wkr1410302",
                    -1, query(), System.currentTimeMillis(),
                    -1, extSource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.lay_card_1:
                pickCard(0);
                break;
            case R.id.lay_card_2:
                pickCard(1);
                break;
            case R.id.lay_card_3:
                pickCard(2);
                break;
            case R.id.lay_card_4:
                pickCard(3);
                break;
            case R.id.lay_card_5:
                pickCard(4);
                break;
            case R.id.lay_card_6:
                pickCard(5);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores taps while a draw is pending. Otherwise it records the card, sets picking and
     * schedules the loader for one second later, so a response that handleLottery receives sooner
     * removes the message before any loader appears. The result itself arrives asynchronously
     * through the EventBus.
     */
    private void pickCard(int position) {
        if (picking) {
            return;
        }
        this.selectedIndex = position;
        picking = true;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        ChargePresenter.getInstance().requestLottery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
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
        getDialog().setCanceledOnTouchOutside(false);

        rootView = inflater.inflate(R.layout.dialog_lottery, container, false);

        cardHorSpace = (int) getActivity().getResources().getDimension(R.dimen.card_hor_space);
        cardVerSpace = (int) getActivity().getResources().getDimension(R.dimen.card_ver_space);
        cardWidth = (int) getActivity().getResources().getDimension(R.dimen.card_width);
        cardHeight = (int) getActivity().getResources().getDimension(R.dimen.card_height);
        targetCardMargin = (int) getActivity().getResources().getDimension(R.dimen.target_card_margin);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Closes the loader only when one exists and is showing, so it does nothing when none was ever
     * created.
     */
    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the loader once from the activity and reuses it afterwards; an empty message uses
     * the loader's default text. Any exception is printed and swallowed.
     */
    private void showLoading(String message) {
        try {
            if (loadingDialog == null && getActivity() != null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (TextUtils.isEmpty(message)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoading(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the coupon panel from the coupon field: the name with its marked part enlarged, the
     * title, the validity text, the description and the use button.
     */
    private void bindCoupon() {
        if (coupon == null) {
            return;
        }
        String couponName = coupon.name;
        SpannableStringBuilder couponNameSpannable = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(couponName)) {
            // The part between <b> and </b> is shown larger
            int highLightStart = couponName.indexOf("<b>");
            couponName = couponName.replace("<b>", "");
            // Each index is taken after the previous tag is removed, so both refer to the final
            // text. Example: 'save <b>5</b> off' gives start 5; 'save 5</b> off' then gives end 6,
            // and the final 'save 5 off' gets 33 dp for '5' and 11 dp everywhere else.
            int highLightEnd = couponName.indexOf("</b>");
            couponName = couponName.replace("</b>", "");
            couponNameSpannable.append(couponName);
            // Spans are applied only when both tags were found in order and the end lies inside
            // the text; otherwise the name stays plain. dp2px turns the dp sizes into the pixel
            // sizes that AbsoluteSizeSpan expects.
            if (highLightStart >= 0 && highLightEnd > highLightStart && highLightEnd < couponName.length()) {
                couponNameSpannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.get(), 11f)), 0, couponNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponNameSpannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.get(), 33f)), highLightStart, highLightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        couponNameView.setText(couponNameSpannable);

        couponTitleView.setText(coupon.title);

        long currentTime = System.currentTimeMillis();
        // begin_time and end_time are in seconds and are scaled to milliseconds here. Before
        // expiry, the remaining days are the floor of the remaining milliseconds divided by
        // 86,400,000, so 2.5 days left shows 2. After expiry, the begin and end dates are shown
        // instead.
        if (currentTime <= (coupon.end_time * 1000L)) {
            int remainDays = (int) Math.floor((coupon.end_time * 1000L - currentTime) / 8.64E7);
            couponTimeView.setText("" + remainDays + "日内有效");
        } else {
            String beginTimeStr = DateUtil2.formatDate(coupon.begin_time * 1000L, "yyyy/MM/dd");
            String endTimeStr = DateUtil2.formatDate(coupon.end_time * 1000L, "yyyy/MM/dd");
            couponTimeView.setText(beginTimeStr + " - " + endTimeStr);
        }

        couponDescView.setText(coupon.desc);
        // The button is shown, and an exposure reported, only when a link exists; the click
        // listener is attached in either case.
        if (!TextUtils.isEmpty(coupon.link_url)) {
            useCouponButton.setVisibility(View.VISIBLE);
            reportCouponShow();
        } else {
            useCouponButton.setVisibility(View.GONE);
        }
        useCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCouponClick();

                if (coupon != null) {
                    // The decoded link is used only to test for emptiness; the raw link is what
                    // gets parsed and extended with source=wkr1410302. The dialog is dismissed
                    // after the click even when no link is opened.
                    String linkUrl = URLDecoder.decode(coupon.link_url);
                    if (!TextUtils.isEmpty(linkUrl)) {
                        Uri uri = Uri.parse(coupon.link_url);
                        String urlFinal =uri.buildUpon()
                                .appendQueryParameter("source", "wkr1410302")
                                .build()
                                .toString();
                        ActivityNavigator.openUrl(getActivity(), urlFinal);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Statistics values shared by both reports: a fixed page id, while query and getStatSource
     * return null.
     */
    protected String getPageId() {
        return "wkr141";
    }

    protected String query() {
        return null;
    }

    protected String getStatSource() {
        return null;
    }
}
