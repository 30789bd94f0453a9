/*
 * Sets the target's pageIndex from the int extra "page_index", leaving the field's value in place
 * when the extra is absent or of another type.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MyCouponActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyCouponActivity substitute = (MyCouponActivity)target;
    // The field's own value serves as the fallback default.
    substitute.pageIndex = substitute.getIntent().getIntExtra("page_index", substitute.pageIndex);
  }
}
