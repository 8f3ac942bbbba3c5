/*
 * Carries one favourite user between the favorite table and the screens. The wrapper types Integer
 * id and Long lastseen let null mean "not set", unlike the primitive userid.
 */
package com.calraro.model;

/**
 * A row of the favorite table. id stays null so SQLite numbers the row; lastseen is null until
 * looked up, 0 meaning online.
 */
public class FavoriteModel {

    private Integer id;
    private String username;
    private String name;
    private String image;
    private String status;
    /**
     * A primitive long, so it is never null and reads 0 before it is set.
     */
    private long userid;
    private Long lastseen;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    /**
     * May return null, so callers must check before unboxing into a long.
     */
    public Long getLastseen() {
        return lastseen;
    }

    public void setLastseen(Long lastseen) {
        this.lastseen = lastseen;
    }
}
