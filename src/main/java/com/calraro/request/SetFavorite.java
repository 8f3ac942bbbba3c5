/*
 * Pairs a list of users strings with a user id, set by the constructor.
 */
package com.calraro.request;

import java.util.List;

public class SetFavorite {

    private List<String> users;
    private String userId;

    public SetFavorite(List<String> users, String userId) {
        this.users = users;
        this.userId = userId;
    }
}
