/*
 * Copies three launch extras into a VipActivity's fields when ARouter injects into it, each
 * field's current value serving as the default when its key is absent.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VipActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VipActivity substitute = (VipActivity)target;
    substitute.voucherId = substitute.getIntent().getExtras() == null ? substitute.voucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.voucherId);
    // No extras check is needed here: getIntExtra returns the field's own value when the intent
    // has no extras or no such key.
    substitute.defaultVipTime = substitute.getIntent().getIntExtra("default_vip_time", substitute.defaultVipTime);
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("fromitemcode", substitute.fromItemCode);
  }
}
