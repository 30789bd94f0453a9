/*
 * Sets the target's rankType from the int extra "type", which stays at its current value when that
 * extra is missing or not an int.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HotDayBookRankActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HotDayBookRankActivity substitute = (HotDayBookRankActivity)target;
    // The key is "type", while the field is rankType.
    substitute.rankType = substitute.getIntent().getIntExtra("type", substitute.rankType);
  }
}
