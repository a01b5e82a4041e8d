/*
 * Runs a full-screen landscape game activity on top of NativeGame and adds a web-page overlay, a
 * user-agreement gate and a permission flow. onCreate sets up the window and the static handles,
 * shows the agreement dialog unless it was accepted before, and then calls the OnCreateAfter hook.
 * Permission requests go through alertUserPermission, methodRequiresTwoPermission and
 * requestPermissions. Their results arrive in onRequestPermissionsResult or onActivityResult, and
 * each path ends in reCheckPermissionsResult, which sets up crash-dump folders and may resume
 * native login. The statics ctx, s_BeautyActivityIntance and phoneModel are set in onCreate and
 * serve the static helpers, so those helpers work only after an instance has been created. The
 * protected no-op methods are hooks for subclasses.
 */
package com.talvevan.publiclib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvevan.nativelib.NativeGame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class GameActivity extends NativeGame {

    /**
     * Base folder for game resources. onCreate passes it on with a trailing slash and
     * initExternalReportPath reads it, so a subclass must set it before onCreate runs.
     */
    protected static String resDir = "";
    private FrameLayout m_webLayout;
    private WebView m_webView;
    private ImageView m_imageView;
    private LinearLayout topLayout;
    private Button backButton;
    private ArrayList<String> loadHistoryUrls = new ArrayList<>();
    private static String phoneModel;
    private static AlarmManager alarmManager;

    /**
     * Static handle to the created activity, used by static methods such as openUrl,
     * hasPermissions and requestPermissions. It stays null until an instance passes the task-root
     * check in onCreate.
     */
    public static GameActivity s_BeautyActivityIntance = null;
    public static File externalReportPath;

    /**
     * Request codes: POWER_BACK and PHONE_BACK come back through onRequestPermissionsResult, and
     * ANDROID11_BACK comes back through onActivityResult from the all-files-access settings
     * screen.
     */
    public static final int POWER_BACK = 1;
    public static final int PHONE_BACK = 2;
    public static final int ANDROID11_BACK = 3;
    /**
     * One timer per activity, cancelled in onDestroy. After that, java.util.Timer rejects any new
     * task with IllegalStateException.
     */
    private Timer timer = new Timer();
    /**
     * Pending resume task created by startOnlineTime, or null when none is scheduled.
     */
    private TimerTask onlineT = null;

    /**
     * Request code for the account-deletion page opened by openLogOffWeb.
     */
    private static final int LOGOFFGODE = 20231024;
    /**
     * Set in onCreate. checkNet, getVersion and openPhoneUrl dereference it, so they throw
     * NullPointerException if called before any instance was created.
     */
    public static Context ctx;

    /**
     * Reads the display cutout after the decor view is attached. Posting to the view delays the
     * work until then, because getRootWindowInsets returns null on a detached view. All four safe
     * insets are logged, but only the left one goes to nativeSafeInsetLeft, and only when the
     * cutout reports at least one bounding rect. getDisplayCutout needs API 28, which is why
     * onCreate calls this only on Android P and later.
     */
    public void getNotchParams() {
        View decorView = getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets == null) {
                    Log.e("TAG", "rootWindowInsets为空了");
                    return;
                }
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    Log.e("TAG", "displayCutout==null, is not notch screen");
                } else {
                    /**
                     * 从API 28 开始，可以通过 DisplayCutout 类来判断是否为 刘海屏 设备
                     **/

                    int SafeInsetLeft = displayCutout.getSafeInsetLeft();
                    int SafeInsetRight = displayCutout.getSafeInsetRight();
                    int SafeInsetTop = displayCutout.getSafeInsetTop();
                    int SafeInsetBottom = displayCutout.getSafeInsetBottom();
                    Log.e("TAG", "安全区域距离屏幕左边的距离 SafeInsetLeft:" + SafeInsetLeft);
                    Log.e("TAG", "安全区域距离屏幕右部的距离 SafeInsetRight:" + SafeInsetRight);
                    Log.e("TAG", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + SafeInsetTop);
                    Log.e("TAG", "安全区域距离屏幕底部的距离 SafeInsetBottom:" + SafeInsetBottom);

                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        Log.e("TAG", "不是刘海屏");
                    } else {
                        Log.e("TAG", "刘海屏数量:" + rects.size());
                        for (Rect rect : rects) {
                            Log.e("TAG", "刘海屏区域：" + rect);
                        }
                        nativeSafeInsetLeft(SafeInsetLeft);
                    }
                }
            }
        });
    }

    /**
     * Parses the string Build.VERSION.SDK into an int, so "29" gives 29. It returns 0 when parsing
     * fails.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            Log.e(e.toString(), rePaths);
        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so exceptions thrown during the rest of start-up also
        // reach the custom handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        SoftKeyBoardListener.init(this);
        // An instance that is not the task root returns here. It sets up no window flags, statics
        // or web layer, and the statics keep whatever an earlier instance set.
        if (!this.isTaskRoot())
            return;

        // finish() only schedules the activity to close, so the rest of onCreate still runs on
        // such devices.
        if (!this.detectOpenGLES20()) {
            Log.d("activity", "don't support gles2.0");
            this.finish();
        }
        if (getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            // SENSOR_LANDSCAPE lets the sensor flip the game between both landscape orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ctx = this;
        s_BeautyActivityIntance = this;
        super.setResourcePath(resDir + "/");
        // Model and OS release joined by a semicolon. This value is later handed to the
        // crash-report setup in reCheckPermissionsResult and initExternalReportPath.
        phoneModel = Build.MODEL + ";" + Build.VERSION.RELEASE;
        alarmManager = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);
        // A null m_webView marks that no web overlay is open; onKeyDown and openAndroidView both
        // test it.
        m_webView = null;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Short-edges mode lets the game draw into the cutout area in landscape. getNotchParams
        // then tells native code how far the cutout reaches from the left edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            this.getNotchParams();
        }

        // Full-screen container added above the game's content view. openAndroidView later builds
        // the web overlay inside it, and removeWebView takes the overlay out again.
        m_webLayout = new FrameLayout(this);
        addContentView(m_webLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The dialog is asynchronous, so when it has not been accepted yet, OnCreateAfter runs
        // while the dialog is still open.
        alertUserAgreement();

        OnCreateAfter();
    }

    protected void OnCreateAfter() {
    }

    protected void initSDK() {
    }

    /**
     * Hook for chained permission requests. Returning true tells reCheckPermissionsResult that
     * another request is still pending, so it skips setup and callers do not resume native login.
     * The default false ends the chain at once.
     */
    protected boolean hasNextPermission(int reqcode) {
        return false;
    }

    protected void setUserAgree() {
    }

    protected void UserAgreementAfter() {
    }

    public String getYinsiUrlPeersite() {
        return "";
    }

    /**
     * Hook for a themed builder. alertUserAgreement makes the dialog non-cancelable and fills in
     * its title, text and buttons.
     */
    protected AlertDialog.Builder getAgreementAlertDialog() {
        return new AlertDialog.Builder(this);
    }

    /**
     * Shows the personal-information agreement until it is accepted once. The choice is kept under
     * the key "userAgreementResult" in a private preference file of the same name. If it was
     * accepted before, UserAgreementAfter runs at once and startOnlineTime is not called on that
     * path.
     */
    private void alertUserAgreement() {

        SharedPreferences sharedPref = this.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        boolean agreementResult = sharedPref.getBoolean("userAgreementResult", false);
        if (agreementResult) {
            UserAgreementAfter();
            return;
        }
        // onPause is called directly so the game stays paused behind the dialog. startOnlineTime
        // in the agree handler later calls onResume to balance it.
        onPause();
        AlertDialog.Builder builder = this.getAgreementAlertDialog().setCancelable(false);
        builder.setTitle("个人信息保护指引");
        TextView textView = new TextView(this);
        textView.setText(R.string.xieyi_content);
        // WebLinkMethod handles taps on links inside the agreement text.
        textView.setMovementMethod(WebLinkMethod.getInstance(this));
        builder.setView(textView);
        builder.setPositiveButton("同意",
                (dialog, which) -> {
                    // Stores acceptance so later launches skip the dialog. It then runs
                    // setUserAgree and UserAgreementAfter before scheduling the resume that undoes
                    // the earlier onPause.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("userAgreementResult", true);
                    editor.apply();
                    dialog.dismiss();
                    setUserAgree();
                    UserAgreementAfter();
                    startOnlineTime();
                }
        );
        builder.setNegativeButton("拒绝",
                (dialog, which) -> {
                    // Refusal stores nothing, so the dialog returns on the next launch. Killing
                    // the process ends the app without the normal activity lifecycle.
                    dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
        );
        builder.create().show();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("keyCode", "keyCode:" + keyCode);
        // Volume keys return false without calling super, so the activity reports them unhandled
        // and the window's default volume handling applies.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back works through the overlay first: it steps back through page history, then
            // closes the overlay, and only with no overlay open does it show the exit prompt. The
            // key is always consumed.
            if (m_webView != null) {
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    removeWebView();
                }
            } else {
                backKeyDown();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Background image drawn behind the web overlay.
     */
    protected int getImageResource() {
        return R.drawable.wabbg;
    }

    protected int getBackButtonText() {
        return R.string.close;
    }

    protected void initSDKAfterPermission(){

    }

    /**
     * Exit prompt for back when no web page is open. Choosing yes calls onDestroy directly, which
     * cancels the timer and calls exitgame.
     */
    protected void backKeyDown() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("系统消息")
                .setMessage("是否退出?")
                .setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDestroy();
                            }
                        })
                .setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();

        // The dialog window gets the same short-edges cutout mode as the activity, so it lays out
        // the same way over the cutout.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            alertDialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending resume task before native shutdown.
        timer.cancel();
        this.exitgame();
        super.onDestroy();
    }

    /**
     * reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means OpenGL ES 2.0.
     * For example, 0x30002 (3.2) passes.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Returns 1 when the active network is connected and -1 when it is available but not
     * connected. It returns 0 when there is no active network or it is unavailable.
     */
    public static int checkNet() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.isConnected() ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the app's versionName, or null if the package lookup fails.
     */
    public static String getVersion() {
        PackageManager manager = ctx.getPackageManager();
        String code = null;
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            code = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Opens url in an in-game web overlay and builds the overlay on first use. It can be called
     * from any thread because all view work goes through runOnUiThread. The null check is repeated
     * inside the runnable because two calls can both see null here and queue builders; the second
     * then only loads its URL into the view the first one created.
     */
    public void openAndroidView(final String url) {
        if (m_webView != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_webView.loadUrl(url);
                }
            });
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null) {
                    m_webView.loadUrl(url);
                    return;
                }
                m_webView = new MyWebView(ctx);
                // This Referer header goes only with the first load. Later in-page navigations set
                // their own header in shouldOverrideUrlLoading.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "pay.gamestudio.example");
                m_webView.loadUrl(url, extraHeaders);
                m_webView.setWebViewClient(new WebViewClient() {
                    // Returning true means the link is handled or dropped here; false lets the
                    // WebView load it itself. The subclass gets the first look through
                    // openAndroidViewDealOffical. Non-http schemes are dropped, and links
                    // containing "tel:" are swallowed without loading. On Android 4.4.3 and 4.4.4
                    // the WebView loads the link itself; otherwise the link is reloaded with a
                    // Referer and recorded in loadHistoryUrls.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (openAndroidViewDealOffical(url)) {
                            return true;
                        }
                        if (!url.startsWith("http") &&
                                !url.startsWith("https")) {
                            return true;
                        }
                        if (url.indexOf("tel:") < 0) {
                            if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) ||
                                    "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
                                return false;
                            }
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "http://pay.gamestudio.example");
                            view.loadUrl(url, extraHeaders);
                            loadHistoryUrls.add(url);
                        }
                        return true;
                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        Log.i("WebViewError", "Error Code: " + errorCode + ", Description: " + description + ", Failing URL: " + failingUrl);
                        // getBackedUrl receives the URL first passed to openAndroidView, captured
                        // from the enclosing method, rather than failingUrl. A null result means
                        // no retry.
                        String backedUrl = getBackedUrl(url);
                        if (backedUrl != null) {
                            m_webView.loadUrl(backedUrl);
                        }
                    }
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        Log.i("WebViewError", "HTTP Error: " + errorResponse.getStatusCode() + ", URL: " + request.getUrl().toString());
                    }
                });
                // The image is added first so it sits under topLayout, which stacks the close
                // button above the web view.
                m_imageView = new ImageView(ctx);
                m_imageView.setImageResource(getImageResource());
                m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                topLayout = new LinearLayout(ctx);
                topLayout.setOrientation(LinearLayout.VERTICAL);
                backButton = new Button(ctx);
                backButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                backButton.setText(getBackButtonText());
                backButton.setTextColor(Color.BLACK);
                backButton.setTextSize(14);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeWebView();
                    }
                });
                m_webLayout.addView(m_imageView);
                topLayout.addView(backButton);
                topLayout.addView(m_webView);
                m_webLayout.addView(topLayout);

                // An empty click listener makes the background clickable. Taps on it are then
                // consumed instead of reaching the game view below.
                m_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
    }

    /**
     * Hook run when the account-deletion page returns RESULT_OK.
     */
    protected void requestLogOff(){

    }

    /**
     * Tears down the overlay built by openAndroidView. It must run on the UI thread and only while
     * the overlay exists, because it dereferences all four views. Nulling m_webView makes the next
     * openAndroidView rebuild the whole overlay and sends back presses to backKeyDown again.
     */
    public void removeWebView() {
        m_webLayout.removeView(m_imageView);
        m_imageView.destroyDrawingCache();
        m_webLayout.removeView(topLayout);
        topLayout.destroyDrawingCache();
        topLayout.removeView(m_webView);
        m_webView.destroy();
        m_webView = null;
        topLayout.removeView(backButton);
        backButton.destroyDrawingCache();
    }

    /**
     * Fallback URL hook for load errors; null means no retry.
     */
    protected String getBackedUrl(String failedurl){
        return null;
    }

    /**
     * Returning true claims the link, so the overlay's WebView does not load it.
     */
    protected boolean openAndroidViewDealOffical(String url) {
        return false;
    }

    /**
     * Static entry point. It needs s_BeautyActivityIntance, which is set in onCreate.
     */
    public static void openUrl(final String url) {
        Log.i("openUrl", "openUrl");
        GameActivity.s_BeautyActivityIntance.openAndroidView(url);
    }

    /**
     * Hands url to whichever app handles ACTION_VIEW; for example, a "tel:" URI opens the dialer.
     */
    public static void openPhoneUrl(final String url) {
        Log.i("openUrl", "openUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * True only when external storage is mounted and write access is held. On Android 11 and
     * later, write access means all-files access (see hasPermissions).
     */
    public static boolean obtainSDCardGrant() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkSDCardAccess() {
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)
                && hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Free space in whole megabytes. For example, 500,000 blocks of 4,096 bytes give 2,048,000,000
     * bytes, and integer division yields 1953 MB. Both counts are stored as long before
     * multiplying, so the product cannot overflow int.
     */
    @SuppressLint("NewApi")
    public static long getSDFreeSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();

        // 返回SD卡空闲大小
        return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
    }

    /**
     * Opens LogOffActivity with the account-deletion page as its "url" extra. RESULT_OK comes back
     * in onActivityResult and triggers requestLogOff.
     */
    public static void openLogOffWeb() {
        Intent logOffIntent = new Intent(s_BeautyActivityIntance, LogOffActivity.class);
        logOffIntent.putExtra("url","http://www.gamestudio.example/deleteAccountContract.html");
        s_BeautyActivityIntance.startActivityForResult(logOffIntent, LOGOFFGODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comes back from the all-files-access settings screen, which requestPermissions opens
        // with this request code.
        if (requestCode == ANDROID11_BACK){
            // The re-check uses request code 0. When no further permission is pending and
            // BaseSdk.needContinueLogin is set, native login resumes.
            if (!reCheckPermissionsResult(0) && BaseSdk.needContinueLogin) {
                nativeContinueLogin();
            }
            return;
        }
        if(requestCode == LOGOFFGODE){
            // Only RESULT_OK leads to requestLogOff; any other result is ignored.
            if (resultCode == Activity.RESULT_OK){
                requestLogOff();
            }
        }
    }

    /**
     * Ends one permission step. If hasNextPermission reports another pending request, it returns
     * true and does nothing else. Otherwise it schedules the resume, creates the crash-dump and
     * data folders, runs initSDKAfterPermission and returns false; callers then resume native
     * login when BaseSdk.needContinueLogin is set.
     */
    private boolean reCheckPermissionsResult(int requestCode) {
        Log.e("xxxxx", "reCheckPermissionsResult");
        if (hasNextPermission(requestCode)) {
            return true;
        }
        startOnlineTime();
        // Without write access, both folders live in internal storage. With it,
        // initExternalReportPath() still falls back to internal storage when no media is mounted.
        // A fresh random UUID is passed on every call.
        if (!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            externalReportPath = new File(getFilesDir(), "crashDump");
            File path = new File(getFilesDir(), ".zjljapp");
            if (!path.exists()) {
                path.mkdir();
            }
            if (!externalReportPath.exists()) {
                externalReportPath.mkdirs();
            }
            initExternalReportPath(externalReportPath.getAbsolutePath(), path.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
        } else {
            initExternalReportPath();
        }
        initSDKAfterPermission();
        return false;
    }

    /**
     * Explains a permission once before requesting it. Whichever button is pressed, true is stored
     * under permissionTag in a preference file of the same name. Later calls therefore skip the
     * dialog and go straight to reCheckPermissionsResult without requesting again.
     */
    protected void alertUserPermission(int requestCode, String permissionTag, int permissionAlertId){
        SharedPreferences sharedPref = this.getSharedPreferences(permissionTag, Context.MODE_PRIVATE);
        boolean agreementResult = sharedPref.getBoolean(permissionTag, false);
        if (agreementResult) {
            reCheckPermissionsResult(requestCode);
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(permissionAlertId)
                .setPositiveButton("同意",
                        (dialog, which) -> {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(permissionTag, true);
                            editor.apply();
                            dialog.dismiss();
                            // Agreeing goes on to the actual request.
                            methodRequiresTwoPermission(requestCode, permissionTag);
                        }
                )
                .setNegativeButton("拒绝",
                        (dialog, which) -> {
                            dialog.dismiss();
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(permissionTag, true);
                            editor.apply();
                            dialog.dismiss();
                            // Refusing skips the request and finishes the step as if it were done.
                            if (!reCheckPermissionsResult(requestCode) && BaseSdk.needContinueLogin) {
                                nativeContinueLogin();
                            }
                        }
                )
                .show();
    }

    /**
     * Requests the permission only when it is not granted and no rationale is due.
     * shouldShowRequestPermissionRationale is true after an earlier denial, and then the step ends
     * without asking. When a request is made, the flow resumes in onRequestPermissionsResult or,
     * for all-files access, in onActivityResult.
     */
    public void methodRequiresTwoPermission(int requestcode, String permission) {
        if (hasPermissions(permission)) {
            reCheckPermissionsResult(requestcode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            reCheckPermissionsResult(requestcode);
        } else {
            requestPermissions(requestcode, permission);
        }
    }

    /**
     * On Android 11 and later, external-storage write access is tested as all-files access rather
     * than as the runtime grant. The test compares references with ==, so it matches only when the
     * caller passes the Manifest constant itself, as each shown caller does.
     */
    private static boolean hasPermissions(String permission) {
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return ContextCompat.checkSelfPermission(s_BeautyActivityIntance, permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * On Android 11 and later, storage write access opens the all-files-access settings page for
     * this package and returns through ANDROID11_BACK. All other cases use the runtime dialog with
     * requestcode.
     */
    private static void requestPermissions(int requestcode, String permission) {
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 高版本跳转系统的管理所有文件页面
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent.setData(uri);
            s_BeautyActivityIntance.startActivityForResult(intent, ANDROID11_BACK);
        } else {
            ActivityCompat.requestPermissions(s_BeautyActivityIntance, new String[]{permission}, requestcode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not inspected because reCheckPermissionsResult reads the current state
        // itself. Codes other than POWER_BACK and PHONE_BACK reach only super.
        if (requestCode == POWER_BACK) {
            if (!reCheckPermissionsResult(requestCode) && BaseSdk.needContinueLogin) {
                nativeContinueLogin();
            }
        } else if (requestCode == PHONE_BACK) {
            if (!reCheckPermissionsResult(requestCode) && BaseSdk.needContinueLogin) {
                nativeContinueLogin();
            }
        }
    }

    /**
     * Uses external storage when it is mounted: crash dumps go under resDir + "/crashDump" and a
     * hidden ".zjljapp" folder sits at the storage root. Otherwise both go under the internal
     * files dir. mkdir creates one level, while mkdirs also creates parents, which matters when
     * resDir has several segments.
     */
    private void initExternalReportPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalReportPath = new File(Environment.getExternalStorageDirectory(), resDir + "/crashDump");
            File path = new File(Environment.getExternalStorageDirectory(), ".zjljapp");
            if (!path.exists()) {
                path.mkdir();
            }
            if (!externalReportPath.exists()) {
                externalReportPath.mkdirs();
            }
            initExternalReportPath(externalReportPath.getAbsolutePath(), path.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
        } else {
            externalReportPath = new File(getFilesDir(), "crashDump");
            File path = new File(getFilesDir(), ".zjljapp");
            if (!path.exists()) {
                path.mkdir();
            }
            if (!externalReportPath.exists()) {
                externalReportPath.mkdirs();
            }
            initExternalReportPath(externalReportPath.getAbsolutePath(), path.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
        }
    }

    /**
     * Schedules one onResume about 100 ms later on the UI thread; the null check keeps repeat
     * calls from stacking tasks.
     */
    public void startOnlineTime() {
        if (onlineT == null) {
            onlineT = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onResume();
                                // Clearing onlineT lets a later startOnlineTime schedule again. If
                                // onResume throws, the exception is only printed, this line is
                                // skipped and onlineT stays set.
                                stopOnlineTime();
                                Log.e("xxxxx", "onResume");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Log.e("xxxxx", "onlineT");
                }
            };
            timer.schedule(onlineT, 100);
        }
    }

    /**
     * Cancelling a task that already ran has no effect; setting onlineT to null is what allows a
     * new schedule.
     */
    public void stopOnlineTime() {
        if (onlineT != null) {
            onlineT.cancel();
            onlineT = null;
        }
    }
}
