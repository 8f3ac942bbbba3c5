/*
 * Holds one usage record as three strings: an id, a usage date and a duration. All three are null
 * until their setters run, and AppUsageInfo groups a list of these records with a user id.
 */
package com.calraro.request;

public class user_info {

    private String id;
    private String usage_date;
    private String duration;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsage_date() {
            return usage_date;
        }

        public void setUsage_date(String usage_date) {
            this.usage_date = usage_date;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

}
