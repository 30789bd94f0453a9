package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.CateRankOptionsBean;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The book categories, by channel. The category page shows the channels as tabs; a category's
 * book list offers the categories as options to pick from (key the category id).
 */
public class BookCateListRespBean extends BaseRespBean<List<ChannelBean>> {

    /** True when the sender named the request this answers. */
    public boolean hasTag() {
        return getTag() != null;
    }

    /** The categories of every channel as options: the id (as text) for key, and the name. */
    public List<CateRankOptionsBean> getOptionsData() {
        List<CateRankOptionsBean> options = new ArrayList<>();
        if (getData() == null) {
            return options;
        }
        for (ChannelBean channel : getData()) {
            if (channel == null || channel.getCates() == null) {
                continue;
            }
            for (CategoryBean cate : channel.getCates()) {
                options.add(new CateRankOptionsBean(String.valueOf(cate.getId()), cate.getName()));
            }
        }
        return options;
    }
}
