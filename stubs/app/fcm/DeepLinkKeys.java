/*
 * Stand-in for the maker's deep-link names, which no registry serves: the extra that carries a
 * push notification's target, and the targets MapperActivity knows.
 */
package app.fcm;

public class DeepLinkKeys {
	public static final String EXTRA_KEY = "deep_link";
	public static final String VALUE_SPLASH = "splash";
	public static final String VALUE_DASHBOARD = "dashboard";
	public static final String VALUE_FULL_ADS = "full_ads";
	public static final String VALUE_MORE_APPS = "more_apps";
	public static final String VALUE_RATE_APP = "rate_app";
	public static final String VALUE_PROMO = "promo";
	public static final String VALUE_SHARE_APP = "share_app";
	public static final String VALUE_SETTINGS = "settings";
	public static final String VALUE_APP_BACKUP = "app_backup";
	public static final String VALUE_PLAYLISTS = "playlists";
	public static final String VALUE_BOOKMARKS = "bookmarks";
	public static final String VALUE_CONTACTS = "contacts";
	public static final String VALUE_CALL_LOGS = "call_logs";
	public static final String VALUE_SMS = "sms";
	public static final String VALUE_SYSTEM_SETTINGS = "system_settings";
}
