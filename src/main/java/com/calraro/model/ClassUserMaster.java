/*
 * A two-field holder. Gson writes the private fields by reflection, so phoneNo and userName must
 * keep their JSON spellings.
 */
package com.calraro.model;

/**
 * One user of a get_users_by_mobile answer, filled by Gson from the JSON field names.
 */
public class ClassUserMaster {

    private String phoneNo;
    private String userName;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
