package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.AvatarInfoBean;

import java.util.List;

/**
 * The avatars the user can choose from.
 */
public class AvatarListRespBean extends BaseRespBean<AvatarListRespBean.DataBean> {

    public static class DataBean {
        public List<AvatarInfoBean> items;
    }
}
