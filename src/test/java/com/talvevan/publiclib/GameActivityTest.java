/*
 * Robolectric tests of GameActivity's static helpers, driven through the xiayi activity that Game
 * launches. Game.launch and Game.accepted reset the shared SDK instance and the NativeGame record
 * first, so counts such as continueLoginCalls start at zero in every test. Views, dialogs and
 * started intents are read back through Robolectric shadows. The storage tests change app ops and
 * the external storage state before calling the permission dialog, since those decide where crash
 * reports go.
 */
package com.talvevan.publiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevan.nativelib.NativeGame;

import org.cocos2dx.beauty.Game;
import org.cocos2dx.beauty.xiayi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Sets the all-files access app op for this app's uid and package. MODE_ERRORED makes the
     * activity treat that access as refused.
     */
    private static void setAllFilesAccess(Context context, int mode) {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid,
                context.getPackageName(), mode);
    }

    /**
     * The overlay is taken to be the last child of the content view, above the game's own views.
     */
    private static ViewGroup webLayout(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * A down and then an up 50 ms later at the same point. WebLinkMethod acts only on the up.
     */
    private static void tap(TextView text, float x, float y) {
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnAgreementLinkOpensIt() {
        xiayi game = Game.launch();
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The native graphics mode set above lets Layout measure real glyph widths, which the
        // pixel search below relies on.
        Layout layout = text.getLayout();
        // Adding 2 lands inside the linked title, past its opening bracket, so the tap hits the
        // link itself.
        int offset = text.getText().toString().indexOf("《隐私政策》") + 2;
        int line = layout.getLineForOffset(offset);
        int x = 0;
        // Steps x right one pixel at a time until the layout maps it to the target offset, giving
        // the first x over that character.
        while (layout.getOffsetForHorizontal(line, x) < offset) {
            x++;
        }
        // Adds back the padding that WebLinkMethod subtracts and aims at the vertical middle of
        // the line.
        tap(text, text.getTotalPaddingLeft() + x,
                text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);

        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.gamestudio.example/privacy.html", opened.getDataString());
    }

    @Test
    public void webPageOverGameKeepsHttpHistoryAndCloses() {
        xiayi game = Game.accepted();
        GameActivity.openUrl("http://www.gamestudio.example/notice.html");
        Game.idle();

        ViewGroup overlay = webLayout(game);
        // The overlay holds a background image at index 0 and a bar at index 1. The bar holds the
        // close button first and the web view second.
        ImageView background = (ImageView) overlay.getChildAt(0);
        assertEquals(R.drawable.wabbg, shadowOf(background.getDrawable()).getCreatedFromResId());
        ViewGroup top = (ViewGroup) overlay.getChildAt(1);
        Button close = (Button) top.getChildAt(0);
        assertEquals("关闭", close.getText());
        WebView web = (WebView) top.getChildAt(1);
        assertEquals("http://www.gamestudio.example/notice.html", web.getUrl());
        assertEquals("pay.gamestudio.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both the https page and the weixin scheme are overridden, so the activity handles them
        // itself instead of the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.gamestudio.example/detail.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        // the page's own history, as the browser engine keeps it
        shadowOf(web).pushEntryToHistory("http://www.gamestudio.example/notice.html");
        shadowOf(web).pushEntryToHistory("https://www.gamestudio.example/detail.html");
        assertEquals("https://www.gamestudio.example/detail.html", web.getUrl());
        assertEquals("http://pay.gamestudio.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, the first back press steps the page back and keeps the
        // overlay. The second press removes both children.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(2, overlay.getChildCount());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, overlay.getChildCount());

        // After closing, openUrl rebuilds the overlay in the same container. Calling it again
        // while the overlay is open reuses that web view and loads the new address into it.
        GameActivity.openUrl("http://www.gamestudio.example/a.html");
        WebView reopened = (WebView) ((ViewGroup) overlay.getChildAt(1)).getChildAt(1);
        GameActivity.openUrl("http://www.gamestudio.example/b.html");
        assertSame(reopened, ((ViewGroup) overlay.getChildAt(1)).getChildAt(1));
        assertEquals("http://www.gamestudio.example/b.html", reopened.getUrl());
        ((ViewGroup) overlay.getChildAt(1)).getChildAt(0).performClick();
        // The close button empties the overlay, just as the final back press did.
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void phoneUrlOpensView() {
        xiayi game = Game.launch();
        // The phone URI is passed to ACTION_VIEW unchanged.
        GameActivity.openPhoneUrl("tel:10086");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("tel:10086", opened.getDataString());
    }

    @Test
    public void logOffPageConfirmsOrCancels() {
        xiayi game = Game.accepted();
        GameActivity.openLogOffWeb();
        // openLogOffWeb starts LogOffActivity for a result with this request code, which
        // receiveResult answers below.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LogOffActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20231024, started.requestCode);

        // The captured intent is replayed into a real LogOffActivity to check the page it loads
        // and both buttons.
        LogOffActivity confirm = Robolectric.buildActivity(LogOffActivity.class, started.intent).setup().get();
        assertEquals("http://www.gamestudio.example/deleteAccountContract.html",
                ((WebView) confirm.findViewById(R.id.logoff_web_view)).getUrl());
        confirm.findViewById(R.id.logoff_sure_btn).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);

        LogOffActivity cancel = Robolectric.buildActivity(LogOffActivity.class, started.intent).setup().get();
        cancel.findViewById(R.id.logoff_cancel_btn).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    @Test
    public void engineQueriesReadNetworkVersionAndStorage() {
        xiayi game = Game.launch();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // checkNet maps a connected network to 1, a network still connecting to -1 and no active
        // network to 0.
        assertEquals(1, GameActivity.checkNet());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(-1, GameActivity.checkNet());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GameActivity.checkNet());

        assertEquals("1.0", GameActivity.getVersion());
        assertEquals(35, GameActivity.getAndroidSDKVersion());

        // Without mounted external storage the grant fails. Once storage is mounted and all-files
        // access is not refused, both checks pass. MODE_ERRORED turns both back to false.
        assertFalse(GameActivity.obtainSDCardGrant());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(GameActivity.obtainSDCardGrant());
        assertTrue(GameActivity.checkSDCardAccess());
        setAllFilesAccess(game, AppOpsManager.MODE_ERRORED);
        assertFalse(GameActivity.obtainSDCardGrant());
        assertFalse(GameActivity.checkSDCardAccess());

        // Registers 4096 total, 1024 free and 512 available blocks. getSDFreeSize reports
        // available blocks times the block size in megabytes, so 4096-byte blocks give 2 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1024, 512);
        assertEquals(512L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, GameActivity.getSDFreeSize());
    }

    @Test
    public void storagePermissionAgreedOpensAllFilesPageAndItsAnswerSetsUpReports() {
        xiayi game = Game.accepted();
        // All-files access is refused first, so agreeing in the dialog has to open the settings
        // page.
        setAllFilesAccess(game, AppOpsManager.MODE_ERRORED);
        game.alertUserPermission(GameActivity.POWER_BACK, STORAGE, R.string.storage_permission_content);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle());
        assertEquals(game.getString(R.string.storage_permission_content), shadowOf(dialog).getMessage());
        Game.click(dialog, AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals("package:org.talvevan.xiayi.uc", settings.intent.getDataString());
        assertEquals(GameActivity.ANDROID11_BACK, settings.requestCode);
        // Even a cancelled answer creates crashDump under the internal files folder, passes it to
        // the engine and continues the login exactly once.
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        File reports = new File(game.getFilesDir(), "crashDump");
        assertTrue(reports.isDirectory());
        assertEquals(reports.getAbsolutePath(), NativeGame.reportPaths[0]);
        assertEquals(1, NativeGame.continueLoginCalls);

        // Asking again shows no new dialog, yet the report path is passed to the engine again.
        NativeGame.reportPaths = null;
        game.alertUserPermission(GameActivity.POWER_BACK, STORAGE, R.string.storage_permission_content);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(reports.getAbsolutePath(), NativeGame.reportPaths[0]);
    }

    @Test
    public void storagePermissionRefusedStillSetsUpReportsOnExternalStorage() {
        // Storage is mounted and the app op is left unset, so refusing the dialog still puts
        // reports under .txiayi/crashDump on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        xiayi game = Game.accepted();
        game.alertUserPermission(GameActivity.POWER_BACK, STORAGE, R.string.storage_permission_content);
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        File reports = new File(Environment.getExternalStorageDirectory(), ".txiayi/crashDump");
        assertTrue(reports.isDirectory());
        assertEquals(reports.getAbsolutePath(), NativeGame.reportPaths[0]);
        assertEquals(1, NativeGame.continueLoginCalls);
    }

    @Test
    public void uncaughtExceptionLeavesReport() throws Exception {
        xiayi game = Game.accepted();
        game.alertUserPermission(GameActivity.POWER_BACK, STORAGE, R.string.storage_permission_content);
        Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        // This thread's exception reaches the default uncaught-exception handler. The test expects
        // that handler to write a report holding the message into externalReportPath.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("engine thread died");
        });
        crashing.start();
        crashing.join();
        // Only the first file is read, so the folder is expected to hold just this report.
        File[] reports = GameActivity.externalReportPath.listFiles();
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("engine thread died"));
    }

    @Test
    public void keyboardClosingRestoresFullScreen() {
        xiayi game = Game.launch();
        View decor = game.getWindow().getDecorView();
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();

        // Halving the display height shrinks the visible frame, and a shrink never hides the bars.
        shadowOf(display).setHeight(height / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Restoring the height grows the frame by half the display, well past 200 pixels, so the
        // listener sets the full-screen and hide-navigation flags.
        shadowOf(display).setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        int flags = decor.getSystemUiVisibility();
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
