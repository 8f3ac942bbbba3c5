/*
 * Carries one day's usage record with plain accessors. The primitive int id and status start at 0,
 * which for status means not yet sent.
 */
package com.calraro.model;

/**
 * A row of the usage table: a date, the time spent that day, and 1 once sent to the server.
 */
public class UsageModel {

    private int id;
    private String usageDate;
    /**
     * A String, so the time is kept in whatever text form the caller supplies.
     */
    private String usageTime;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsageDate() {
        return usageDate;
    }

    public void setUsageDate(String usageDate) {
        this.usageDate = usageDate;
    }

    public String getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(String usageTime) {
        this.usageTime = usageTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
