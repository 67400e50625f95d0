/*
 * Caches app details (name, icon, version, path, size, install date, permissions and an installed
 * flag) in one SQLite table, so the app lists can be built without asking the package manager each
 * time. cacheInstalledApp turns a PackageInfo into an AppInfo with buildAppInfo and inserts it.
 * queryApps and queryAppByPackage read rows back through cursorToAppInfo, which relies on the
 * column order the two queries share. One shared instance from getInstance serves all callers.
 */
package com.lanlevio.superbackup.appbackup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.lanlevio.superbackup.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper  extends SQLiteOpenHelper{

	private static final String TABLE_NAME = "app_info_cache";
	public static final String ID = "id";
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_NAME = "app_name";
	public static final String APP_ICON = "app_icon";
	public static final String APP_VERSION = "app_version";
	public static final String PATH = "path";
	public static final String SIZE = "size";
	public static final String INSTALLED_DATE = "installed_date";
	public static final String APP_PERMISSION = "app_permission";
	public static final String INSTALLED = "installed";
	
	/**
	 * Created on the first call; the context passed then is kept for every later caller, and later
	 * contexts are ignored.
	 */
	private static AppCacheDBHelper instance = null;
	private Context context;
	
	public static AppCacheDBHelper getInstance(Context appContext){
		if (instance == null){
			instance = new AppCacheDBHelper(appContext);
		}
		return instance;
	}
	
	private AppCacheDBHelper(Context ctx) {
		// Schema version 1; raising it makes onUpgrade drop the table, discarding every cached
		// row, and recreate it empty.
		super(ctx, "app_info_cache.db", null, 1);
		this.context = ctx;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the only key, so the same package can be stored more than once.
		String CREATE_TABLE_QUERY = "CREATE TABLE "+TABLE_NAME+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
				PACKAGE_NAME+" TEXT,"+APP_NAME+" TEXT,"+APP_ICON+" BLOB,"+
			APP_VERSION+" INTEGER,"+PATH+" TEXT,"+SIZE+" BIGINT,"+
				INSTALLED_DATE+" BIGINT,"+APP_PERMISSION +" TEXT,"+INSTALLED +" INTEGER)";
		db.execSQL(CREATE_TABLE_QUERY);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
	}
	
	public void cacheInstalledApp(PackageInfo packageInfo){
		// Each call inserts a new row even when the package is already cached.
		AppInfo buildAppInfo = buildAppInfo(packageInfo, context.getPackageManager());
		insertApp(buildAppInfo);
	}

	
	/**
	 * Returns the cached apps with the given install state.
	 * Runs a database query, so avoid calling it on the UI thread.
	 * @param installed true for installed apps, false for the others
	 * @return list of cached apps
	 */
	public List<AppInfo> queryApps(boolean installed){
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = {PACKAGE_NAME,APP_NAME,APP_ICON,APP_VERSION,PATH,SIZE,INSTALLED_DATE,
				APP_PERMISSION,INSTALLED};
		StringBuilder selection=new StringBuilder();
		selection.append(INSTALLED+"=?");
		// The installed column holds 1 or 0, so the flag picks which set of rows is returned.
		String[] args = new String[]{"0"};
		if (installed){
			args[0] = "1";
		}
		Cursor cursor = db.query(TABLE_NAME, columns, selection.toString(), args, null, null, null);
		List<AppInfo> list=new ArrayList<AppInfo>();
		// No matching rows gives an empty list, not null.
		if (cursor.getCount() > 0){
			if (cursor.moveToFirst()){
				do{
					AppInfo info = cursorToAppInfo(cursor);
					list.add(info);
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		return list;
	}
	
	public AppInfo queryAppByPackage(String packageName){
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = {PACKAGE_NAME,APP_NAME,APP_ICON,APP_VERSION,PATH,SIZE,INSTALLED_DATE,
				APP_PERMISSION,INSTALLED};
		StringBuilder selection=new StringBuilder();
		selection.append(PACKAGE_NAME+"=?");
		String[] args = new String[]{packageName};
		Cursor cursor = db.query(TABLE_NAME, columns, selection.toString(), args, null, null, null);
		AppInfo info = null;
		if (cursor.getCount() > 0){
			// When a package has several rows, the last row of the cursor is used; with no match
			// the result is null.
			if (cursor.moveToPosition(cursor.getCount()-1)){
				info = cursorToAppInfo(cursor);
			}
		}
		cursor.close();
		return info;
	}
	
	public boolean updateAppInstallStatus(AppInfo appInfo, boolean installed){
		boolean success = false;
		if (appInfo != null){
			try{
				String installFlag = "0";
				if (installed){
					installFlag = "1";
				}
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(AppCacheDBHelper.INSTALLED, Integer.valueOf(installFlag));
				// Every row with this package name gets the new flag; the result is true whenever
				// no exception is thrown, even when zero rows matched.
				int updatedRows = database.update(TABLE_NAME, cv,  AppCacheDBHelper.PACKAGE_NAME+"=?", new String[]{appInfo.getPackageName()});
				System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() "+ updatedRows);
				success = true;
			}catch (Exception e) {
				System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e "+e);
			}
		}
		return success;
	}
	
	private AppInfo cursorToAppInfo(Cursor c){
		// Indexes 0 to 8 follow the columns arrays in queryApps and queryAppByPackage, so a change
		// to either array must be matched here.
		AppInfo info = new AppInfo( c.getString(0));
		info.setAppName(c.getString(1));
		// insertApp stores the icon as PNG bytes; they are decoded back into a bitmap here.
		info.setAppIcon(BitmapFactory.decodeByteArray(c.getBlob(2), 0, c.getBlob(2).length));
		info.setVersionCode( c.getInt(3));
		info.setPath(c.getString(4));
		info.setSize( c.getLong(5));
		info.setInstalledDate( c.getLong(6));
		// The stored permission text is read back by splitting it on "#".
		info.setPermissions(c.getString(7).split("#"));
		int installed = c.getInt(8);
		info.setInstalled(installed == 1);
		return info;
	}
	

	
	
	
	@SuppressLint("NewApi")
	public AppInfo buildAppInfo(PackageInfo packageInfo, PackageManager packageManager){
		AppInfo info = new AppInfo(packageInfo.packageName);
		// firstInstallTime is in milliseconds since the epoch.
		info.setInstalledDate(packageInfo.firstInstallTime);
		info.setVersionCode(packageInfo.versionCode);
		info.setPermissions(packageInfo.requestedPermissions);
		// publicSourceDir is the APK's path; the file's length in bytes becomes the size below.
		info.setPath(packageInfo.applicationInfo.publicSourceDir);
		info.setAppName(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());		
		File file =new File(packageInfo.applicationInfo.publicSourceDir);
		info.setSize(file.length());
		Drawable drawable =packageManager.getApplicationIcon(packageInfo.applicationInfo);
		Bitmap icon= AppUtils.drawableToBitmap(drawable);
		info.setAppIcon(icon);
		// The installed flag is asked of AppUtils when the row is built.
		info.setInstalled(AppUtils.isPackageInstalled(context, packageInfo.packageName));
		return info;
	}
	
	/**
	 * @param info appinfo the app to be added
	 * @return true if the insert ran without an exception
	 */
	public boolean insertApp(AppInfo info){
		boolean success = false;
		if (info != null){
			try{
				// Any exception while converting or inserting is printed and gives a false return;
				// the row id that insert returns is not checked.
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(AppCacheDBHelper.PACKAGE_NAME, info.getPackageName());
				cv.put(AppCacheDBHelper.APP_NAME, info.getAppName());
				cv.put(AppCacheDBHelper.APP_ICON, AppUtils.bitmapToPng(info.getAppIcon()));
				cv.put(AppCacheDBHelper.APP_VERSION, info.getVersionCode());
				cv.put(AppCacheDBHelper.PATH, info.getPath());				
				cv.put(AppCacheDBHelper.SIZE, info.getSize());
				cv.put(AppCacheDBHelper.INSTALLED_DATE, info.getInstalledDate());								
				cv.put(AppCacheDBHelper.APP_PERMISSION, info.getPermissionList().toString());
				System.out.println("<<<checking insert "+info.getPermissionList().toString());
				if (info.isInstalled()){
					cv.put(AppCacheDBHelper.INSTALLED, Integer.valueOf("1"));
				}else{
					cv.put(AppCacheDBHelper.INSTALLED, Integer.valueOf("0"));
				}
			            database.insert(AppCacheDBHelper.TABLE_NAME, null , cv);
			            success = true;
			        
			}catch (Exception e) {
				System.out.println("<<<checking AppCacheDBHelper.insertApp() e "+ e);
			}
		}
		return success;
	}
	

	

}
