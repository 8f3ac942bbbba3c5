/*
 * The JSON media type with a UTF-8 charset, parsed once and shared as a constant.
 */
package com.calraro.webservice;

import com.squareup.okhttp.MediaType;

/**
 * Shared values of the web service calls.
 */
public class WSConstants {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
