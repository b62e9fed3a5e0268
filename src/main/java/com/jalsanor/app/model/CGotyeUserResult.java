/*
 * Response wrapper whose Data holds a list of CGotyeUser; it is not initialised, so it stays null
 * until set.
 */
package com.jalsanor.app.model;

import java.util.ArrayList;

/**
 * 老师信息　
 *
 */
public class CGotyeUserResult extends MainResult {
    private ArrayList<CGotyeUser> Data;

    public ArrayList<CGotyeUser> getData() {
        return Data;
    }

    public void setData(ArrayList<CGotyeUser> data) {
        Data = data;
    }
}
