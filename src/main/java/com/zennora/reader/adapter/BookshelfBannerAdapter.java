package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's banner pages. With more than one item the pager loops: page 0 repeats the last item
 * and page getRealCount() + 1 the first, so the real items are pages 1 to getRealCount().
 */
public class BookshelfBannerAdapter extends PagerAdapter {
    private final List<BookshelfAdRespBean.DataBean> items = new ArrayList<>();
    private final Context context;
    private OnBannerItemListener itemListener;

    /** The page's side of the taps on the banner's items. */
    public interface OnBannerItemListener {
        void onItemClick(int position, View v, BookshelfAdRespBean.DataBean item);

        /** A page was tapped; the page decides whether it counts as a click. */
        void onItemTap(int position, View v, BookshelfAdRespBean.DataBean item);
    }

    public BookshelfBannerAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(OnBannerItemListener listener) {
        itemListener = listener;
    }

    public void setData(List<BookshelfAdRespBean.DataBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return items.size();
    }

    /** The item shown on the page, null past the items. */
    public BookshelfAdRespBean.DataBean getBannerItem(int position) {
        if (items.isEmpty()) {
            return null;
        }
        if (items.size() == 1) {
            return position == 0 ? items.get(0) : null;
        }
        int index = (position - 1 + items.size()) % items.size();
        return position <= items.size() + 1 ? items.get(index) : null;
    }

    @Override
    public int getCount() {
        return items.size() > 1 ? items.size() + 2 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TextView page = new TextView(container.getContext());
        final BookshelfAdRespBean.DataBean item = getBannerItem(position);
        final int itemPosition = position;
        page.setText(item == null ? "" : item.getItemcode());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemTap(itemPosition, page, item);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** True when the banner holds at least one item (each is an ad of the shelf's banner). */
    public boolean hasAd() {
        return getRealCount() > 0;
    }
}
