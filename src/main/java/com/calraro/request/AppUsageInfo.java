/*
 * Pairs a user id with a list of user_info usage records, both set by the constructor.
 */
package com.calraro.request;

import java.util.List;

public class AppUsageInfo {
    private List<user_info> user_info;
    private String user_id;

    public AppUsageInfo(List<user_info> usageList, String user_id)
    {
        this.user_info = usageList;
        this.user_id = user_id;
    }
}
