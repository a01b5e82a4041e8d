/*
 * Adapts BaseSdk to UCGameSdk, driven mostly by the SDK's events. Construction registers one
 * receiver and starts init on the UI thread. An init failure re-checks the network and retries, a
 * login event stores the session id as playerId and reports it to native code, and logout or
 * account-switch events call logout1. Payment first posts the order to ucQuery_url for a sign and
 * notify URL, then hands them to the SDK pay call.
 */
package org.zenvenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.talvevan.nativelib.NativeSdk;
import com.talvevan.publiclib.BaseSdk;
import com.talvevan.publiclib.GameActivity;
import com.talvevan.publiclib.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JiuYouSdk extends BaseSdk {
    /**
     * Read when the init runnable runs, so it must be set before construction, as sdk.initSDK
     * does.
     */
    protected static int gameId;
    
    protected static final String test_ucQuery_url = "http://192.168.2.251:7007/centergate/ucQuery.jsp";
    protected static String ucQuery_url = "";

    public JiuYouSdk(GameActivity activity) {
        super(activity);
        sdkName = "九游登录";
        TAG = "JiuYouSdk";
        initJiuYouSDK();
    }

    /**
     * Registers the receiver before starting init so the init result handlers are in place when
     * the SDK reports back.
     */
    protected void initJiuYouSDK(){       
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        ucSdkInit();
    }
    
    protected void ucNetworkAndInitUCGameSDK() {
        // Reached from the init-failure handler. Without a network it shows a dialog whose buttons
        // open system settings or end the process; with one it retries init at once.
        if (!HttpUtil.isNetworkAvailable(gameActivity)) {
            AlertDialog.Builder b = new AlertDialog.Builder(gameActivity);
            b.setMessage("网络未连接,请设置网络");

            b.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    gameActivity.startActivity(i);
                }
            });

            b.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

            b.show();

        } else {
            ucSdkInit();
        }
    }
    
    private void logoutGameRole() {
        Log.e("tss", "1");
        logout1();
    }
    
    private void requestLogin() {
        login1();
    }

    private void ucSdkInit() {
        // Init is posted to the UI thread, and any exception, including a missing activity, is
        // printed and swallowed rather than thrown to the caller.
        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // 创建SDK接入参数，SDK接入所需参数均为KV格式，游戏ID存入ParamInfo
                    ParamInfo gameParamInfo = new ParamInfo();
                    gameParamInfo.setGameId(gameId);

                    // 设定游戏界面初始方向
                    gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("gameParams", gameParamInfo);

                    try {
                        UCGameSdk.defaultSdk().initSdk(gameActivity,
                                sdkParams);
                    } catch (AliLackActivityException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Only unregisters the receiver; xiayi calls this when the activity is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    @Override
    protected void login1() {
        // Login is posted to the UI thread, and its outcome arrives later through the receiver,
        // not as a return value.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(gameActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void recharge1(String ucServerId, String goodid, float price, int rate, String extraInfo, String ucUserId)
            throws UnsupportedEncodingException, JSONException {
        List<String> list = new ArrayList<String>();
        // Pattern .00 keeps two decimals and no minimum integer digit, so 6 becomes 6.00 and 0.5
        // becomes .50.
        String amountStr = new DecimalFormat(".00").format(price);
        
        list.add("accountId=" + ucServerId + "&" + "cpOrderId=" + extraInfo
                + "&");
        list.add("amount=" + amountStr);

        // Sorting puts accountId before amount, since c sorts before m. With accountId S1,
        // cpOrderId E1 and price 6, the body is accountId=S1&cpOrderId=E1&amount=6.00, and the
        // trailing & of the first entry joins the two.
        Collections.sort(list);
        String para = list.get(0) + list.get(1);

        // On Android the default charset is UTF-8, so this round trip leaves the string unchanged.
        para = new String(para.getBytes(), "utf-8");

        String accept = HttpUtil.doPost(ucQuery_url, para);
        // An empty reply shows an error dialog and aborts the payment without calling the SDK.
        if (accept.length() == 0) {
            new AlertDialog.Builder(gameActivity).setTitle("支付错误")
                    .setMessage("请稍后再试").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                        }
                    }).show();
            return;
        }

        // A reply that is not JSON, or that lacks sign or notifyUrl, throws JSONException to the
        // caller.
        JSONObject object = new JSONObject(accept);

        // Payment starts only when the server returned a non-empty sign; otherwise the method
        // returns with nothing shown. The same amountStr and ids posted to the server are sent
        // here.
        if (object.getString("sign").length() > 0) {
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("amount", amountStr);
            sdkParams.put("accountId",
                    ucServerId);
            sdkParams.put("signType",
                    "MD5");
            sdkParams.put("cpOrderId", extraInfo);
            sdkParams.put("notifyUrl",
                    object.getString("notifyUrl"));
            sdkParams.put("sign",
                    object.getString("sign"));

            // Pay errors are printed and swallowed, and no result is reported back from this
            // method.
            try {
                UCGameSdk.defaultSdk().pay(gameActivity, sdkParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            } catch (AliNotInitException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The field initializer runs before the constructor body, so the receiver exists when
     * initJiuYouSDK registers it.
     */
    private SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            isInit =  true;
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            ucNetworkAndInitUCGameSDK();
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The session id serves as the player id and is passed to native code in both
            // arguments; the native exit flag is then set to 1.
            playerId = sid;
            NativeSdk.nativeSDKLogining(playerId,playerId);
            NativeSdk.nativeSetSDKExit(1);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {

            // A failed login and a successful logout both fall back to logout1.
            logout1();
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            logout1();
        }

        @Subscribe(event = 15)
        private void onExit(String data) {
            // Ends the app after the SDK confirms exit: the home screen is brought forward, then
            // the process is killed, so nothing after this line runs.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gameActivity.startActivity(i);
            Process.killProcess(Process.myPid());
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String data) {
            // An account switch request goes through logoutGameRole, which logs and then calls
            // logout1.
            logoutGameRole();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String data) {

        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {

        }
    };

    @Override
    protected void SdkExit1() {
        try {
            // The process is killed in the event 15 handler, not here, and errors here are printed
            // and swallowed.
            UCGameSdk.defaultSdk().exit(gameActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

}
