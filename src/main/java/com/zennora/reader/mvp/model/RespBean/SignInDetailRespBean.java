package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The user's sign-in month: one entry per day up to the month's end with its state, today's state,
 * the draws left, the run of days signed in a row, and the banner activity.
 */
public class SignInDetailRespBean extends BaseRespBean<SignInDetailRespBean.DataBean> {

    public static class DataBean {
        private int continue_signin_days;
        private List<SignInDetailList> signin_list;
        /** 1 when today is signed. */
        private int is_signin;
        private int draw_num;
        private int show_big_prize;
        private EndBean end;
        /** The server's time, in milliseconds. */
        private long servertime;
        private int supplement_sign_count;
        private ActivityRespBean.DataBean activity;
        private LuxurySignInData luxury_sign_in_data;
        private String draw_url;

        public int getContinue_signin_days() {
            return continue_signin_days;
        }

        public List<SignInDetailList> getSignin_list() {
            return signin_list;
        }

        public int getIs_signin() {
            return is_signin;
        }

        public int getDraw_num() {
            return draw_num;
        }

        public void setDraw_num(int draw_num) {
            this.draw_num = draw_num;
        }

        public int getShow_big_prize() {
            return show_big_prize;
        }

        public EndBean getEnd() {
            return end;
        }

        public long getServertime() {
            return servertime;
        }

        public int getSupplement_sign_count() {
            return supplement_sign_count;
        }

        public ActivityRespBean.DataBean getActivity() {
            return activity;
        }

        public LuxurySignInData getLuxury_sign_in_data() {
            return luxury_sign_in_data;
        }

        public String getDraw_url() {
            return draw_url == null ? "" : draw_url;
        }
    }

    /** One day: its date (yyyy-MM-dd) and state (0, 1 signed, 2 not signed, 3 prize day, 4 today unsigned, 5 missed, 6 prize taken). */
    public static class SignInDetailList {
        private String date;
        private int signin_status;

        public String getDate() {
            return date;
        }

        public int getSignin_status() {
            return signin_status;
        }
    }

    /** The prize of a long run of sign-ins: the coupons it gives and the run's length. */
    public static class EndBean {
        private int coupon;
        private int continue_signin_days;

        public int getCoupon() {
            return coupon;
        }

        public int getContinue_signin_days() {
            return continue_signin_days;
        }
    }

    /** The luxury sign-in entry: its name, description and link. */
    public static class LuxurySignInData {
        private String name;
        private String description;
        private String link_url;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getLink_url() {
            return link_url;
        }
    }
}
