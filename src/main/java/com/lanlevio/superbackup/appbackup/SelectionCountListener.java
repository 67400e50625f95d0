/*
 * Declares the callback a tab uses to report its count of selected rows.
 */
package com.lanlevio.superbackup.appbackup;

/**
 * Callback reporting how many rows of a tab are selected: tab 0 is the installed tab, 1 the
 * archived tab.
 */
public interface SelectionCountListener {
	public void onSelectionCountChanged(int tabIndex, int count);
}
