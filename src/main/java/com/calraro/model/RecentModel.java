/*
 * Carries one recent-chat row between the recent table and the list. Every column, even id and
 * datetime, is kept as a String, and nothing is parsed or validated here.
 */
package com.calraro.model;

/**
 * A row of the recent table. id stays null until set, so SQLite numbers a new row.
 */
public class RecentModel {

    /**
     * As a String it can stay null; any value set is kept as text.
     */
    private String id;
    private String username;
    private String name;
    private String image;
    private String message;
    /**
     * Kept as the text given; this class enforces no date format.
     */
    private String datetime;
    private String status;
    /**
     * Free text, with no fixed set of values in this class.
     */
    private String messagetype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }
}
