/*
 * Stand-in for the maker's service preferences, which no registry serves: the RAM check count and
 * the ongoing-notification flag, which starts on.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ServicePrefs {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("service_prefs", Context.MODE_PRIVATE);
	}

	public static int getRamCheckCount(Context context) {
		return prefs(context).getInt("ram_check_count", 0);
	}

	public static void setRamCheckCount(Context context, int count) {
		prefs(context).edit().putInt("ram_check_count", count).apply();
	}

	public boolean isOngoingNotificationEnabled(Context context) {
		return prefs(context).getBoolean("ongoing_notification", true);
	}
}
