/*
 * Test helper. controller gives the device GLES 2.0 and an external directory, and resets the
 * static fields shared by the activity and the engine and SDK stubs, so each test starts from
 * scratch. launch drives the activity through its lifecycle, and accepted also presses agree.
 * click and idle drain the main looper after each step, so posted work has run before a test
 * checks anything.
 */
package org.cocos2dx.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.talvevan.nativelib.NativeGame;
import com.talvevan.nativelib.NativeSdk;
import com.talvevan.publiclib.PubSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Launches xiayi in tests as Android does, on a device with GLES 2.0 and external storage, with the engine's record cleared. */
public final class Game {

    private Game() {
    }

    public static ActivityController<xiayi> controller() {
        ConfigurationInfo gles20 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 reads as GLES 2.0.
        gles20.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles20);
        ShadowEnvironment.addExternalDir("sdcard");
        // The SDK instance is cleared so a leftover from an earlier test cannot be mistaken for
        // one this launch created.
        PubSdk.instance = null;
        NativeSdk.loginPlayerId = null;
        NativeGame.reportPaths = null;
        NativeGame.continueLoginCalls = 0;
        return Robolectric.buildActivity(xiayi.class);
    }

    public static xiayi launch() {
        // Idling after the lifecycle runs anything posted during start-up before the test looks.
        xiayi game = controller().create().start().resume().visible().get();
        idle();
        return game;
    }

    /** Launches xiayi and accepts the agreement. */
    public static xiayi accepted() {
        xiayi game = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return game;
    }

    public static void click(AlertDialog dialog, int which) {
        // performClick fires the button's listener, and idle then runs whatever that listener
        // posted.
        dialog.getButton(which).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
