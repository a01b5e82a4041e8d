/*
 * Stand-in for the UC game SDK (sign-in and billing service, not in this project): the game's
 * screen orientation.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
