/*
 * Checks that a broadcast carrying a title and a text becomes a notification only while the app is
 * not in the foreground. Each test first sets the app's process importance, then sends the
 * broadcast. It idles the main looper so the receiver has run before the notification manager's
 * shadow is read.
 */
package org.cocos2dx.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvevan.xiayi.uc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BNoticeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void broadcast(String title, String text) {
        // Title first and text second, the order in which the posted notification shows them.
        Intent notice = new Intent(BNoticeReceiver.ACTION)
                .putStringArrayListExtra("ListString", new ArrayList<>(Arrays.asList(title, text)));
        app.sendBroadcast(notice);
        Game.idle();
    }

    /** Sets this app's process importance; its own task stays on top, as Android 5+ lists only the caller's tasks. */
    private void appIs(int importance) {
        // The task and the process are both given for this app's package and pid, so the
        // receiver's foreground check finds its own process.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, xiayi.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(top));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void noticeInBackgroundPostsNotificationThatOpensGame() {
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        broadcast("体力已满", "快回来继续冒险吧");
        broadcast("活动开启", "限时活动现已开启");

        // Both notices post under id 2, so the second replaces the first and only one notification
        // remains, holding the later title and text.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals(R.drawable.iconuc, notification.icon);
        assertEquals("活动开启", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("限时活动现已开启", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's pending intent opens the xiayi activity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(xiayi.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void noticeWhileGameIsOnTopPostsNothing() {
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        broadcast("体力已满", "快回来继续冒险吧");
        // While the game is in the foreground, nothing is posted under id 2.
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
