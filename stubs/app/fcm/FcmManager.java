/*
 * Stand-in for the maker's push helper, which no registry serves. The first-launch flag and the
 * last token are kept in preferences; the maker's token server is not reached.
 */
package app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmManager {

	private final SharedPreferences prefs;

	public FcmManager(Context context) {
		prefs = context.getSharedPreferences("fcm_manager", Context.MODE_PRIVATE);
	}

	public boolean isFirstLaunch() {
		return prefs.getBoolean("first_launch", true);
	}

	public void setFirstLaunch(boolean firstLaunch) {
		prefs.edit().putBoolean("first_launch", firstLaunch).apply();
	}

	public void sendToken(String token) {
		prefs.edit().putString("token", token).apply();
	}
}
