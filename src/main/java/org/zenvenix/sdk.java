/*
 * Concrete SDK entry point: initSDK picks the order query URL from connectCeshiServer, copies
 * gameId from UCSdkConfig, then builds the shared instance on the activity.
 */
package org.zenvenix;

import com.talvevan.publiclib.GameActivity;

import org.cocos2dx.beauty.xiayi;

public class sdk extends JiuYouSdk {
    protected static final String offcial_ucQuery_url = "http://pay.example:7025/centergate/ucQuery.jsp";
    
    static
    {
        SdkNum = 504109001;
    }
    
    public static void initSDK() {
        if (connectCeshiServer) {
            ucQuery_url = test_ucQuery_url;
        } else {
            ucQuery_url = offcial_ucQuery_url;
        }
        // Set before construction, since the constructor's init runnable reads gameId.
        gameId = UCSdkConfig.gameId;
        instance = new sdk(xiayi.s_BeautyActivityIntance);
    }
    
    public sdk(GameActivity activity) {
        super(activity);
    }
}
