package com.zalvitec.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvitec.android.sdk.service.binder.PaymentServiceBinder;

/**
 * The payment service that GooglePlayActivity binds: it talks to the SDK's server.
 */
public class QuickGameSdkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new PaymentServiceBinder(this);
    }
}
