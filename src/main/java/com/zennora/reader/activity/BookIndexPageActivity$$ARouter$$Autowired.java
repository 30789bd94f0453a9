/*
 * Copies launch extras from the activity's intent into BookIndexPageActivity's five routed fields
 * when ARouter injects that activity. Each field is read with its current value as the default, so
 * a missing key or a null extras bundle leaves the field as it was. The key strings match the
 * @Autowired names on the activity exactly, trailing spaces included.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookIndexPageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast requires the target to be a BookIndexPageActivity; any other object throws
    // ClassCastException.
    BookIndexPageActivity substitute = (BookIndexPageActivity)target;
    substitute.tabKey = substitute.getIntent().getExtras() == null ? substitute.tabKey : substitute.getIntent().getExtras().getString("tab_key", substitute.tabKey);
    substitute.pageTitle = substitute.getIntent().getExtras() == null ? substitute.pageTitle : substitute.getIntent().getExtras().getString("page_title", substitute.pageTitle);
    substitute.channelKey = substitute.getIntent().getExtras() == null ? substitute.channelKey : substitute.getIntent().getExtras().getString("channel_key ", substitute.channelKey);
    substitute.route = substitute.getIntent().getExtras() == null ? substitute.route : substitute.getIntent().getExtras().getString("route", substitute.route);
    substitute.taichiAbKey = substitute.getIntent().getExtras() == null ? substitute.taichiAbKey : substitute.getIntent().getExtras().getString("taichi_ab_key ", substitute.taichiAbKey);
  }
}
