/*
 * Posts a list of phone numbers to Const.BASE_URL + "/api/get_users_by_mobile" using WSUtil. It
 * returns the raw response, since parseResponse passes it through.
 */
package com.calraro.webservice;

import com.calraro.Utils.Const;
import com.google.gson.Gson;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

public class WSGetUserByMobile {

    public String executeService(ArrayList<String> phone_list) {
        String result = null;
        WSUtil requestWS = new WSUtil();
        String url = Const.BASE_URL + "/api/get_users_by_mobile";
        result = requestWS.callServiceHttpPost(url, generateRequest(phone_list));
        result = parseResponse(result);
        return result;
    }

    private String parseResponse(String result) {
        return result;
    }

    private RequestBody generateRequest(ArrayList<String> phone_list) {
        // Gson turns the list into a bare JSON array of strings, for example ["123","456"]. An
        // empty list gives [].
        RequestBody body = RequestBody.create(WSConstants.JSON, new Gson().toJson(phone_list));
        return body;
    }

}
