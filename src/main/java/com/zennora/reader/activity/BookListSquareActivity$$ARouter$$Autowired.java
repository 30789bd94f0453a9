/*
 * Fills the target activity's pageTitle from the "page_title" extra, leaving it unchanged when the
 * intent carries no such value.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookListSquareActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookListSquareActivity substitute = (BookListSquareActivity)target;
    // The extras Bundle can be null, and Intent has no string getter with a default, so the Bundle
    // is checked and read directly.
    substitute.pageTitle = substitute.getIntent().getExtras() == null ? substitute.pageTitle : substitute.getIntent().getExtras().getString("page_title", substitute.pageTitle);
  }
}
