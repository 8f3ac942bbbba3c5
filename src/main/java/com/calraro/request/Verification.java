/*
 * Holds a verification code with the phone number and country code, all set only by the
 * constructor.
 */
package com.calraro.request;

public class Verification {

    private String verificationCode;
    private String phoneNo;
    private String countryCode;

    public Verification(String verificationCode, String phoneNo, String countryCode) {

        this.verificationCode = verificationCode;
        this.phoneNo = phoneNo;
        this.countryCode = countryCode;
    }
}
