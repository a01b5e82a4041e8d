/*
 * Robolectric tests that drive the game activity and the SDK wrapper held in PubSdk.instance
 * against the stub UC SDK, native library and pay-query server. They cover init without a network,
 * login and re-login, signed recharge, back-key exit, destroy with activity results, and logging.
 * Each test checks results through the static fields the stubs fill and through Robolectric
 * shadows of dialogs, started intents, logs and the process. The UCGameSdk.defaultSdk() singleton,
 * the NativeSdk and NativeGame fields and PubSdk.instance are static and outlive each test, so a
 * test resets any of them it must start clean.
 */
package org.zenvenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import centergate.UcQueryServer;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.talvevan.nativelib.NativeGame;
import com.talvevan.nativelib.NativeSdk;
import com.talvevan.publiclib.BaseSdk;
import com.talvevan.publiclib.PubSdk;

import org.cocos2dx.beauty.Game;
import org.cocos2dx.beauty.xiayi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private static BaseSdk sdk() {
        return (BaseSdk) PubSdk.instance;
    }

    /**
     * Reads the most recently shown AlertDialog, so it must run after the step that shows the
     * dialog under test.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void initWithoutNetworkAsksForSettingsAndRetriesOnceConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline part of the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the stub's initSdk dispatches event 2 instead of setting up its
        // application and dispatching event 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        xiayi game = Game.accepted();

        assertFalse(sdk().isInit);
        assertEquals("网络未连接,请设置网络", alertMessage());
        // Before init, the stub's checkInit throws AliNotInitException, so no session can reach
        // the engine.
        BaseSdk.login();
        assertNull(NativeSdk.loginPlayerId);
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the test expects the handler for event 2 to run init again, which
        // now finds a connection.
        UCGameSdk.defaultSdk().dispatch(2, "init timed out");
        assertTrue(sdk().isInit);
    }

    @Test
    public void loginHandsSessionToEngineAndLogoutsLogInAgain() {
        Game.accepted();
        BaseSdk.login();
        String sid = sdk().playerId;
        // 36 is the length of a UUID string (32 hex digits and 4 dashes), which is what the stub's
        // login hands out as the session id.
        assertEquals(36, sid.length());
        assertEquals(sid, NativeSdk.loginPlayerId);
        assertEquals(sid, NativeSdk.loginToken);
        assertEquals(1, NativeSdk.sdkExit);

        // login failed, logout from the account menu, account switch
        for (int event : new int[]{5, 13, 23}) {
            UCGameSdk.defaultSdk().dispatch(event, "");
            assertNotEquals(sid, sdk().playerId);
            assertEquals(sdk().playerId, NativeSdk.loginPlayerId);
            sid = sdk().playerId;
        }
    }

    @Test
    public void rechargeSignsOrderThroughPayQueryServerAndPaysUnpaid() throws Exception {
        Game.accepted();
        UcQueryServer server = new UcQueryServer();
        // The server listens on a port the system picks, so the wrapper's query URL is set per
        // run.
        JiuYouSdk.ucQuery_url = server.url();
        List<SDKParams> orders = UCGameSdk.defaultSdk().orders;
        // orders belongs to the shared SDK singleton, so it is cleared to make indexes 0 and 1
        // refer to this test's orders.
        orders.clear();
        try {
            BaseSdk.recharge("20001", "gem60", 6f, 10, "order-1", "u1");
            BaseSdk.recharge("20001", "gem300", 30.5f, 10, "order-2", "u1");
        } finally {
            // Stopping the server here also makes the later order-3 recharge fail its query.
            server.stop();
        }

        // Amounts are sent with two decimals: 6f gives "6.00" and 30.5f gives "30.50".
        assertEquals("accountId=20001&cpOrderId=order-1&amount=6.00", server.bodies.get(0));
        assertEquals("accountId=20001&cpOrderId=order-2&amount=30.50", server.bodies.get(1));
        assertEquals(2, orders.size());
        SDKParams order = orders.get(1);
        assertEquals("30.50", order.get("amount"));
        assertEquals("20001", order.get("accountId"));
        assertEquals("MD5", order.get("signType"));
        assertEquals("order-2", order.get("cpOrderId"));
        assertEquals(server.notifyUrl(), order.get("notifyUrl"));
        // The sign is the server's lowercase MD5 hex of the request body, so the two different
        // bodies give different signs.
        assertTrue(order.get("sign").toString().matches("[0-9a-f]{32}"));
        assertNotEquals(orders.get(0).get("sign"), order.get("sign"));

        BaseSdk.recharge("20001", "gem60", 6f, 10, "order-3", "u1");
        Game.idle();
        // The failed query must surface as a payment-error dialog without reaching the SDK's pay,
        // so orders stays at 2.
        assertEquals("支付错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, orders.size());
    }

    @Test
    public void backKeyAsksSdkToExit() {
        xiayi game = Game.accepted();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The negative button dispatches event 16, which must neither kill the process nor finish
        // the activity.
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The positive button dispatches event 15, which must send the user home and kill the
        // process.
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyUnregistersReceiverAndExitsEngine_resultsReachSdk() {
        ActivityController<xiayi> controller = Game.controller().create().start().resume();
        // The dialog shown at launch must be accepted before the SDK exists, as the logging test
        // shows.
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        int[] result = new int[2];
        // The replacement records what the activity forwards, which proves that results reach
        // whatever PubSdk.instance holds.
        PubSdk.instance = new sdk(controller.get()) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result[0] = requestCode;
                result[1] = resultCode;
            }
        };
        Intent pick = new Intent(Intent.ACTION_PICK);
        controller.get().startActivityForResult(pick, 7);
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, null);
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, result);

        // The field is static and may already be true from an earlier test.
        NativeGame.gameExited = false;
        controller.pause().stop().destroy();
        assertTrue(NativeGame.gameExited);
        // After destroy the receiver must be unregistered, so this login event must not set
        // playerId.
        UCGameSdk.defaultSdk().dispatch(4, "after-destroy");
        assertNotEquals("after-destroy", sdk().playerId);
    }

    @Test
    public void clogLogsUnderSdkTagOnceSdkExists() {
        Game.launch();
        PubSdk.Clog("before sdk");
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        PubSdk.Clog("after sdk");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JiuYouSdk");
        // Messages are logged at error level under the tag "JiuYouSdk", prefixed with "showLog: ".
        assertTrue(logs.stream().anyMatch(item -> item.type == Log.ERROR && item.msg.equals("showLog: after sdk")));
        assertFalse(logs.stream().anyMatch(item -> item.msg.contains("before sdk")));
    }
}
