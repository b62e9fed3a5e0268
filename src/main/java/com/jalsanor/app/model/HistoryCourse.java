/*
 * Serializable record of a course in the history list. CourseNo is marked @Id for xUtils database
 * storage, and the display strings and an int image resource id sit alongside it.
 */
package com.jalsanor.app.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class HistoryCourse implements Serializable {

    /**
     * CourseNo is the xUtils primary key, so each course number identifies one stored history
     * entry.
     */
    @Id
    private String CourseNo;

    private String HeadImgUrl;
    private String CourseTitle;
    private String Teacher;
    private String CourseQi;
    private String PlayTime;

    /**
     * An int resource id, kept apart from the HeadImgUrl string and not part of any JSON or string
     * field.
     */
    private int imgResId;

    public String getCourseNo() {
        return CourseNo;
    }

    public void setCourseNo(String courseNo) {
        CourseNo = courseNo;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getCourseTitle() {
        return CourseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        CourseTitle = courseTitle;
    }

    public String getTeacher() {
        return Teacher;
    }

    public void setTeacher(String teacher) {
        Teacher = teacher;
    }

    public String getCourseQi() {
        return CourseQi;
    }

    public void setCourseQi(String courseQi) {
        CourseQi = courseQi;
    }

    public String getPlayTime() {
        return PlayTime;
    }

    public void setPlayTime(String playTime) {
        PlayTime = playTime;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }
}
