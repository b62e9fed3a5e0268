/*
 * Response wrapper whose Data is a single UserInfo, null until set.
 */
package com.jalsanor.app.model;

/**
 * 用户信息 实体
 *
 */
public class UserInfoResult extends MainResult {
    private UserInfo Data;

    public UserInfo getData() {
        return Data;
    }

    public void setData(UserInfo data) {
        Data = data;
    }
}
