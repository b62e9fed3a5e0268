/*
 * Plain holder for a room user-count reply that does not extend MainResult. It carries its own
 * access path, runtime, system time, int status and list of entities, read and written through
 * getters and setters.
 */
package com.jalsanor.app.model;

import java.util.List;

/**
 * 房间当前用户数量
 */
public class GotyeRoomNumResult {

    private String accessPath;
    private int runtime;
    private long systime;
    private int status;
    /**
     * Not initialised, so getEntities returns null until setEntities is called.
     */
    private List<GotyeRoomNumModle> entities;

    public String getAccessPath() {
        return accessPath;
    }

    public void setAccessPath(String accessPath) {
        this.accessPath = accessPath;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public long getSystime() {
        return systime;
    }

    public void setSystime(long systime) {
        this.systime = systime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<GotyeRoomNumModle> getEntities() {
        return entities;
    }

    public void setEntities(List<GotyeRoomNumModle> entities) {
        this.entities = entities;
    }

}
