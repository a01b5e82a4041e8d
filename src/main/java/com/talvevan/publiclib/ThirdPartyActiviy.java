/*
 * Enables native SDK login from the post-creation hook, after the agreement check.
 */
package com.talvevan.publiclib;

public abstract class ThirdPartyActiviy extends GameActivity {
    @Override
    protected void OnCreateAfter() {
        nativeSetSdkLogin(true);
    }
}
