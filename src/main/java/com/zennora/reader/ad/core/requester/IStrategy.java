package com.zennora.reader.ad.core.requester;

import com.zennora.reader.ad.bases.base.PlSlotInfo;
import com.zennora.reader.ad.bases.base.ReqStrategyConfBean;

import java.util.List;

/**
 * What the requester asks of a request strategy: which platform slot to request next, and the
 * limits and filters that apply to one request.
 */
public interface IStrategy {

    void setFilterDsps(int... dspIds);

    boolean hasConfig(String codeId, String abType);

    ReqStrategyConfBean reqStrategyConf(String codeId, String abTypeStatus, List<Integer> dspIds);

    List<Integer> supportDspIds(List<Integer> supportDspIds);

    PlSlotInfo next(String codeId, String abTypeStatus, List<Integer> supportDspIds);

    void dspNotSupport();

    void setMaxReqCount(int count);

    void setSupportReserved(boolean isSupportReserved);
}
