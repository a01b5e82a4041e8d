/*
 * Shared static constants for a timeline version check and an app ID.
 */
package org.cocos2dx.beauty;

public class Constants {
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
