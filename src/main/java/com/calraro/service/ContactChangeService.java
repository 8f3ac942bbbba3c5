package com.calraro.service;

import android.app.IntentService;
import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;

public class ContactChangeService extends IntentService {
    
    private UILApplication uilApplication;
    
    public ContactChangeService() {
        super(ContactChangeService.class.getName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        uilApplication = (UILApplication) getApplicationContext();
        
    }
}
