/*
 * Holds one phone-book entry: name, number, photo URI and the is_calraro_user state. The
 * snake_case field names carry into the accessors, as in getPhoto_uri.
 */
package com.calraro.model;

/**
 * A phone-book contact. is_calraro_user is 0 for a plain contact, 1 for one already invited
 * and 2 for a registered user.
 */
public class ContactBean {

    private String name;
    private String phoneNo;
    private String photo_uri;
    /**
     * A new object starts at 0 until it is set.
     */
    private int is_calraro_user;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoto_uri() {
        return photo_uri;
    }

    public void setPhoto_uri(String photo_uri) {
        this.photo_uri = photo_uri;
    }

    public int getIs_calraro_user() {
        return is_calraro_user;
    }

    public void setIs_calraro_user(int is_calraro_user) {
        this.is_calraro_user = is_calraro_user;
    }
}
