/*
 * Fills the target's orderId from the "order_id" String extra and its transferType from the
 * "cash_out_transfer_type" int extra, each keeping its prior value when the extra is absent.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CashOutSuccessActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CashOutSuccessActivity substitute = (CashOutSuccessActivity)target;
    // The null check guards getExtras(); getString then falls back to orderId for a missing or
    // null value.
    substitute.orderId = substitute.getIntent().getExtras() == null ? substitute.orderId : substitute.getIntent().getExtras().getString("order_id", substitute.orderId);
    substitute.transferType = substitute.getIntent().getIntExtra("cash_out_transfer_type", substitute.transferType);
  }
}
