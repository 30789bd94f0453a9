package com.zennora.reader.mvp.model.RespBean;

/** Server answer to the carrier's masked phone number sent for the user: the mask it keeps. */
public class SaveMobileRespBean extends BaseRespBean<SaveMobileRespBean.DataBean> {

    public static class DataBean {
        private String mask_code;

        public String getMask_code() {
            return mask_code;
        }
    }
}
