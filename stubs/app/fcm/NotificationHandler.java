/*
 * Stand-in for the maker's notification helper, which no registry serves: it posts the payload as
 * a notification whose tap opens the app's MapperActivity with the payload's deep link.
 */
package app.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class NotificationHandler {

	public NotificationHandler(Context context, PushPayload payload) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context, context.getPackageName() + ".MapperActivity"));
		intent.putExtra(DeepLinkKeys.EXTRA_KEY, payload.deepLink);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent tap = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(payload.title)
				.setContentText(payload.message)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(payload.hashCode(), notification);
	}
}
