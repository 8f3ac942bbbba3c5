/*
 * Carries a country code and phone number, set only in the constructor.
 */
package com.calraro.model;

public class RegisterJson {

    private String countryCode;
    private String phoneNo;

    public RegisterJson(String countryCode, String phoneNo) {

        this.countryCode = countryCode;
        this.phoneNo = phoneNo;
    }

}
