/*
 * Pairs a contact number with a contact name, set either through the two-argument constructor or
 * through setters.
 */
package com.calraro.model;

public class ContactModel {

    private String ContactNo;
    private String ContactName;

    public ContactModel(String contactNo, String contactName) {
        ContactNo = contactNo;
        ContactName = contactName;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public ContactModel() {

    }

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

}
