/*
 * Wraps a single user id, set only by the constructor.
 */
package com.calraro.request;

public class Forgot_password {

    private String user_id;

    public Forgot_password(String user_id) {
        this.user_id = user_id;
    }
}
