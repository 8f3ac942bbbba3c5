/*
 * Keeps the context given at construction and uses it in execute to start UsageService; every
 * execute call sends another start intent to the same service.
 */
package com.calraro.sync;

import android.content.Context;
import android.content.Intent;

import com.calraro.service.UsageService;

/**
 * Start-up work of the splash screen: starts UsageService, which sends the stored app usage
 * when there is a network and a logged-in user.
 */
public class SimpleInit {

    private final Context context;

    public SimpleInit(Context context) {
        this.context = context;
    }

    public void execute() {
        context.startService(new Intent(context, UsageService.class));
    }
}
