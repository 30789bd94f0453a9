/*
 * onCreateView links the tabs and the pager so each follows the other, and asks CategoryPresenter
 * for the channel list under this fragment's tag. The answer arrives as an EventBus event in
 * handleCategoryList. That method rebuilds the tabs from the channel names and passes the same
 * list to the adapter, so the tab count and page count come from one list.
 */
package com.zennora.reader.categrory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novel.reader.lian.R;
import com.zennora.reader.categrory.adapter.CategoryPagerAdapter;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.mvp.presenter.CategoryPresenter;
import com.zennora.reader.util.ReadConfigUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The main screen's category tab: a tab and a page (CategoryPagerAdapter) per channel the
 * backend lists; the new style (config "210325category_tab_v2") shows each channel's filter page.
 */
public class CategoryTabFragment extends BaseFragment {
    /**
     * The hash code makes the tag differ for each fragment instance, so each category tab accepts
     * only the answer to its own request.
     */
    private final String tag = "CategoryTabFragment" + hashCode();
    private TabLayout tabLayout;
    private CategoryPagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_tab_fragment, container, false);
        tabLayout = view.findViewById(R.id.category_tabs);
        ViewPager viewPager = view.findViewById(R.id.category_pager);
        // The style flag is read once, when the view is created, so a later config change applies
        // only to a new view.
        adapter = new CategoryPagerAdapter(getChildFragmentManager(), ReadConfigUtil.isCategoryTabV2Enabled());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        CategoryPresenter.getInstance().loadCategoryList(tag);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCategoryList(BookCateListRespBean resp) {
        // Answers with another tag or a non-zero code are ignored. So is any answer that arrives
        // before onCreateView has set tabLayout.
        if (!tag.equals(resp.getTag()) || resp.getCode() != 0 || tabLayout == null) {
            return;
        }
        List<ChannelBean> channels = resp.getData();
        // Old tabs are removed first, so a repeated answer does not add the channels twice. A null
        // channel list leaves no tabs and is still passed to the adapter.
        tabLayout.removeAllTabs();
        if (channels != null) {
            for (ChannelBean channel : channels) {
                tabLayout.addTab(tabLayout.newTab().setText(channel.getName()));
            }
        }
        adapter.setChannels(channels);
    }
}
