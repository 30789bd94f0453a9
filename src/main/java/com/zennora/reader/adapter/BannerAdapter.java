/*
 * Serves one image page per banner to a ViewPager, loading each picture with Glide when its page
 * is built. setData copies the list and signals the change. Because getItemPosition reports every
 * page as gone, the pager then rebuilds all its pages from the new list. notifyShown is called
 * from outside with the current page and reports that page's banner to the show listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.model.BannerInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a banner strip: one picture per banner. Tapping a page goes to the page-click
 * listener; each page made visible goes to the show listener.
 */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerInfoBean> banners = new ArrayList<>();
    private OnBannerPageClickListener pageClickListener;
    private OnBannerItemClickListener showListener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BannerInfoBean> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnBannerPageClickListener(OnBannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.showListener = listener;
    }

    /** The banner at the position, or null. */
    public BannerInfoBean getItem(int position) {
        return position >= 0 && position < banners.size() ? banners.get(position) : null;
    }

    /** Tells the show listener the page at the position is on screen. */
    public void notifyShown(int position) {
        // Positions outside the list and a missing listener are both ignored, so this may be
        // called before any data arrives.
        BannerInfoBean bean = getItem(position);
        if (bean != null && showListener != null) {
            showListener.onItemShow(bean);
        }
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the two are matched by
        // identity.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page after
        // notifyDataSetChanged. Changed banners therefore show at once instead of keeping their
        // old pictures.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final BannerInfoBean bean = banners.get(position);
        Glide.with(context).load(bean.getImage()).into(imageView);
        // The position and bean are fixed when the page is built. Pages are rebuilt on each data
        // change, so these stay in step with the list.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(position, imageView, bean);
                }
            }
        });
        // The view is added to the container here, and destroyItem removes the same view when the
        // pager drops the page.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnBannerPageClickListener {
        void onPageClick(int position, View itemView, BannerInfoBean bean);
    }

    public interface OnBannerItemClickListener {
        void onItemShow(BannerInfoBean bean);
    }
}
