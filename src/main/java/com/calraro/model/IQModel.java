/*
 * Six independent string properties with plain accessors and no validation, so any of them may be
 * set on its own. Nothing here checks that type, subscription or ask hold valid roster values.
 */
package com.calraro.model;

/**
 * Attributes read from a roster IQ: the iq's to and type, and the item's jid (as from), name,
 * subscription and ask. Unset values stay null.
 */
public class IQModel {

    private String to;
    private String type;
    private String from;
    private String name;
    private String subscription;
    private String ask;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }
}
