/*
 * Wraps one users string, set only by the constructor.
 */
package com.calraro.request;

public class GetUserDetailByUserName {
    private String users;

    public GetUserDetailByUserName(String users) {
        this.users = users;
    }
}
