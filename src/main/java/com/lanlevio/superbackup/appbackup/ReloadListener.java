package com.lanlevio.superbackup.appbackup;

/**
 * Host callback asking for the app list to be reloaded. The fragment always passes 0.
 */
public interface ReloadListener {
	public void onReloadRequested(int position);
}
