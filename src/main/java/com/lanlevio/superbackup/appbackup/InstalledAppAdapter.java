/*
 * Lists the installed apps, binding each AppInfo to a req_item row and keeping one check flag per
 * position plus a running count of checks. Every count change goes to the context as
 * SelectionCountListener with id 0. Row binding reads the APK at the app's path for the file size
 * and, when no bitmap is cached, the icon. markArchived and setChecked only change state;
 * redrawing and count upkeep are up to the caller.
 */
package com.lanlevio.superbackup.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.util.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Same row binding and checkbox counting as ArchivedAppAdapter, but it shows the archived flag
 * and reports its count under id 0.
 */
public class InstalledAppAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so markArchived changes the caller's AppInfo objects.
	 */
	private List<AppInfo> apps;
	/**
	 * Index i is the check of apps.get(i); setApps and the constructor keep it the same length as
	 * apps.
	 */
	public boolean[] checkedStates;
	/**
	 * Moved by increments, never recounted from the flags.
	 */
	public int selectedCount;
	private SelectionCountListener callback;

	/**
	 * The context must implement SelectionCountListener, or the cast throws. Every row starts
	 * unchecked.
	 */
	public InstalledAppAdapter(Context c, List<AppInfo> d) {
		this.context = c;
		this.callback = (SelectionCountListener) context;
		this.apps = d;
		this.checkedStates = new boolean[apps.size()];
	}

	public void selectAll(boolean flag) {
		Arrays.fill(checkedStates, flag);
		if (flag) {
			// For example, 8 apps and flag true gives a count of 8. The listener is told before
			// the rows redraw.
			selectedCount = apps.size();
		} else {
			selectedCount = 0;
		}
		notifySelectionChanged();
		notifyDataSetChanged();
	}

	/**
	 * The flag array is rebuilt at the new size, so all checks are dropped, and the count with
	 * them.
	 */
	public void setApps(List<AppInfo> apps) {

		this.apps = apps;
		this.checkedStates = new boolean[apps.size()];
		selectedCount = 0;
		notifySelectionChanged();
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Rows have no stable id; positions identify them.
		return 0;
	}

	/**
	 * The "archived" label shows when the row is next bound.
	 */
	protected void markArchived(int i) {
		apps.get(i).setArchived(true);
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {

		LayoutInflater mInflater = LayoutInflater.from(context);

		InstalledViewHolder holder = null;

		// A fresh row has its views looked up once and kept in a holder stored as its tag. The
		// permission count view carries the holder as well, for its click listener.
		if (view == null) {
			view = mInflater.inflate(R.layout.req_item, viewgroup, false);
			holder = new InstalledViewHolder();

			holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
			holder.nameView = (TextView) view.findViewById(R.id.app_name);
			holder.archivedView = (TextView) view
					.findViewById(R.id.txt_archived);
			holder.permCountView = (TextView) view
					.findViewById(R.id.app_per_count);
			holder.sizeView = (TextView) view.findViewById(R.id.txt_size_date);
			holder.checkBox = (CheckBox) view.findViewById(R.id.app_select);

			holder.permCountView.setTag(holder);
			view.setTag(holder);
		} else {
			holder = (InstalledViewHolder) view.getTag();
		}

		try {

			AppInfo appinfo = apps.get(i);

			if (null != appinfo) {

				if (appinfo.getPermissionList() != null) {
					// Splits on "#" to match AppInfo.setPermissions. An app with no permissions
					// counts 0.
					holder.permissions = appinfo.getPermissionList().toString().isEmpty() ? new String[0]
							: appinfo.getPermissionList().toString().split("#");
					holder.permCountView.setText(AppUtils.toUnderlinedHtml(String.format(context.getResources().getString(R.string.no_of_perm),
							String.valueOf(holder.permissions.length))));
					holder.permCountView
							.setTextColor(AppUtils.getColorForPercent(
									holder.permissions.length, context));
				}

				// File.length gives 0 for a missing APK, so such a row shows a size of 0.
				holder.sizeView
						.setText(AppUtils
								.formatFileSize(new File(appinfo.getPath())
										.length())
								+ " | "
								+ AppUtils
										.formatDate(appinfo.getInstalledDate()));

				Bitmap bt = appinfo.getAppIcon();

				if (null != bt) {
					holder.iconView.setImageBitmap(bt);
				} else {

					// Loads the icon from the file at path, installed or not. If the file can't be
					// read, the icon is cleared.
					try {
						PackageInfo packaInfo = context.getPackageManager()
								.getPackageArchiveInfo(appinfo.getPath(),
										PackageManager.GET_PERMISSIONS);
						final ApplicationInfo applicationInfo = packaInfo.applicationInfo;
						applicationInfo.sourceDir = appinfo.getPath();
						applicationInfo.publicSourceDir = appinfo.getPath();
						holder.iconView.setImageDrawable(context
								.getPackageManager().getApplicationIcon(
										applicationInfo));
					} catch (Exception e) {
						holder.iconView.setImageBitmap(null);
					}

				}

				// Clearing the label matters because a recycled row may still show a previous
				// app's text.
				if (appinfo.isArchived()) {
					holder.archivedView.setText(context.getResources()
							.getString(R.string.archived));
				} else {
					holder.archivedView.setText("");
				}

				holder.nameView.setText(appinfo.getAppName());

				// The position in the tag lets the shared listener write the right flag after the
				// view is recycled.
				holder.checkBox.setTag(i);
				holder.checkBox.setChecked(checkedStates[i]);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						CheckBox checkBox = (CheckBox) view;
						boolean switchState = checkBox.isChecked();
						// The checkbox has already toggled when onClick runs, so its state says
						// whether to add or remove one.
						if (switchState) {
							selectedCount++;
						} else {
							selectedCount--;
						}
						checkedStates[(Integer) view.getTag()] = switchState;

						notifySelectionChanged();
					}
				});

				holder.permCountView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog uses the holder's permissions, which are those of the app
						// last bound into this row.
						InstalledViewHolder holder = (InstalledViewHolder) v
								.getTag();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						// The title is a fixed string here, not a string resource.
						builder.setTitle("Permissions");
						builder.setMessage(AppUtils
								.buildNumberedList(holder.permissions));
						builder.show();
					}
				});

			}
		} catch (Exception e) {
			// a row that fails to bind is left as it is
		}
		return view;

	}

	public boolean isChecked(int i) {
		return checkedStates[i];
	}

	public void setChecked(int i, boolean b) {
		// Changes only the flag; the count, the listener and the visible checkbox stay as they
		// were.
		checkedStates[i] = b;
	}

	protected class InstalledViewHolder {
		private ImageView iconView;
		private TextView nameView;
		protected TextView archivedView;
		private TextView permCountView;
		private TextView sizeView;
		protected CheckBox checkBox;
		private String[] permissions;

	}

	/**
	 * Id 0 tells the listener this is the installed tab.
	 */
	protected void notifySelectionChanged() {
		this.callback.onSelectionCountChanged(0, selectedCount);
	}

}
