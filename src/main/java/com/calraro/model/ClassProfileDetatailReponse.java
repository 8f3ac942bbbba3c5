/*
 * Holds a response as an integer code plus a ClassProfileDetail payload, with plain getters and
 * setters; the two start as 0 and null.
 */
package com.calraro.model;

public class ClassProfileDetatailReponse {
    private  int code;
    private  ClassProfileDetail data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ClassProfileDetail getData() {
        return data;
    }

    public void setData(ClassProfileDetail data) {
        this.data = data;
    }

}
