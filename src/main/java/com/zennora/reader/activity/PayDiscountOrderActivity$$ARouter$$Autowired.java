package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter injector for PayDiscountOrderActivity (what arouter-compiler generates for its @Autowired fields), run
 * by ARouter.inject when the page was opened by its link.
 */
public class PayDiscountOrderActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayDiscountOrderActivity substitute = (PayDiscountOrderActivity)target;
    substitute.lastOrderId = substitute.getIntent().getLongExtra("last_order_id", substitute.lastOrderId);
    substitute.sourceType = substitute.getIntent().getIntExtra("from", substitute.sourceType);
  }
}
