/*
 * Stand-in for the native game library (libxiayi: the C++ engine and game, not in this project).
 * Plain Java in place of the engine: each call keeps what it was handed in a public static field,
 * so that runs can read what reached the engine.
 */
package com.talvevan.nativelib;

import android.app.Activity;

public class NativeGame extends Activity {

    public static String rePaths = "";

    public static boolean enableVirtualButton;
    public static String resourcePath;
    public static boolean sdkLogin;
    public static int safeInsetLeft;
    public static int continueLoginCalls;
    public static String[] reportPaths;
    public static boolean gameExited;
    public static volatile boolean paused;

    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    public void setResourcePath(String path) {
        resourcePath = path;
    }

    public void nativeSafeInsetLeft(int left) {
        safeInsetLeft = left;
    }

    public void nativeSetSdkLogin(boolean sdkLogin) {
        NativeGame.sdkLogin = sdkLogin;
    }

    public void nativeContinueLogin() {
        continueLoginCalls++;
    }

    public void initExternalReportPath(String reportPath, String dataPath, String phoneModel, String uuid) {
        reportPaths = new String[]{reportPath, dataPath, phoneModel, uuid};
    }

    public void exitgame() {
        gameExited = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
