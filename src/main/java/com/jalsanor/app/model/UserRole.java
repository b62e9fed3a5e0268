/*
 * Plain holder for one user's role in a room: the record id, user id, room id, operations, role
 * id, time added and a self-rule flag. Every field is kept as a string and read or written through
 * a matching getter and setter.
 */
package com.jalsanor.app.model;

/**
 * 用户角色信息
 *
 */
public class UserRole {

    private String ID;
    private String weid;
    private String RoomID;
    private String Operations;
    private String RoleID;
    private String AddTime;
    /**
     * Held as a String like the rest, so any flag value arrives as text, not as a boolean.
     */
    private String IsSelfRule;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getWeid() {
        return weid;
    }

    public void setWeid(String weid) {
        this.weid = weid;
    }

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String roomID) {
        RoomID = roomID;
    }

    public String getOperations() {
        return Operations;
    }

    public void setOperations(String operations) {
        Operations = operations;
    }

    public String getRoleID() {
        return RoleID;
    }

    public void setRoleID(String roleID) {
        RoleID = roleID;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getIsSelfRule() {
        return IsSelfRule;
    }

    public void setIsSelfRule(String isSelfRule) {
        IsSelfRule = isSelfRule;
    }
}
