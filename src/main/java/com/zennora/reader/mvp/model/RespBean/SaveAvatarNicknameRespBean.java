package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to saving the user's avatar or nickname; code 0 when saved.
 */
public class SaveAvatarNicknameRespBean extends BaseRespBean<Object> {
}
