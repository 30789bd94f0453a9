package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.NicknameInfoBean;

/**
 * A nickname the server offers the user.
 */
public class NicknameInfoRespBean extends BaseRespBean<NicknameInfoBean> {
}
