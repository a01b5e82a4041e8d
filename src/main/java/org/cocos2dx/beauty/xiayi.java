/*
 * Game activity that hands its lifecycle to the SDK singleton. The SDK is created in
 * UserAgreementAfter, the back key asks it to exit, and destroy and activity results are forwarded
 * to it.
 */
package org.cocos2dx.beauty;

import android.content.Intent;

import com.talvevan.publiclib.BaseSdk;
import com.talvevan.publiclib.ThirdPartyActiviy;

public class xiayi extends ThirdPartyActiviy {

    static {
        resDir = ".txiayi";
        // Runs once when the class is first loaded, before any instance exists.
        System.loadLibrary("xiayi");
        System.loadLibrary("curl");
    }

    @Override
    protected void backKeyDown() {
        org.zenvenix.sdk.SdkExit();
    }

    @Override
    protected void UserAgreementAfter() {
        org.zenvenix.sdk.initSDK();
    }

    @Override
    public void onDestroy() {
        // The instance stays null until UserAgreementAfter has run, so destroy is guarded against
        // that.
        if (org.zenvenix.sdk.instance != null) {
            ((org.zenvenix.JiuYouSdk) org.zenvenix.sdk.instance).onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseSdk) org.zenvenix.sdk.instance).onActivityResult(requestCode, resultCode, data);
    }
}
