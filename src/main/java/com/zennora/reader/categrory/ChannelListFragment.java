package com.zennora.reader.categrory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zennora.reader.categrory.adapter.CategoryAdapter;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.util.ActivityNavigator;

/**
 * A page of the category tab (CategoryPagerAdapter, old style): the channel's categories in a
 * grid; a tap opens the category's book list.
 */
public class ChannelListFragment extends BaseFragment {
    protected ChannelBean channel;

    public static ChannelListFragment newInstance(ChannelBean channel) {
        return withChannel(new ChannelListFragment(), channel);
    }

    static <T extends ChannelListFragment> T withChannel(T fragment, ChannelBean channel) {
        Bundle args = new Bundle();
        args.putString("channel", new Gson().toJson(channel));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = new Gson().fromJson(getArguments().getString("channel"), ChannelBean.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 6));
        CategoryAdapter adapter = new CategoryAdapter(inflater.getContext());
        adapter.setOnItemClickListener(new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onItemClick(CategoryBean categoryBean, int position) {
                openCategory(categoryBean);
            }
        });
        list.setAdapter(adapter);
        if (channel.getCates() != null) {
            adapter.setItems(channel.getCates());
        }
        return list;
    }

    /** As CategoryActivity opens a category: a level-2 one under its parent. */
    protected void openCategory(CategoryBean data) {
        int parentId = data.getLevel() == 2 ? data.getParent_id() : data.getId();
        int subId = data.getLevel() == 2 ? data.getId() : -1;
        ActivityNavigator.openCategorySearchNoBook(getActivity(), data.getName(), parentId, subId, data.getRank_id(),
                data.getIs_audio() == 1, data.getType(), data.getChannel_id());
    }
}
