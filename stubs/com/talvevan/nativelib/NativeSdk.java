/*
 * Stand-in for the SDK side of the native game library (libxiayi, not in this project): keeps what
 * the Java SDK code hands the engine in public static fields, so that runs can read it.
 */
package com.talvevan.nativelib;

public class NativeSdk {

    public static String loginPlayerId;
    public static String loginToken;
    public static int sdkExit;

    public static void nativeSDKLogining(String playerId, String token) {
        loginPlayerId = playerId;
        loginToken = token;
    }

    public static void nativeSetSDKExit(int exit) {
        sdkExit = exit;
    }
}
