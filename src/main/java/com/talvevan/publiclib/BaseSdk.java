/*
 * Static entry points forward to hooks on the shared PubSdk.instance, cast to BaseSdk, and do
 * nothing while that instance is null. Subclasses override the hooks ending in 1. The default
 * logout1 clears playerId and runs login1 again. recharge runs recharge1 on the game activity's UI
 * thread and catches whatever it throws.
 */
package com.talvevan.publiclib;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * Base of the channel SDKs: the engine calls the static entry points, which reach the hooks of the
 * SDK instance once one exists.
 */
public abstract class BaseSdk extends PubSdk {

    public static int SdkNum;

    public String sdkName = "";
    public String playerId = "";
    public boolean isInit = false;

    /**
     * Stores the activity in the inherited gameActivity field, which recharge needs in order to
     * reach the UI thread.
     */
    public BaseSdk(GameActivity activity) {
        gameActivity = activity;
    }

    protected void login1() {
    }

    /**
     * Forgets the player and shows the SDK login again.
     */
    protected void logout1() {
        playerId = "";
        login1();
    }

    protected void recharge1(String ucServerId, String goodid, float price, int rate, String extraInfo, String ucUserId)
            throws UnsupportedEncodingException, JSONException {
    }

    protected void SdkExit1() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void login() {
        if (instance != null) {
            ((BaseSdk) instance).login1();
        }
    }

    public static void logout() {
        if (instance != null) {
            ((BaseSdk) instance).logout1();
        }
    }

    public static void recharge(final String ucServerId, final String goodid, final float price, final int rate,
                                final String extraInfo, final String ucUserId) {
        if (instance == null) {
            return;
        }
        // The instance is read once and captured here, so the runnable calls this SDK even if
        // instance is replaced before it runs.
        final BaseSdk sdk = (BaseSdk) instance;
        sdk.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sdk.recharge1(ucServerId, goodid, price, rate, extraInfo, ucUserId);
                } catch (Exception e) {
                    Log.e(TAG, "recharge failed", e);
                }
            }
        });
    }

    public static void SdkExit() {
        if (instance != null) {
            ((BaseSdk) instance).SdkExit1();
        }
    }
}
