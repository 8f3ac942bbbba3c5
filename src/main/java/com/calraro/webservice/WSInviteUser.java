/*
 * Posts an invite request to Const.BASE_URL + "/api/invite_user" using WSUtil and returns the
 * response string unchanged. The body has the form {"userId": id, "mobileData": [numbers]}.
 */
package com.calraro.webservice;

import com.calraro.Utils.Const;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSInviteUser {

    public String executeService(String user_id, ArrayList<String> phone_list) {
        String result = null;
        WSUtil requestWS = new WSUtil();
        String url = Const.BASE_URL + "/api/invite_user";
        result = requestWS.callServiceHttpPost(url, generateRequest(user_id, phone_list));
        result = parseResponse(result);
        return result;
    }

    private String parseResponse(String result) {
        return result;
    }

    private RequestBody generateRequest(String user_id, ArrayList<String> phone_list) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", user_id);
            JSONArray jarray = new JSONArray();
            // The numbers keep their list order. An empty list sends an empty array, and a null
            // list throws NullPointerException, which the JSONException catch does not handle.
            for (int i = 0; i < phone_list.size(); i++) {
                jarray.put(phone_list.get(i));
            }
            jsonObject.put("mobileData", jarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(WSConstants.JSON, jsonObject.toString());
        return body;
    }

}
