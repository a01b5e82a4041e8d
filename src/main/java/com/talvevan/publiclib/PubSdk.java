/*
 * Holds static SDK settings: a test-server flag, a log tag and a login-continuation flag. Clog
 * routes messages through the static instance's showLog and does nothing until instance is set.
 */
package com.talvevan.publiclib;

import android.util.Log;

import com.talvevan.nativelib.NativeSdk;

public class PubSdk extends NativeSdk {

    protected static boolean connectCeshiServer = false;
    public static PubSdk instance;
    protected static String TAG = "";
    protected static boolean needContinueLogin = true;

    public static boolean isCeshi(){
        return connectCeshiServer;
    }

    protected GameActivity gameActivity;

    protected void showLog(String content) {
        Log.e(TAG, "showLog: " + content);
    }

    public static void Clog(String content){
        if (instance != null){
            instance.showLog(content);
        }
    }
}
