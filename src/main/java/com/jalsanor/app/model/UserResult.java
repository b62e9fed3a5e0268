/*
 * Response wrapper carrying one User in Data, null until set.
 */
package com.jalsanor.app.model;

/**
 * 用户 实体
 *
 */
public class UserResult extends MainResult {
    private User Data;

    public User getData() {
        return Data;
    }

    public void setData(User data) {
        Data = data;
    }
}
