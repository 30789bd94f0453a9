/*
 * Sets the target's channelId from the int extra "channel", keeping the field's current value when
 * the extra is missing or not an int.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CategoryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CategoryActivity substitute = (CategoryActivity)target;
    substitute.channelId = substitute.getIntent().getIntExtra("channel", substitute.channelId);
  }
}
