package com.zennora.reader.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's VIP state as the server reports it.
 */
public class VipInfoBean implements Parcelable {
    /** One of the VipType values. */
    private int is_vip;
    /** When the membership ends, in seconds since the epoch; 0 when never a member. */
    private long vip_endtime;

    /** Missed days the user may still sign in for free. */
    private int supplement_sign_count;

    public int getSupplement_sign_count() {
        return supplement_sign_count;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public long getVip_endtime() {
        return vip_endtime;
    }

    public VipInfoBean() {
    }

    /** Carried back to the page that opened the VIP page, as an intent extra. */
    protected VipInfoBean(Parcel in) {
        is_vip = in.readInt();
        vip_endtime = in.readLong();
        supplement_sign_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_vip);
        dest.writeLong(vip_endtime);
        dest.writeInt(supplement_sign_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VipInfoBean> CREATOR = new Creator<VipInfoBean>() {
        @Override
        public VipInfoBean createFromParcel(Parcel in) {
            return new VipInfoBean(in);
        }

        @Override
        public VipInfoBean[] newArray(int size) {
            return new VipInfoBean[size];
        }
    };
}
