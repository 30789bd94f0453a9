package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.VipInfoBean;

import java.util.ArrayList;

/**
 * A sign-in lottery draw: the six prizes on the cards, the one won (id, type, amount, and the
 * voucher when it is one), the draws left, and what the result page offers next.
 */
public class SignInLotteryRespBean extends BaseRespBean<SignInLotteryRespBean.DataBean> {

    public static class DataBean {
        private ArrayList<LotteryPrizeModel> list;
        private int prize_id;
        private int type;
        private int prize_num;
        private String voucher_name;
        private CouponBean voucher;
        private VipInfoBean vip_info;
        private ActivityRespBean.DataBean activity;
        private RewardVideo reward_video;
        private int lottery_times;

        public ArrayList<LotteryPrizeModel> getList() {
            return list;
        }

        public int getPrize_id() {
            return prize_id;
        }

        public int getType() {
            return type;
        }

        public int getPrize_num() {
            return prize_num;
        }

        public String getVoucher_name() {
            return voucher_name;
        }

        public CouponBean getVoucher() {
            return voucher;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public ActivityRespBean.DataBean getActivity() {
            return activity;
        }

        public RewardVideo getReward_video() {
            return reward_video;
        }

        public int getLottery_times() {
            return lottery_times;
        }
    }

    /** The reward video offered after the draw: the link's title. */
    public static class RewardVideo {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
