/*
 * Exposes a bound-service callback that routes login results into the app. Each bind gets a new
 * stub, and loginCallback hands the result to the first active receiver in the order MjPaySdk,
 * UnityPlayerActivity, ZenraliaActivity, ZenraliaDaydreamActivity.
 */
package com.zenralia.sdk.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.utils.MjPaySdk;

public class AIDLService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ImplAIDLService();
    }

    public class ImplAIDLService extends IAIDLService.Stub {

        @Override
        public void registerCallback(String result) throws RemoteException {
            // Only logs; the result string is ignored.
            Log.d("test2", "registerCallback");
        }

        @Override
        public void loginCallback(String result) throws RemoteException {
            // MjPaySdk takes priority. If none of the receivers is started, the result is dropped.
            if (MjPaySdk.mIsStart) {
                MjPaySdk.getInstance().onLoginCallback(result);
            } else {
                if (UnityPlayerActivity.isStart()) {
                    UnityPlayerActivity.onLoginCallback(result);
                } else if (ZenraliaActivity.isStart()) {
                    ZenraliaActivity.onLoginCallback(result);
                } else if (ZenraliaDaydreamActivity.isStart()) {
                    ZenraliaDaydreamActivity.onLoginCallback(result);
                }
            }
        }
    }

}
