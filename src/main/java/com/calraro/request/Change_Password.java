/*
 * Holds a user id with the current and new password, all set only through the constructor.
 */
package com.calraro.request;

public class Change_Password {
    private String user_id;
    private String current_password;
    private String password;

    public Change_Password(String user_id, String current_password, String password) {

        this.user_id = user_id;
        this.current_password = current_password;
        this.password = password;
    }
}
