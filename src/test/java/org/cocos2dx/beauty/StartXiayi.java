/*
 * Drives the xiayi activity through its whole lifecycle on a GLES 2.0 device configuration and
 * drains the main looper. It then prints whether the activity is finishing and, if a dialog is
 * showing, the dialog's title and visible text. print walks the view tree depth-first. It prints
 * buttons in brackets and non-empty text views, and descends only into visible groups.
 */
package org.cocos2dx.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (not a test): launches xiayi on a device with GLES 2.0 as Android would and prints
 * what the screen then shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartXiayi {

    @Test
    public void start() {
        ConfigurationInfo gles20 = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the upper 16 bits and minor 0 in the lower.
        gles20.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles20);
        xiayi game = Robolectric.buildActivity(xiayi.class).create().start().resume().visible().get();
        // Idling lets start-up work posted to the looper finish, so the printout reflects the
        // settled screen.
        shadowOf(game.getMainLooper()).idle();

        System.out.println("xiayi started, finishing: " + game.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is null if none was ever created, and a dismissed dialog is not
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is checked before TextView because Button extends TextView. A text view with
        // empty text also fails the group check, so it prints nothing.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
