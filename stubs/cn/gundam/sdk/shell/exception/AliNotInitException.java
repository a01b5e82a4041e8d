/*
 * Stand-in for the UC game SDK (sign-in and billing service, not in this project): thrown when a
 * call is made before the SDK is initialised.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
