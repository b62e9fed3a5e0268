/*
 * Response wrapper whose Data is a single UserRole rather than a list.
 */
package com.jalsanor.app.model;

/**
 * 用户角色 实体
 *
 */
public class UserRoleResult extends MainResult {
    private UserRole Data;

    public UserRole getData() {
        return Data;
    }

    public void setData(UserRole data) {
        Data = data;
    }
}
