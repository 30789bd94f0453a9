/*
 * Fills the target's title and tabKey from the "title" and "tab_key" String extras; each is kept
 * as it was when the intent has no extras or lacks the key.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FreeBookListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FreeBookListActivity substitute = (FreeBookListActivity)target;
    // A key that is present with a null value also yields the field's current value, through
    // getString's default.
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.tabKey = substitute.getIntent().getExtras() == null ? substitute.tabKey : substitute.getIntent().getExtras().getString("tab_key", substitute.tabKey);
  }
}
