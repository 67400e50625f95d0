/*
 * Feeds the archived tab's list, binding each backed-up AppInfo to a req_item row with icon, name,
 * size and date, permission count and an installed label. A boolean array parallel to the app list
 * holds each row's check, and selectedCount tracks how many are checked. Every change to that
 * count is reported to the hosting context as SelectionCountListener with id 1. ArchivedFragment
 * drives it: it toggles checks on row clicks, reads isChecked to collect the selection, and calls
 * markInstalled after a restore. The flag array must stay as long as the list, which the
 * constructor and setApps ensure by rebuilding it.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchivedAppAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so markInstalled changes the same AppInfo objects the caller holds.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Index i is the check of apps.get(i).
	 */
	public boolean[] checkedStates;
	/**
	 * Kept by increments rather than recounted from checkedStates. setChecked alone leaves it
	 * unchanged, so callers adjust it themselves.
	 */
	public int selectedCount;
	private SelectionCountListener callback;

	/**
	 * The context must implement SelectionCountListener, or the cast throws. checkedStates2 is not
	 * read, so every row starts unchecked.
	 */
	public ArchivedAppAdapter(Context c, List<AppInfo> apps,
			List<Boolean> checkedStates2) {
		this.context = c;
		this.callback = (SelectionCountListener) context;
		this.apps = apps;
		this.checkedStates = new boolean[apps.size()];

	}

	/**
	 * Example: with 5 apps, selectAll(true) sets all 5 flags and the count to 5. The listener
	 * hears the count before the rows redraw with their new checkboxes.
	 */
	public void selectAll(boolean flag) {
		Arrays.fill(checkedStates, flag);
		if (flag) {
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
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public long getItemId(int i) {
		// Rows are identified by position only.
		return 0;
	}

	/**
	 * Only changes the shared AppInfo; the "installed" label appears when the row is next bound.
	 */
	protected void markInstalled(int i) {
		apps.get(i).setInstalled(true);
	}


	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {

		LayoutInflater mInflater = LayoutInflater.from(context);

		ArchivedViewHolder holder = null;

		// A new row gets its views looked up once and cached in a holder stored as its tag; a
		// recycled row reuses that holder. The permission count view is tagged with the holder
		// too, so its click listener can reach the row's permission array.
		if (view == null) {
			view = mInflater.inflate(R.layout.req_item, viewgroup, false);
			holder = new ArchivedViewHolder();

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
			holder = (ArchivedViewHolder) view.getTag();
		}

		try {

			AppInfo appinfo = apps.get(i);

			if (null != appinfo) {

				if (appinfo.getPermissionList() != null) {
					// Splits on "#" to match AppInfo.setPermissions. An app with no permissions
					// counts 0.
					holder.permissions = appinfo.getPermissionList().toString().isEmpty() ? new String[0]
							: appinfo.getPermissionList().toString().split("#");
					// The count fills the no_of_perm text, shown underlined, and the text colour
					// is chosen by AppUtils from the count.
					holder.permCountView.setText(AppUtils.toUnderlinedHtml(String.format(context.getResources().getString(R.string.no_of_perm),
							String.valueOf(holder.permissions.length))));
					holder.permCountView
							.setTextColor(AppUtils.getColorForPercent(
									holder.permissions.length, context));

				}
				// The size is read from the file on disk at each bind, not from AppInfo's size; a
				// missing file has length 0.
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
					// With no cached bitmap, the icon is loaded from the file at path, installed or
					// not. If the file can't be read, the icon is cleared.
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

				// Rows are recycled, so the label is cleared for apps not installed, or a previous
				// row's text would stay.
				if (appinfo.isInstalled()) {
					holder.archivedView.setText(context.getResources()
							.getString(R.string.installed));
				} else {
					holder.archivedView.setText("");
				}

				holder.nameView.setText(appinfo.getAppName());
				// The position goes in the checkbox tag so the listener writes to the right flag
				// even after the row view is reused for another position.
				holder.checkBox.setTag(i);
				holder.checkBox.setChecked(checkedStates[i]);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						CheckBox checkBox = (CheckBox) view;
						boolean switchState = checkBox.isChecked();
						// By the time onClick runs the checkbox has already toggled, so its new
						// state decides whether the count goes up or down by one.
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
						// The holder comes from the clicked view's tag, so the dialog lists the
						// permissions of whichever app was last bound into this row.
						ArchivedViewHolder holder = (ArchivedViewHolder) v
								.getTag();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(context.getResources().getString(R.string.perms));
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

	/**
	 * Positions outside 0..getCount()-1 throw, since this indexes the array directly.
	 */
	public boolean isChecked(int i) {
		return checkedStates[i];
	}

	public void setChecked(int i, boolean b) {
		// Neither the count, the listener nor the checkbox is updated here; ArchivedFragment's row
		// click does those itself.
		checkedStates[i] = b;
	}

	/**
	 * Caches one row's views and the permission array split at bind time.
	 */
	protected class ArchivedViewHolder {
		private ImageView iconView;
		private TextView nameView;
		protected TextView archivedView;
		private TextView permCountView;
		private TextView sizeView;
		protected CheckBox checkBox;
		private String[] permissions;

	}

	/**
	 * Id 1 tells the listener this is the archived tab. InstalledAppAdapter reports 0.
	 */
	protected void notifySelectionChanged() {
		this.callback.onSelectionCountChanged(1, selectedCount);
	}
}
