/*
 * Holds what the backup screens know about one app: package name, label, icon, APK path, install
 * time, size, version code, permission list and installed/archived flags. The constructor sets
 * neutral defaults, and the setters fill in the rest later. The adapters read these getters to
 * draw each list row. They split the permission list on "#" to count and show permissions, and
 * they set the installed or archived flag after a restore or backup.
 */
package com.lanlevio.superbackup.appbackup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanlevio.superbackup.util.AppUtils;

public class AppInfo {

    private String packageName;
    private String appName;
    private long size;
    private long installedDate;
    private String path;
    public static String textSectionName = ".text";
    /**
     * Starts as an empty buffer, so an adapter that reads it before setPermissions splits an empty
     * string and shows 0 permissions.
     */
    private StringBuffer permissionList = new StringBuffer("");
    private String[] permissionArray;
    private Bitmap appIcon;
    private Drawable appIconDrawable;
    private String sizeText;
    private boolean archived;
    private boolean installed;
    private static String packageNameKey = "package_name";
    private static String appNameKey = "app_name";
    private static String versionCodeKey = "version_code";
    private static String appSizeKey = "app_size";
    private static String appPermissionsKey = "app_permissions";
    private static String appInstalledKey = "app_installed";
    private boolean archivedFlag;
    private boolean loaded;
    private int versionCode;

    /**
     * Only the package name is given; label and path start as empty strings, the icon is null,
     * size is 0 and both flags are false, while versionCode and installedDate keep the Java
     * default of 0.
     */
    public AppInfo(String package_name) {
        this.packageName = package_name;
        this.appName = "";
        this.appIcon = null;
        this.appIconDrawable = null;
        this.loaded = false;
        this.sizeText = "";
        this.size = 0;
        this.path = "";
        this.archivedFlag = false;
        this.installed = false;
        this.archived = false;
    }

    public Bitmap getAppIcon() {
        return this.appIcon;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * sizeText is derived from the size here, so going through this setter keeps the two in step;
     * for example 2048 bytes gives whatever AppUtils.formatFileSize returns for 2048.
     */
    public void setSize(long s) {
        this.size = s;
        this.sizeText = AppUtils.formatFileSize(s);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isInstalled() {
        return this.installed;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Keeps the bitmap and a drawable wrapping it. Adapters check getAppIcon, and a null icon
     * makes them load one from the file at path.
     */
    public void setAppIcon(Bitmap icon) {
        this.appIcon = icon;
        this.appIconDrawable = new BitmapDrawable(icon);
    }

    /**
     * A null array leaves the previous permission list as it was.
     */
    public void setPermissions(String[] perms) {
        if (perms != null) {
            this.permissionArray = new String[perms.length];
            this.permissionList = AppUtils.joinWithHash(perms);
        }
    }

    public StringBuffer getPermissionList() {
        return this.permissionList;
    }

    public void setAppName(String label) {

        this.appName = label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The first install time in milliseconds, which the adapters show through formatDate.
     */
    public void setInstalledDate(long installedDate) {
        this.installedDate = installedDate;
    }

    public long getInstalledDate() {
        return this.installedDate;
    }


    public long getSize() {
        return this.size;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    /**
     * Stays 0 until set, because the constructor does not touch it.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
