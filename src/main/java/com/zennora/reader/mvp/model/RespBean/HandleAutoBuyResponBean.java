package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The ids of the books whose auto-buy choice has been handled, kept as a list under "data".
 */
public class HandleAutoBuyResponBean extends BaseRespBean<List<Integer>> {
}
