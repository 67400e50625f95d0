/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created,
 * process-wide instance, with a typed getter and setter per setting. Every setter goes through a
 * private save helper that opens an editor, writes one key and commits it at once. Every getter
 * passes its own default, which is returned whenever the key has never been stored. Indexed
 * settings append the int argument to a key prefix, so each position or category gets its own
 * entry. Callers reach everything through getInstance, which opens the file on its first call.
 */
package com.lanlevio.superbackup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class AppPreferences {

	/**
	 * Opened once in the constructor; every read and write helper below goes through this handle.
	 */
	private SharedPreferences m_pref;
	/**
	 * Holds the shared instance once the first getInstance call has created it.
	 */
	private static AppPreferences m_instance = null;

	/**
	 * Stored values live under this file name, so a different name would open a different, empty
	 * file and the old settings would no longer be read.
	 */
	private String PREF_FILE_NAME = "AllBackupPreference";
	public final static String OVERRIDEBACKUP = "overridebackup";
	public static final String BACKUPREMINDER = "backup_reminder";
	public static final String DELETE_OLDAPK = "delete_oldapk";
	private static final String AUTOAPPBACKUP = "auto_appbackup";
	public static final String RAMUSE = "ramuse";
	public final static String LASTBACKUP_DAY = "last_backup_day";
	public final static String USER_IMAGEPATH = "user.imagepath";
	
	
	public final static String APP_LANG = "app_lang";
	public static final String STORAGE_LOCATION = "storage.location";
	private static final String HIDE_INCOMPLETEDATAWARNINGS = "hideincompletedatawarnings";
	
	public static final String PREV_DATA_DB = "prev_data_db";
	public static final String FETCH_INFO = "fetch_info";

	private AppPreferences(Context p_context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		m_pref = p_context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return AppPreference object
	 */
	public static AppPreferences getInstance(Context p_context) {
		// Only the context passed on the first call opens the file; contexts passed on later calls
		// are ignored.
		if (m_instance == null) {
			m_instance = new AppPreferences(p_context);
		}
		return m_instance;
	}
	
	private boolean getBoolean(String p_key, boolean p_default) {
		return m_pref.getBoolean(p_key, p_default);
	}
	
	private int getInt(String p_key, int p_default) {
		return m_pref.getInt(p_key, p_default);
	}
	
	private long getLong(String p_key, long p_default) {
		return m_pref.getLong(p_key, p_default);
	}

	private String getString(String p_key, String p_default) {
		return m_pref.getString(p_key, p_default);
	}

	private boolean saveBoolean(String p_key, boolean p_value) {
		// A fresh editor per save means each call commits exactly one key on its own.
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putBoolean(p_key, p_value);
		// Save the updated preferences
		return editor.commit();
	}
	
	private boolean saveInt(String p_key, int p_value) {
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putInt(p_key, p_value);
		// Save the updated preferences
		return editor.commit();
	}
	
	private boolean saveLong(String p_key, long p_value) {
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putLong(p_key, p_value);
		// Save the updated preferences
		return editor.commit();
	}

	private boolean saveString(String p_key, String p_value) {
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putString(p_key, p_value);
		// Save the updated preferences
		return editor.commit();
	}
	
	public void setFetchInfo(boolean p_value) {
		saveBoolean(FETCH_INFO, p_value);
	}
	public boolean getFetchInfo() {
		return getBoolean(FETCH_INFO, false);
	}
	
	public void setPrevDataDb(boolean p_value) {
		saveBoolean(PREV_DATA_DB, p_value);
	}
	public boolean getPrevDataDb() {
		return getBoolean(PREV_DATA_DB, false);
	}
	
	public boolean getHideIncompleteDataWarnings() {
		// Defaults to true when the key was never stored, and this class has no setter for it.
		return getBoolean(HIDE_INCOMPLETEDATAWARNINGS,true);
	}

	
	public void setOverrideBackup(boolean p_value) {
		saveBoolean(OVERRIDEBACKUP, p_value);
	}
	public boolean getOverrideBackup() {
		return getBoolean(OVERRIDEBACKUP, false);
	}
	
	public void setBackupReminder(boolean p_value) {
		saveBoolean(BACKUPREMINDER, p_value);
	}
	public boolean getBackupReminder() {
		return getBoolean(BACKUPREMINDER, false);
	}
	
	public void setDeleteOldApk(boolean p_value) {
		saveBoolean(DELETE_OLDAPK, p_value);
	}
	public boolean getDeleteOldApk() {
		return getBoolean(DELETE_OLDAPK, false);
	}
	
	public void setAutoAppBackup(boolean p_value) {
		saveBoolean(AUTOAPPBACKUP, p_value);
	}
	public boolean getAutoAppBackup() {
		// Unlike most flags here, this one and the RAM-use flag default to true until a value is
		// saved.
		return getBoolean(AUTOAPPBACKUP, true);
	}
	
	public void setRamUse(boolean p_value) {
		saveBoolean(RAMUSE, p_value);
	}
	public boolean getRamUse() {
		return getBoolean(RAMUSE, true);
	}
	
	/**
	 * @param p_value last backup day in milliseconds
	 */
	public void setLastBackupDay(long p_value) {
		saveLong(LASTBACKUP_DAY, p_value);
	}
	public long getLastBackupDay() {
		// Returns 0 when no time has ever been stored.
		return getLong(LASTBACKUP_DAY, 0);
	}
	
	public void setUserImagePath(String p_value) {
		saveString(USER_IMAGEPATH, p_value);
	}
	public String getUserImagePath() {
		// The default is rebuilt on each call from the external storage root plus
		// "/.allbackup/user_profile.jpg", and it is not written to the file until setUserImagePath
		// is called.
		return getString(USER_IMAGEPATH, 
				Environment.getExternalStorageDirectory().getAbsolutePath()
				+"/.allbackup/user_profile.jpg");
	}
	
	public void setAppLang(int p_value) {
		saveInt(APP_LANG, p_value);
	}
	public int getAppLang() {
		// Returns 0 when unset, which AppUtils.getLanguageCode maps to "en".
		return getInt(APP_LANG, 0);
	}
	
	public void setMaxBackup(int p_pos, String p_value) {
		// The key is the prefix plus the position, e.g. position 3 gives "maxbackup_3", and any
		// position never saved reads back as "No limit".
		saveString("maxbackup_"+p_pos, p_value);
	}
	public String getMaxBackup(int p_pos) {
		return getString("maxbackup_"+p_pos, "No limit");
	}
	
	public void setAutoBackupSchedule(int p_cat, String p_value) {
		// Category 2 is stored under "autobackup_s2"; the unset default "Never" matches none of
		// the strings in AppUtils.getPeriodMillis, so it yields a period of 0.
		saveString("autobackup_s"+p_cat, p_value);
	}
	public String getAutoBackupSchedule(int p_cat) {
		return getString("autobackup_s"+p_cat, "Never");
	}
	
	/**
	 * @param p_value - milliseconds
	 */
	public void setAutoBackupTime(int p_cat, long p_value) {
		// The "_t" prefix keeps the time apart from the "_s" schedule string of the same category.
		saveLong("autobackup_t"+p_cat, p_value);
	}
	public long getAutoBackupTime(int p_cat) {
		return getLong("autobackup_t"+p_cat, 0);
	}
	
	public void setAppCount(int p_value) {
		saveInt("app_count", p_value);
	}
	public int getAppCount() {
		return getInt("app_count", 0);
	}
	
	public void setStorageLocation(String p_value) {
		saveString(STORAGE_LOCATION, p_value);
	}
	public String getStorageLocation() {
		// The default is AppUtils.backupDirectory, which is computed when AppUtils is loaded.
		return getString(STORAGE_LOCATION, AppUtils.backupDirectory);
	}
	
	public void setBackup(int p_pos, String p_value) {		
		saveString("backup_"+p_pos, p_value);
	}
	
	public String getBackup(int p_pos) {		
		// Any position never saved reads back as "NA".
		return getString("backup_"+p_pos, "NA");
	}
	
	
}
