/*
 * Sends locally recorded app usage to the server and marks what it accepts. It runs only when the
 * device is online and the "user_id" preference is non-zero. All usage rows from the database
 * become user_info entries with id, date and duration, and go out in one asynchronous callAppUsage
 * request. In the success callback, each id the server returns in "data" is given status 1 in the
 * database. A failed request only logs an error and leaves the rows unchanged.
 */
package com.calraro.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.UsageModel;
import com.calraro.request.AppUsageInfo;
import com.calraro.request.user_info;
import com.calraro.view.TestActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsageService extends IntentService {

    /**
     * Rebuilt on each run that has usage rows to send.
     */
    ArrayList<user_info> appusageList;

    private UILApplication uilApplication;
    public UsageService() {
        super(UsageService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        uilApplication = (UILApplication) getApplicationContext();
        // 0 is the default when the preference is absent, so nothing is sent until a user id has
        // been stored.
        if (NetworkConnectionHelper.isConnectingToInternet(this) && uilApplication.getSharedPreferences().
                getLong("user_id",0)!=0) {
            ArrayList<UsageModel> usageList = uilApplication.getDatabaseHelper().getUsageList();

            // With no usage rows, no request is made.
            if (usageList != null && usageList.size() > 0) {
                appusageList = new ArrayList<>();
                for (int i = 0; i < usageList.size(); i++) {
                    user_info usageModel = new user_info();
                    // The local row id is sent as a string so the server can return it in "data"
                    // for the status update below.
                    usageModel.setId(String.valueOf(usageList.get(i).getId()));
                    usageModel.setUsage_date(usageList.get(i).getUsageDate());
                    usageModel.setDuration(usageList.get(i).getUsageTime());
                    appusageList.add(usageModel);
                }

                // send all collected usage records in one request
                uilApplication.getApiMethods().callAppUsage(new AppUsageInfo(appusageList,
                        String.valueOf(uilApplication.getSharedPreferences().getLong("user_id",0))), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        String res = Utils.convertResponseToString(response);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int code = jsonObject.getInt("code");
                            // Only ids listed in "data" are updated; if the key is missing, the
                            // exception is caught and no rows change.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if(jsonArray!=null){
                                if(jsonArray.length()>0){
                                    ArrayList<String> usageIds = new ArrayList<String>();
                                    for(int i=0;i<jsonArray.length();i++){
                                        usageIds.add(jsonArray.getString(i));
                                    }
                                    if(usageIds!=null){
                                        if(usageIds.size()>0){
                                            for(int j=0;j<usageIds.size();j++){
                                                // Rows are updated one at a time with status 1, in
                                                // the order the server listed the ids.
                                                uilApplication.getDatabaseHelper().updateDateUsageStatus(usageIds.get(j), 1);
                                            }
                                        }

                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only logs; no database row is updated when the request fails.
                        Log.e(TestActivity.class.getSimpleName(),"Error");
                    }
                });
            }
        }
    }
}
