package com.zennora.reader.mvp.model.RespBean;

/**
 * One of the six prizes of a lottery draw: type 1 a voucher (shown by its name), other types an
 * amount of prize_num.
 */
public class LotteryPrizeModel {
    private int prize_id;
    private int type;
    private int prize_num;
    private String voucher_name;

    public int getPrize_id() {
        return prize_id;
    }

    public void setPrize_id(int prize_id) {
        this.prize_id = prize_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public void setPrize_num(int prize_num) {
        this.prize_num = prize_num;
    }

    public String getVoucher_name() {
        return voucher_name;
    }

    public void setVoucher_name(String voucher_name) {
        this.voucher_name = voucher_name;
    }
}
