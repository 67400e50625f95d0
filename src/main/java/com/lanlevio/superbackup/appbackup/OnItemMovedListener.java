package com.lanlevio.superbackup.appbackup;

/**
 * Callback reporting that a list item moved from one index to another.
 */
public interface OnItemMovedListener {
	public void onItemMoved(int from, int to);
}
