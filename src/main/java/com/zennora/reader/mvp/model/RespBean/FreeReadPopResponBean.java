package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The ids of the books the free-read pop (or push) has been handled for, kept as a list under
 * "data".
 */
public class FreeReadPopResponBean extends BaseRespBean<List<Integer>> {
}
