/*
 * Stand-in for the UC game SDK (sign-in and billing service, not in this project). It talks to no
 * server: init needs a connected network, login makes a new session id, exit asks for confirmation,
 * and pay keeps the order it was handed and never reports it paid. Events reach the registered
 * receivers' @Subscribe methods.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {

    private static final UCGameSdk DEFAULT = new UCGameSdk();
    private static final String[] PAY_KEYS = {"amount", "accountId", "cpOrderId", "notifyUrl", "sign"};

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    /** The application the SDK was initialised in: its state lives as long as that process. */
    private Context initialisedIn;
    public SDKParams initParams;
    public final List<SDKParams> orders = new ArrayList<>();

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initParams = params;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            dispatch(2, "network not connected");
            return;
        }
        initialisedIn = activity.getApplicationContext();
        dispatch(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInit(activity);
        dispatch(4, UUID.randomUUID().toString());
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInit(activity);
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗?")
                .setPositiveButton("退出", (dialog, which) -> dispatch(15, "exit"))
                .setNegativeButton("继续游戏", (dialog, which) -> dispatch(16, "cancel"))
                .show();
    }

    public void pay(Activity activity, SDKParams params)
            throws IllegalArgumentException, AliLackActivityException, AliNotInitException {
        checkInit(activity);
        for (String key : PAY_KEYS) {
            Object value = params == null ? null : params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
        orders.add(params);
    }

    /** Hands an event to every registered receiver, as the SDK and its account menu do. */
    public void dispatch(int event, String data) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (method.getParameterCount() == 1) {
                            method.invoke(receiver, data);
                        } else {
                            method.invoke(receiver);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private void checkInit(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (initialisedIn != activity.getApplicationContext()) {
            throw new AliNotInitException();
        }
    }
}
