package com.lanlevio.superbackup.appbackup;

/**
 * Host callback asking for a tab's app list to be reloaded: 0 the installed tab, 1 the archived
 * tab.
 */
public interface ReloadListener {
	public void onReloadRequested(int tabIndex);
}
