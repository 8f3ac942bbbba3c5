/*
 * Holds a message and user name, both set only by the constructor.
 */
package com.calraro.request;

public class SendNotification {


    private String message;
    private String user_name;

    public SendNotification(String message, String user_name) {
        this.message = message;
        this.user_name = user_name;
    }
}
