/*
 * Posts a notification when a broadcast arrives while the app's own process is not in the
 * foreground, taking the title and text from the intent's "ListString" string-list extra.
 * isBackground decides this by scanning the running processes, and onReceive builds a notification
 * that auto-cancels on tap and opens the xiayi activity. Every post uses the same id, so a newer
 * notification replaces the older one instead of stacking.
 */
package org.cocos2dx.beauty;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.talvevan.xiayi.uc.R;

public class BNoticeReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.beauty.action.OnceTime";

	/**
	 * Returns true when the process list is null or when no process whose name equals the package
	 * name has foreground importance.
	 */
	public static boolean isBackground(Context aContext) {
		ActivityManager activityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(aContext.getPackageName())
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		if (isBackground(aContext.getApplicationContext())) {
			// Index 0 is used as the title and index 1 as both ticker and body, so the list needs
			// at least two entries.
			ArrayList<String> RemStingArray = aIntent.getStringArrayListExtra("ListString");
			NotificationManager nm = (NotificationManager) (aContext
					.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
			Intent intent = new Intent(aContext, xiayi.class);
			PendingIntent localPendingIntent = PendingIntent.getActivity(
					aContext, 0, intent, 0);
			Notification noti = new Notification(R.drawable.iconuc,RemStingArray.get(1),System.currentTimeMillis());
			noti.defaults = Notification.DEFAULT_ALL;
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.setLatestEventInfo(aContext.getApplicationContext(), RemStingArray.get(0), RemStingArray.get(1), localPendingIntent);
			// Cancelling and then notifying under the fixed id 2 keeps at most one of these
			// notifications on screen.
			nm.cancel(2);
			nm.notify(2, noti);
		}
	}

}
