package com.zennora.reader.categrory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.categrory.adapter.FilterAdapter;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the category tab in the new style (CategoryPagerAdapter): the channel's categories
 * as filter labels; choosing one opens that category's book list. Where the tab was opened from
 * (sourceTag, sourcePosition) is not used by the page.
 */
public class ChannelFilterFragment extends ChannelListFragment {

    public static ChannelFilterFragment newInstance(ChannelBean channel, String sourceTag, int sourcePosition) {
        return withChannel(new ChannelFilterFragment(), channel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        FilterAdapter adapter = new FilterAdapter(inflater.getContext(), true);
        final List<CategoryBean> cates = channel.getCates() == null ? new ArrayList<CategoryBean>() : channel.getCates();
        List<ChannelBean.LabelBean> labels = new ArrayList<>();
        for (CategoryBean cate : cates) {
            labels.add(new ChannelBean.LabelBean(String.valueOf(cate.getId()), cate.getName()));
        }
        adapter.setItems(labels);
        adapter.setSelectedPosition(-1);
        adapter.setOnFilterSelectListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(ChannelBean.LabelBean labelBean, int position) {
                openCategory(cates.get(position));
            }
        });
        list.setAdapter(adapter);
        return list;
    }
}
