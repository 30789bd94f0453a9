package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to an avatar upload: the address of the saved avatar.
 */
public class UploadAvatarRespBean extends BaseRespBean<UploadAvatarRespBean.DataBean> {

    public static class DataBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
