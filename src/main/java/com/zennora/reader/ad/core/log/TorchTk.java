package com.zennora.reader.ad.core.log;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.bases.base.ReqInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One tracking report of the ad module (an event with its request's or ad's fields). The ad
 * platform's report server is not part of this build: send() writes the report to the ad log.
 */
public class TorchTk {
    private final JSONObject data = new JSONObject();

    public TorchTk(ReqInfo reqInfo, String event) {
        put("event", event);
        if (reqInfo != null) {
            put("reqid", reqInfo.getReqId());
            put("dsp_id", reqInfo.getDspId());
            put("slot_id", reqInfo.getAdSpaceInfo() != null ? reqInfo.getAdSpaceInfo().getSlotId() : null);
        }
    }

    public TorchTk(Map<String, String> adBean, String event) {
        put("event", event);
        if (adBean != null) {
            for (Map.Entry<String, String> e : adBean.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public TorchTk addInterstitial(boolean success, long costMillis) {
        put("success", success);
        return put("cost", costMillis);
    }

    public TorchTk addReqid(String reqId) {
        return put("reqid", reqId);
    }

    public TorchTk addSid(String sid) {
        return put("sid", sid);
    }

    public TorchTk addErrorMsgWithType(int type, int code, String msg) {
        put("err_type", type);
        put("err_code", code);
        return put("err_msg", msg);
    }

    public void send() {
        AkLogUtils.debug("tk " + data);
    }

    private TorchTk put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }
}
