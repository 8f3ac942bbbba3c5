/*
 * A plain holder of three strings with getters and setters. Gson writes the private fields by
 * reflection, not through the setters, so renaming a field breaks the match with its JSON key.
 */
package com.calraro.model;

/**
 * The data of a profile_details answer, filled by Gson from the JSON field names.
 */
public class ClassProfileDetail {

    private String username;
    private String password;
    private String photo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
