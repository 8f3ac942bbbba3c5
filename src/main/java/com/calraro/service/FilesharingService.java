/*
 * Uploads one chat file and reports how it went. The intent extras IMAGEPATH, CHATTYPE and TEMPID
 * must all be non-empty. A multipart form holding the file and the temp id is posted to the
 * photo_upload path through WSUtil, and the JSON reply is parsed. The temp id's upload status is
 * stored as "1" or "-1" in the local database. A local broadcast then carries the temp id, chat
 * type, path, status and, on success, the server file name. uploadUserPhoto offers the same upload
 * through the Retrofit send_file method.
 */
package com.calraro.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.Utils.Utils;
import com.calraro.Utils.WriteLog;
import com.calraro.view.ChatActivity;
import com.calraro.webservice.WSUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class FilesharingService extends IntentService {

    private String mimagePath;
    private String filetype;
    private String fileId;
    private UILApplication uilApplication;

    public FilesharingService() {
        super(FilesharingService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        uilApplication = (UILApplication) getApplicationContext();

        if(intent!=null && intent.getExtras()!=null){
            mimagePath = intent.getExtras().getString("IMAGEPATH","");
            filetype = intent.getExtras().getString("CHATTYPE","");
            fileId = intent.getExtras().getString("TEMPID","");
        }


        // When any of the three values is empty, nothing is uploaded, stored or broadcast.
        if(!TextUtils.isEmpty(mimagePath) && !TextUtils.isEmpty(filetype) && !TextUtils.isEmpty(fileId)) {
           String response = uplaodfile();

            String file_name = "";
            String id ="";
            // Starts at 0 so that an empty reply, which uplaodfile returns on failure, fails to
            // parse and falls into the "-1" branch.
            int code = 0;
            try {
                JSONObject j_obj = new JSONObject(response);
                code = j_obj.getInt("code");
                String msg = j_obj.getString("Msg");
                // Fields are read in order: if "code" parses as 200 but "filename" is absent, the
                // exception leaves file_name as "", and the upload still counts as failed.
                file_name = j_obj.getString("filename");
                id = j_obj.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Built before the outcome is known; each branch adds its own status and, on success,
            // the file name.
            Intent sendbroadcast = new Intent("filter_fileupload_complete");
            sendbroadcast.putExtra("BroadCast_TEMPID",fileId);
            sendbroadcast.putExtra("BroadCast_CHATTYPE",filetype);
            sendbroadcast.putExtra("BroadCast_IMAGEPATH",mimagePath);
            // Success needs both a 200 code and a non-empty file name; every other case stores and
            // broadcasts "-1".
            if(code == 200){
                if(!file_name.equalsIgnoreCase("")) {
                    uilApplication.getDatabaseHelper().updateUploadingStatus(fileId, "1");
                    sendbroadcast.putExtra("BroadCast_UPLOADING_STATUS","1");
                    sendbroadcast.putExtra("BroadCast_FILENAME",file_name);
                    WriteLog.E(ChatActivity.class.getSimpleName(), id);
                }
                else{
                    uilApplication.getDatabaseHelper().updateUploadingStatus(fileId, "-1");
                    sendbroadcast.putExtra("BroadCast_UPLOADING_STATUS","-1");
                }
            }
            else{
                uilApplication.getDatabaseHelper().updateUploadingStatus(fileId, "-1");
                sendbroadcast.putExtra("BroadCast_UPLOADING_STATUS","-1");
            }

            // LocalBroadcastManager delivers only to receivers inside this app process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(sendbroadcast);

        }

    }

    /**
     * Synchronous Retrofit call that blocks the calling thread. It uses the mimagePath and fileId
     * already set by onHandleIntent, so those must hold the current file's values.
     */
    public String uploadUserPhoto(){
        Response response = uilApplication.getApiMethods().send_file(new TypedFile("multipart/form-data", new File(mimagePath)),
                new TypedString(fileId));
        String res = Utils.convertResponseToString(response);
        return res;

    }

    /**
     * Any exception while building or sending the request is printed and yields "", which the
     * caller treats as a failed upload.
     */
    private String uplaodfile() {
        String result="";
        try {
            WSUtil wsUtil = new WSUtil();

            result = wsUtil.
                    callServiceHttpPost(Const.BASE_URL + "/api/photo_upload", generateUpdateProfileRequest());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
    private RequestBody generateUpdateProfileRequest() {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        if (!mimagePath.equalsIgnoreCase("")) {
            File fileAvatarImage = new File(mimagePath);
            if (fileAvatarImage.exists()) {
                multipartBuilder.addFormDataPart("file", fileAvatarImage.getName(),
                        RequestBody.create(MediaType.parse("image/*"), fileAvatarImage));
            }
        }

        multipartBuilder.addFormDataPart("id",fileId);
        return multipartBuilder.build();
    }


}
