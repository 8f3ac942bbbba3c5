/*
 * Sends a change-password request as a JSON body to Const.BASE_URL + "/api/change_password" using
 * WSUtil.callServiceHttpPost. It returns the server's response string unchanged, because
 * parseResponse passes its input straight through.
 */
package com.calraro.webservice;

import com.calraro.Utils.Const;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WSChangePassword {

    public String executeService(String user_id, String current_password, String new_password) {
        String result = null;
        WSUtil requestWS = new WSUtil();
        String url = Const.BASE_URL + "/api/change_password";
        result = requestWS.callServiceHttpPost(url, generatecpRequest(user_id, current_password, new_password));
        result = parseResponse(result);
        return result;
    }

    private String parseResponse(String result) {
        return result;
    }

    private RequestBody generatecpRequest(String user_id, String current_password, String new_password) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("current_password", current_password);
            // The server expects the new password under the key "password", not "new_password". If
            // put throws, the body keeps only the fields added before the failure.
            jsonObject.put("password", new_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(WSConstants.JSON, jsonObject.toString());
        return body;
    }

}
