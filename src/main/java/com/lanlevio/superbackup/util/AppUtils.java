/*
 * Static helpers for a backup app: network status, UI language, schedule periods, killing
 * processes, memory and storage figures, bitmap conversion, decoding and saving, and resource
 * lookups by backup type. The two path fields are derived from external storage when the class
 * loads, and AppPreferences uses backupDirectory as its default storage location.
 * getUsedMemoryPercent combines readTotalMemory, which reads the first line of /proc/meminfo in
 * kB, with getAvailableMemory in bytes, bringing both to megabytes first. The title and icon
 * lookups key on the same backup-type numbers.
 */
package com.lanlevio.superbackup.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.lanlevio.superbackup.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtils {
	/**
	 * Built once at class load; backupDirectory copies this value at the same time, so assigning
	 * storageRoot later does not move backupDirectory.
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory().toString() + File.separator + "com.lanlevio.superbackup";
	public static final String backupDirectory = storageRoot + File.separator + "backup";

	/**
	 * @param ctx context
	 * @return connectivity status of device
	 */
	public static boolean isNetworkConnected(Context ctx) {

		boolean status;
		ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();

		// No active network gives null here, and a network that is still connecting counts as
		// connected.
		if (ni != null && ni.isConnectedOrConnecting()) {
			status = true;
		} else {
			status = false;
		}

		return status;
	}
	
	public static String getLanguageCode(int lang_id) {
		// Any id outside 0 to 10 keeps "system", which setAppLanguage treats as leaving the
		// current locale alone.
		String lang_code = "system";
		switch (lang_id) {
		case 0:// 'English'
			lang_code = "en";
			break;
		case 1:// 'French':
			lang_code = "fr";
			break;
		case 2:// 'Portuguese
			lang_code = "pt";
			break;

		case 3:// 'Spanish'
			lang_code = "es";
			break;
		case 4:// 'English'
			lang_code = "en";
			break;
		case 5:// 'Japanese
			lang_code = "ja";
			break;
		case 6:// 'Russian''
			lang_code = "ru";
			break;
		case 7:// 'Korean':
			lang_code = "ko";
			break;
		case 8:// 'German':
			lang_code = "de";
			break;
		case 9:// 'Arabic':
			lang_code = "ar";
			break;
		case 10:// 'Hindi'
			lang_code = "hi";
			break;			
		}

		return lang_code;
	}
	public static String formatDate(long p_time) {
		
		// Formats with the device's default locale and time zone, e.g. 0 ms gives "1970-01-01" in
		// a UTC zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(p_time);
		String date = dateFormat.format(currentDate.getTime());		
		return date;
	}
	public static void  setAppLanguage(String language, Context ctx) {
		// Any other code becomes both the JVM default locale and the resource configuration's
		// locale, so later resource lookups use it; the fresh Configuration carries only the
		// locale.
		if (!language.equals("system")) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());

		}
	}
	
	public static long getPeriodMillis(String schedule) {
		long millis = 0;
		if (schedule.equalsIgnoreCase("Every Week")) {
			// The 1000L literal forces long arithmetic, which matters because 30 days is
			// 2,592,000,000 ms, beyond the int maximum of 2,147,483,647. Matching ignores case,
			// and any other string, "Never" included, returns 0.
			millis = 1000L * 60 * 60 * 24 * 7;
		} else if (schedule.equalsIgnoreCase("Every 15 Days")) {
			millis = 1000L * 60 * 60 * 24 * 15;
		} else if (schedule.equalsIgnoreCase("Every Month")) {
			millis = 1000L * 60 * 60 * 24 * 30;
		}
		return millis;
	}
	
	public static CharSequence buildNumberedList(String[] numbered_values){
        
		StringBuffer sbuf = new StringBuffer("");
		
		for (int m = 0; m < numbered_values.length; m++) {					    	
	    	// Numbering starts at 1 and every item ends with a newline, e.g. {"a","b"} gives
	    	// "1-a\n2-b\n".
	    	sbuf.append(String.valueOf(m+1)+"-"+numbered_values[m]+ "\n");
	    }
		
		return sbuf;
	}
	
	public static void killBackgroundApps(Context ctx) {
		ActivityManager actmng = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running_apps = actmng.getRunningAppProcesses();
		if (running_apps != null) {
			for (int i = 0; i < running_apps.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = running_apps.get(i);
				String[] pkg_names = info.pkgList;
				// Processes whose name starts with "com.sec" are skipped. Among the rest, a
				// process is targeted when its importance exceeds 150 or its name contains
				// "google", and then every package in its list is passed to
				// killBackgroundProcesses.
				if ((!info.processName.startsWith("com.sec"))&& ((info.importance > 150)|| ((info.processName.contains("google"))))) {
					for (int j = 0; j < pkg_names.length; j++) {
						
						actmng.killBackgroundProcesses(pkg_names[j]);
					}					
				}
			}
		}

	}
	
	public static void killApp(Context ctx,
			String name) {
		ActivityManager actmng = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		actmng.killBackgroundProcesses(name);
		// Kill this app's own process
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static StringBuffer joinWithHash(String[] msg_items){
		
		StringBuffer sbuf = new StringBuffer("");
	    for (int j = 0; j < msg_items.length; j++) {
	    				    	
	    	// The separator goes only between items, e.g. {"a","b","c"} gives "a#b#c", and an
	    	// empty array gives an empty buffer.
	    	if(!(j==msg_items.length-1))
	    		sbuf.append(msg_items[j]+"#");
	    	else
	    		sbuf.append(msg_items[j]);
	    }
	    
	    return sbuf;
	}
	
	public static boolean isSystemApp(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
	
	public static void installApk(Context ctx, String localPath) {
		Uri apk = Uri.fromFile(new File(localPath));
	    Intent intent = new Intent(Intent.ACTION_VIEW, apk);
	    // This replaces the data Uri set by the constructor and adds the package-archive MIME
	    // type, so the system routes the file to the package installer.
	    intent.setDataAndType(apk, "application/vnd.android.package-archive");
	    ctx.startActivity(intent);

    }
	
	public static void showToast(Context ctx, String str) {
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();

	}
	
	public static Spanned toUnderlinedHtml(String str) {
		return Html.fromHtml("<u>" + str + "</u>");
	}
	
	public static int getColorForPercent(int p_curUse,Context context)
	{
		int color;
		// Below 10 is green, 10 to 20 inclusive is yellow and anything above is red, e.g. 15 gives
		// yellow and 21 gives red.
		if (p_curUse<10) {
			color= context.getResources().getColor(R.color.green_app);
		}
		else if (p_curUse>=10 && p_curUse<=20) {
			color= context.getResources().getColor(R.color.yellow_app);
		}
		else {
			color= context.getResources().getColor(R.color.red_app);
		}

		return color;
	}
	
	/**
	 * @param ctx context
	 * @return used memory percent of total memory 
	 */
	public static int getUsedMemoryPercent(Context ctx)
	{
		// Total kB divided by 1024 gives MB, using integer division before the float conversion,
		// and parseInt throws if the text is not digits. For example, 3,000,000 kB gives 2929 MB
		// total; 1000 MB available gives 100 − 34.14 = 65.86, truncated to 65.
		float totalMemory= Integer.parseInt(readTotalMemory())/1024;
		long availmem = getAvailableMemory(ctx)/1048576L;	
		int curUse= (int) (100f-(availmem/totalMemory*100f));
		
		return curUse;
		
	}

	public static String roundToString(double num, int precision)
	{
		// ROUND_HALF_DOWN sends an exact tie toward zero, e.g. 1.25 at precision 1 gives "1.2".
		// The exact binary value of the double is used, so most decimal inputs are not true ties.
		return new BigDecimal(num).setScale(precision, BigDecimal.ROUND_HALF_DOWN).toString();
	}
	
	
	public static String formatFileSize(long size)
	{
		// The thresholds are 2^30 and 2^20 bytes, e.g. 1,572,864 bytes gives "1.5MB" and 512 bytes
		// gives "0.5KB".
		if (size >= 1073741824)
		{
			return roundToString((double)size / 1073741824.0, 1) + "GB";
		}
		if (size >= 1048576)
		{
			return roundToString((double)size / 1048576.0, 1) + "MB";
		}
		return roundToString((double)size / 1024.0, 1) + "KB";
	}
	
	/**
	 * This method opens /proc/meminfo returning the MemTotal usable for your application
	 */
	public static String readTotalMemory() {
		RandomAccessFile reader = null;
		// "500" is returned when the file cannot be opened. Otherwise only the first line is read,
		// and stripping the label and unit turns "MemTotal:  3000000 kB" into "3000000".
		String load = "500";
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		System.out.println("Total orignal "+load);
		if(load.contains("kB"))
			load=load.replace("kB", "");
		if(load.contains("MemTotal:"))
			load=load.replace("MemTotal:", "");
		System.out.println("Total orignal trimed"+load);
		return load.trim();
	}
	
	/**
	 * @return available memory in bytes
	 */
	public static long getAvailableMemory(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();		
		
		// This fills mi, whose availMem is in bytes.
		activityManager.getMemoryInfo(mi);
		
		return mi.availMem;
	}
	
	/**
	 * @return data space used in percent
	 */
	public static int getDataUsedPercent() {
		float total = (float) getDataTotalKb();
		// The percent is truncated, e.g. 1000 kB total with 250 kB available gives 75.
		int percent = (int) (((total - getDataAvailableKb()) / total) * 100);
		return percent;
	}

	public static long getDataAvailableKb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytes = stat.getBlockSize();
        // Because bytes is a long, the product is computed in long before dividing by 1024 to get
        // kB.
        return stat.getAvailableBlocks()*bytes/1024;
    }
	
	public static long getDataTotalKb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytes = stat.getBlockSize();
        return stat.getBlockCount()*bytes/1024;
    }
	
	public static long getExternalStorageStat(int option) { 

           StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()); 

           long blockSize = stat.getBlockSize(); 
           long totalBlocks = stat.getBlockCount(); 
           long availableBlocks = stat.getAvailableBlocks(); 
           long freeBlocks = stat.getFreeBlocks(); 

           switch(option) 
           { 

                 case(1): 
                       return (totalBlocks * blockSize)-(freeBlocks * blockSize);  // Used 

                 case(2): 
                       return freeBlocks * blockSize; // Free 

                 case (3): 
                       return totalBlocks * blockSize;  // Total 

                 case(4): 
                	   // Multiplying by 100 before dividing keeps the whole percent in integer
                	   // math, e.g. 30 GB used of 64 GB gives 46.
                	   return  ((totalBlocks * blockSize) - (freeBlocks * blockSize)) * 100 / (totalBlocks * blockSize); // Used percent

                 default: 
                       return totalBlocks * blockSize; // Total 
           } 
     } 
	
	
	/**
	 * @param bitmap
	 * @return PNG bytes, or a single-byte array if bitmap is null
	 */
	public static byte[] bitmapToPng(Bitmap bitmap) {
		// A null bitmap leaves this one-element array holding a 0 byte. PNG is lossless, so the
		// quality value of 100 does not change the output.
		byte[] imageBytes = new byte[1];
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			imageBytes = out.toByteArray();
		}
		return imageBytes;
	}
	
	public static boolean isPackageInstalled(Context ctx, String appname) {
		PackageManager pkgMgr = ctx.getPackageManager();
		try {
			// Any exception, not only a missing package, is reported as not installed.
			pkgMgr.getPackageInfo(appname, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Only drawables that are not opaque are converted; opaque ones, and any failure to
		// allocate the bitmap, return null.
		if (drawable.getOpacity() != PixelFormat.OPAQUE) {
			Bitmap bitmap;
			try {
				// Math.max keeps each side at least 1 pixel when the drawable reports no intrinsic
				// size, i.e. -1.
				bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
						Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight()));
				drawable.draw(canvas);
				return bitmap;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
		return null;
	}
	
	public static int getBackupTitleRes(int backupType) {
		int title=0;
		// Types 1, 2, 3, 5, 6 and 8 must stay in step with getBackupIconRes. Other types fall
		// back to a generic name.
		switch (backupType) {
		case 8:
			title=R.string.backup_contacts;
			break;
		case 3:
			title=R.string.backup_sms;
			break;
		case 2:
			title=R.string.backup_calllogs;
			break;
		case 1:
			title=R.string.backup_bookmark;
			break;
		case 5:
			title=R.string.backup_playlist;
			break;
		case 6:
			title=R.string.backup_settings;
			break;
			
		default:
			// Any type not listed gets the platform's generic unknownName string.
			title=android.R.string.unknownName;
			break;
		}		
		return title;
	}
	
	public static int getBackupIconRes(int backupType) {
		int icon=0;
		switch (backupType) {
		case 8:
			icon=R.drawable.ic_contacts;
			break;
		case 3:
			icon=R.drawable.ic_sms;
			break;
		case 2:
			icon=R.drawable.ic_calllog;
			break;
		case 1:
			icon=R.drawable.ic_bookmark;
			break;
		case 5:
			icon=R.drawable.ic_playlist;
			break;
		case 6:
			icon=R.drawable.ic_settings;
			break;
			
			
		default:
			icon=R.drawable.transp;
			break;
		}		
		return icon;
	}
	
	public static void showToastMessage(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This function allows us to modify our bitmap object to the required size.
	 * 
	 * @param file filePath of the image
	 * @param sampleSize sampleSize to which we resize the image
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(File file, int sampleSize) {
		Bitmap bitmap = null;
		try {
			/*
			 * Get bitmap dimensions.
			 */

			BitmapFactory.Options o = new BitmapFactory.Options();

			// This first pass reads only the image dimensions into o and allocates no pixels.
			o.inJustDecodeBounds = true;

			/*
			 * Open a InputStream.
			 */

			InputStream in = new FileInputStream(file);

			BitmapFactory.decodeStream(in, null, o);

			/*
			 * Close the stream.
			 */

			in.close();

			int width_temp = o.outWidth, height_temp = o.outHeight;

			int scale = 1;
			/*
			 * Keep halving the dimensions while both halves still reach
			 * the required sample size.
			 */

			while (true) {

				// For a 1000x800 image with sampleSize 100, the loop halves to 500x400, 250x200
				// and 125x100, giving scale 8, then stops because 62 < 100.
				if ((width_temp / 2) < sampleSize || (height_temp / 2) < sampleSize) { // Stop once either halved side would drop below the required size
					break;
				}
				width_temp /= 2;
				height_temp /= 2;
				scale *= 2;
			}

			if(scale>=2){
				// Backing off one step roughly doubles the decoded size, so the 1000x800 example
				// decodes at scale 4 to about 250x200, near twice sampleSize on each side.
				scale=scale/2;
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, o2);
			} finally {
				// Closed also when the decode runs out of memory.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure or running out of memory both return null.
			bitmap = null;
		} catch (OutOfMemoryError e) {
			System.out.println("<<<checking RegUtility.decodeFile() " + e);
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * The file path behind a picked content Uri, read from its DATA column. Null when the provider
	 * gives no cursor, no row or no path (a cloud gallery, say).
	 */
	public static String getFilePath(Context ctx, Uri uri) {
		String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
		Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// getColumnIndex gives -1 when the provider has no DATA column, and that case returns
			// null.
			int column = cursor.getColumnIndex(projection[1]);
			return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	public static String  saveBitmapAsJpeg(Bitmap bitmap, String foldername, String filename){
        // Stays empty if the write fails; on success it becomes the image's absolute path.
        String filePath = "";

        File sdCardDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +foldername + File.separator);
        if(!sdCardDirectory.exists()){
            // mkdir creates only the last folder level under the external storage root.
            sdCardDirectory.mkdir();
        }

        File image = new File(sdCardDirectory, filename);

        // The stream is closed also when the write fails.
        try (FileOutputStream outStream = new FileOutputStream(image)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();

            filePath = image.getAbsolutePath();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return filePath;
        
    }

}
