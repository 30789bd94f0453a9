package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.AvatarInfoBean;

/**
 * An avatar the server offers the user.
 */
public class AvatarInfoRespBean extends BaseRespBean<AvatarInfoBean> {
}
