/*
 * Builds an image page for each position the pager asks for, mapping the position onto the banner
 * list with a modulo so the strip seems endless. The list is held by reference, not copied.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.BannerInfoBean;

import java.util.List;

/**
 * The pages of an endless banner strip: it has Integer.MAX_VALUE pages, page p showing banner
 * p % count, so the pager can be scrolled either way from a page in the middle. Tapping a page
 * goes to the OnBannerClickListener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /** Told the banner of the page tapped. */
    public interface OnBannerClickListener {
        void onBannerClick(BannerInfoBean bannerInfo);
    }

    private final Context context;
    private final List<BannerInfoBean> banners;
    private OnBannerClickListener onBannerClickListener;

    public BannerPagerAdapter(Context context, List<BannerInfoBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages, which also keeps instantiateItem from taking a
        // remainder by a zero size.
        return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 7 shows banner 7 % 3 = 1. Pager positions are never negative, so
        // the remainder is always a valid index.
        final BannerInfoBean banner = banners.get(position % banners.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null entry loads nothing, so the placeholder stays. Pictures are cached on disk.
        Glide.with(context)
                .load(banner == null ? null : banner.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_topic_banner)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a page whose banner is null are ignored.
                if (onBannerClickListener != null && banner != null) {
                    onBannerClickListener.onBannerClick(banner);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
