/*
 * Sets an XMAdActActivity's placeId and from fields from the launch extras when ARouter injects
 * into it, keeping each field's value when its key is missing.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class XMAdActActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    XMAdActActivity substitute = (XMAdActActivity)target;
    // Null extras leave placeId unchanged instead of reading from an absent bundle.
    substitute.placeId = substitute.getIntent().getExtras() == null ? substitute.placeId : substitute.getIntent().getExtras().getString("placeId", substitute.placeId);
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
  }
}
