package com.zennora.reader.mvp.model.RespBean;

/**
 * Answer of a sign-in (today or a missed day): "end" in type when the sign-in completed a run that
 * earns the big prize, with that prize in end.
 */
public class SignInIndexRespBean extends BaseRespBean<SignInIndexRespBean.DataBean> {

    public static class DataBean {
        private String type;
        private SignInDetailRespBean.EndBean end;

        public String getType() {
            return type;
        }

        public SignInDetailRespBean.EndBean getEnd() {
            return end;
        }
    }
}
