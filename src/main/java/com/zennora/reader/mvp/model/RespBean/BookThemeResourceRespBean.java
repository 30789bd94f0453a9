package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.ThemeClassifyResourceModel;

/**
 * Server answer of the reading theme chosen for a book's category.
 */
public class BookThemeResourceRespBean extends BaseRespBean<ThemeClassifyResourceModel> {
}
