/*
 * The constructor copies its seven arguments into private fields. With no getters, the fields can
 * only be read by reflection when the object is turned into JSON, so their names, display_name and
 * MEID included, become the keys.
 */
package com.calraro.request;

/**
 * The user_registration fields sent as JSON. There are no getters; all values are set only by the
 * constructor, stored as given.
 */
public class User_Registration {
    private String userId;
    private String username;
    private String display_name;
    private String password;
    private String os;
    private String device_id;
    private String MEID;

    public User_Registration(String userId, String username, String display_name, String password,
                             String os, String device_id, String MEID) {
        this.userId = userId;
        this.username = username;
        this.display_name = display_name;
        this.password = password;
        this.os = os;
        this.device_id = device_id;
        this.MEID = MEID;
    }
}
