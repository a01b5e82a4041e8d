/*
 * Tests the first launch of xiayi. Creation shows the agreement dialog over a paused, full-screen,
 * landscape game with no SDK yet. Agreeing stores the choice, creates and initialises the SDK, and
 * resumes the engine only after a delayed post to the UI thread. A later launch skips the dialog
 * but still creates a new SDK. Refusing kills the process.
 */
package org.cocos2dx.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;
import android.widget.TextView;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.talvevan.nativelib.NativeGame;
import com.talvevan.publiclib.BaseSdk;
import com.talvevan.publiclib.PubSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class XiayiTest {

    @Test
    public void firstLaunchShowsAgreementOverPausedFullScreenGame() {
        // Only create runs, so the assertions see the state before start and resume.
        xiayi game = Game.controller().create().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("个人信息保护指引", shadowOf(dialog).getTitle());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("《隐私政策》"));
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The engine stays paused while the agreement is pending, and PubSdk.instance stays null
        // until agreement creates the SDK.
        assertTrue(NativeGame.paused);
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertTrue(NativeGame.sdkLogin);
        assertEquals(".txiayi/", NativeGame.resourcePath);
        assertEquals(null, PubSdk.instance);
    }

    @Test
    public void acceptSetsUpSdkResumesGameAndIsRemembered() throws InterruptedException {
        xiayi game = Game.controller().create().get();
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // The choice is stored under a key of the same name as its private preferences file.
        assertTrue(game.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE)
                .getBoolean("userAgreementResult", false));
        assertTrue(PubSdk.instance instanceof org.zenvenix.sdk);
        assertTrue(((BaseSdk) PubSdk.instance).isInit);
        // The game id and the landscape orientation reach the SDK's init parameters.
        ParamInfo gameParams = (ParamInfo) UCGameSdk.defaultSdk().initParams.get("gameParams");
        assertEquals(117706, gameParams.getGameId());
        assertSame(UCOrientation.LANDSCAPE, gameParams.getOrientation());
        // the game resumes about 100 ms later, on the UI thread
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // The loop above waits up to 50 times 20 ms, about a second, for the resume to be queued.
        // The engine stays paused until idle runs it.
        assertTrue(NativeGame.paused);
        Game.idle();
        assertFalse(NativeGame.paused);

        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        PubSdk first = PubSdk.instance;
        // Relaunching after acceptance shows no new agreement dialog but creates and initialises a
        // fresh SDK instance at once.
        Game.launch();
        assertSame(agreement, ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame(first, PubSdk.instance);
        assertTrue(((BaseSdk) PubSdk.instance).isInit);
    }

    @Test
    public void refuseKillsTheProcess() {
        Game.launch();
        // Refusing the agreement kills the app's own process.
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
