/*
 * Fills the ranking activity's rankTabKey from "rank_tabkey" and its channelId from "channel",
 * each field keeping its value when its extra is absent.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookRankActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookRankActivity substitute = (BookRankActivity)target;
    substitute.rankTabKey = substitute.getIntent().getExtras() == null ? substitute.rankTabKey : substitute.getIntent().getExtras().getString("rank_tabkey", substitute.rankTabKey);
    // getIntExtra copes with missing extras by itself; an extra of another type stored under
    // "channel" also falls back to the current channelId.
    substitute.channelId = substitute.getIntent().getIntExtra("channel", substitute.channelId);
  }
}
