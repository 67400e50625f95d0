/*
 * Shows the archived APK backups and lets the user check them, restore them or reload the list.
 * The host activity must implement ReloadListener, and the select-all button needs it to be
 * AppBackupActivity. onAttach builds the adapter before onCreateView attaches it to the list. Row
 * clicks flip the adapter's flags. Restore collects the checked apps, clears the checks, starts an
 * install for each APK path and then relabels the rows still on screen. Banner and full-screen ads
 * are loaded only when a network connection is present at view creation.
 */
package com.lanlevio.superbackup.appbackup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.util.AppUtils;
import app.adshandler.AdsManager;

import java.util.ArrayList;
import java.util.List;

public class ArchivedFragment extends android.support.v4.app.Fragment implements
		View.OnClickListener {

	private Button restoreButton;
	private ImageButton selectAllButton;
	private ImageButton reloadButton;
	private ListView listView;
	private List<Boolean> checkedList;
	public ArchivedAppAdapter adapter;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	AdsManager adHandler;
	LinearLayout adContainer;
	private ReloadListener archiveListener;
	private TextView emptyText;
	/**
	 * Positions found by the last getSelectedApps call; refreshVisibleItems walks them after a
	 * restore.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Static, so it is shared by every instance and keeps the apps of the last restore attempt.
	 */
	protected static List<AppInfo> selectedBackups = new ArrayList<AppInfo>();

	/**
	 * The list given here becomes the adapter's list in onAttach.
	 */
	public ArchivedFragment(List<AppInfo> apps) {
		this.apps = apps;
	}

	/** The system recreates the fragment through this one, with an empty list. */
	public ArchivedFragment() {
	}

	/**
	 * Call only after onCreateView, because emptyText is used here. An empty list shows the empty
	 * text again.
	 */
	public void setApps(List<AppInfo> apps) {

		this.apps = apps;
		// The list is swapped in and rechecked for emptiness each call; for example an empty list
		// makes the empty text visible again.
		emptyText.setVisibility(apps.size() > 0 ? View.GONE : View.VISIBLE);
		adapter.setApps(apps);
		adapter.notifyDataSetChanged();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		checkedList = new ArrayList<Boolean>();

		View view = inflater.inflate(R.layout.archivedfrag, container, false);

		initViews(view);

		// Only hidden when there is something to show; otherwise the text keeps its visibility
		// from the layout.
		if (apps.size() > 0) {
			emptyText.setVisibility(View.GONE);
		}

		adContainer = (LinearLayout) view.findViewById(R.id.adsbanner);
		loadAds();

		return view;

	}

	private void loadAds() {

		// Without a connection adHandler stays null, and onClick then skips the full-screen ad.
		if (AppUtils.isNetworkConnected(getActivity())) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(new AdsManager().getBannerView(getActivity()));
			adHandler = new AdsManager();
		}

	}

	private void initViews(View view) {

		restoreButton = (Button) view.findViewById(R.id.btn_restore);
		selectAllButton = (ImageButton) view.findViewById(R.id.btn_selectall);
		reloadButton = (ImageButton) view.findViewById(R.id.btn_reload);
		listView = (ListView) view.findViewById(R.id.archived_list);
		emptyText = (TextView) view.findViewById(R.id.txt_no_backup);

		restoreButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);

		// onAttach runs before onCreateView, so the adapter already exists here.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				ArchivedAppAdapter.ArchivedViewHolder holder = (ArchivedAppAdapter.ArchivedViewHolder) view
						.getTag();
				// Flips the flag, brings the checkbox in line with it and moves the count by one.
				// This mirrors the adapter's own checkbox listener, because setChecked does not
				// touch the count.
				boolean newState = (!adapter.isChecked(position));
				adapter.setChecked(position, newState);
				holder.checkBox.setChecked(adapter.isChecked(position));

				if (newState) {
					adapter.selectedCount++;
				} else {
					adapter.selectedCount--;
				}
				adapter.notifySelectionChanged();

			}

		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built from the list given to the constructor, an empty list for the no-argument one. The
		// activity cast below throws unless it implements ReloadListener.
		adapter = new ArchivedAppAdapter(getActivity(), apps, checkedList);
		this.archiveListener = (ReloadListener) activity;
	}

	@Override
	public void onClick(View v) {

		if (v == restoreButton) {
			restoreSelected();
			if (adHandler != null)
				adHandler.showFullAds(getActivity(), false);
		} else if (v == reloadButton) {
			archiveListener.onReloadRequested(1);
			if (adHandler != null)
				adHandler.showFullAds(getActivity(), false);
		} else if (v == selectAllButton) {
			((AppBackupActivity) getActivity()).onSelectAll(getSelectedApps());
			if (adHandler != null)
				adHandler.showFullAds(getActivity(), false);
		}
	}

	private void restoreSelected() {

		// This also refills selectedPositions, which refreshVisibleItems relies on. For example,
		// checks at 1 and 3 give two apps and positions [1, 3]. Clearing the checks afterwards
		// leaves those positions intact.
		selectedBackups = getSelectedApps();

		if (selectedBackups.size() > 0) {
			adapter.selectAll(false);
			adapter.notifyDataSetChanged();
			for (AppInfo app : selectedBackups) {
				// Each checked backup gets its own install request, in list order.
				AppUtils.installApk(getActivity(), app.getPath());
			}
			refreshVisibleItems();
			selectAllButton.setSelected(false);
		} else {
			AppUtils.showToast(getActivity(),getString(R.string.pls_select));
		}
	}

	private void refreshVisibleItems() {
		for (int i = 0; i < selectedPositions.size(); i++) {
			int position = selectedPositions.get(i);
			// The list's children cover only visible rows, so the child index is the position
			// minus the first visible one. For example, position 7 with row 5 first on screen is
			// child 2.
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			if (v != null) {
				adapter.getView(position, v, listView);
				ArchivedAppAdapter.ArchivedViewHolder holder = (ArchivedAppAdapter.ArchivedViewHolder) v
						.getTag();
				// This text replaces what getView just wrote. markInstalled comes after, so the
				// installed label shows only when the row is bound again.
				holder.archivedView.setText(getString(R.string.archived));
				adapter.markInstalled(selectedPositions.get(i));
			} else {
				// A selected row that is off screen asks the activity for a reload, once for each
				// such position.
				archiveListener.onReloadRequested(1);
			}
		}
	}

	public List<AppInfo> getSelectedApps() {
		selectedPositions.clear();
		List<AppInfo> selected = new ArrayList<AppInfo>();
		// Walks by index in the same order as the adapter's flags, which were sized from the same
		// list.
		for (int i = 0; i < apps.size(); i++) {
			if (adapter.isChecked(i)) {
				selected.add(apps.get(i));
				selectedPositions.add(i);
			}
		}
		return selected;
	}


}
