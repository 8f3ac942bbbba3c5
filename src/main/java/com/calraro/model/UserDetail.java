/*
 * A plain holder for one user's details. The three strings start as null, and userid, a primitive
 * long, starts at 0 until Gson or a setter fills it.
 */
package com.calraro.model;

/**
 * A user's name, photo file URL, status text and server id, from a user_photos answer.
 */
public class UserDetail {

    private String userName;
    /**
     * Named file, yet it holds the photo URL.
     */
    private String file;
    private String status;
    private long userid;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
