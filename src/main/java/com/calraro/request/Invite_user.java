/*
 * Pairs a mobileData string list with a user id, set by the constructor.
 */
package com.calraro.request;

import java.util.List;

public class Invite_user {

    private List<String> mobileData;
    private String userId;
    public Invite_user(List<String> mobileData, String userId) {
        this.mobileData = mobileData;
        this.userId=userId;
    }

}
