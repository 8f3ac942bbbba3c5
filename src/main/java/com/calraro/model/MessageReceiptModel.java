/*
 * Because both values default to the empty string, callers can compare them with equals without a
 * null check, though a setter given null still stores null.
 */
package com.calraro.model;

/**
 * The id and xmlns of a message's received element. Both start as "", so a stanza without a
 * receipt leaves them empty rather than null.
 */
public class MessageReceiptModel {

    private String id = "";
    private String xmlns = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }
}
