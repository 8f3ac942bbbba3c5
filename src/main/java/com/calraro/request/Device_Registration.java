/*
 * Carries a user name, operating system, device id and MEID, each set only by the constructor.
 */
package com.calraro.request;

public class Device_Registration {
    private String user_name;
    private String os;
    private String device_id;
    private String MEID;

    public Device_Registration(String user_name, String os, String device_id, String MEID) {
        this.user_name=user_name;
        this.os=os;
        this.device_id=device_id;
        this.MEID=MEID;
    }
}
