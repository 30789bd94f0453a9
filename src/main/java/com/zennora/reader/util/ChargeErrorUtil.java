package com.zennora.reader.util;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

/**
 * The error code a failed charge request is reported under in the statistics: the server's code,
 * or for a failure on the device (a negative code, e.g. -3 no network) "c_2000" and that number.
 */
public class ChargeErrorUtil {

    public static String getErrorCode(BaseRespBean<?> resp) {
        int code = resp.getCode();
        if (code < 0) {
            return "c_2000" + (-code);
        }
        return String.valueOf(code);
    }
}
