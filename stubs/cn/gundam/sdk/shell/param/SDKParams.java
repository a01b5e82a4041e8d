/*
 * Stand-in for the UC game SDK (sign-in and billing service, not in this project): the key-value
 * parameters of an SDK call.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
