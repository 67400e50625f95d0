/*
 * Shows installed apps in a checkable list and copies the APK files of the checked ones to storage
 * on a background task. The adapter holds the checked state by position, and the fragment's apps
 * list must stay index-aligned with it, because getSelectedApps reads both by the same index. A
 * backup click goes through an optional overwrite dialog to startBackup. startBackup snapshots the
 * selection, which also fills selectedPositions, and starts ApkBackupTask. markArchivedItems then
 * labels those rows while the task copies files. When the copy ends, finishBackup notifies the
 * host and opens the completion screen. The host activity must implement both
 * OnBackupFinishedListener and ReloadListener.
 */
package com.lanlevio.superbackup.appbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adshandler.AdsManager;

import com.lanlevio.superbackup.CompleteActivity;
import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.SettingsActivity;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFragment extends Fragment implements View.OnClickListener {

    private ImageButton reloadButton;
    private Button backupButton;
    private ListView appListView;

    /**
     * apps is the list shown; selectedApps is the snapshot handed to the most recent backup task.
     */
    private List<AppInfo> apps, selectedApps;

    public ImageButton selectAllButton;

    private ReloadListener reloadListener;
    private OnBackupFinishedListener backupFinishedListener;

    /**
     * Adapter indexes of the checked rows. getSelectedApps rebuilds this list on every call, and
     * markArchivedItems reads it afterwards.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    public  InstalledAppAdapter appAdapter;
    /**
     * Built on first use and reused for every later overwrite prompt.
     */
    private AlertDialog overrideDialog;
    LinearLayout adsBanner;
    /**
     * Stays null unless the network was connected during setupAds, so every ad call below checks
     * for null first.
     */
    AdsManager adHelper;

    public InstalledAppsFragment(List<AppInfo> apps) {
        this.apps = apps;
    }

    /**
     * Starts with an empty list; setApps supplies the real one later.
     */
    public InstalledAppsFragment() {
        apps = new ArrayList<AppInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.installedfrag, container, false);
        initViews(rootView);
        adsBanner = (LinearLayout) rootView.findViewById(R.id.adsbanner);
        setupAds();
        return rootView;
    }

    private void setupAds() {
        // With no connection, no banner is added, and the banner keeps the visibility set by its
        // layout.
        if (AppUtils.isNetworkConnected(getActivity())){
            adsBanner.setVisibility(View.VISIBLE);
            adsBanner.addView(new AdsManager().getBannerView(getActivity()));
            adHelper = new AdsManager();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the adapter already exists when initViews passes
        // it to the list view.
        appAdapter = new InstalledAppAdapter(getActivity(), apps);
        // Casting here throws ClassCastException when the host activity does not implement both
        // callback interfaces.
        backupFinishedListener = (OnBackupFinishedListener) activity;
        reloadListener = (ReloadListener) activity;
    }

    private void initViews(View rootView) {
        backupButton = (Button) rootView.findViewById(R.id.btn_backup);
        selectAllButton = (ImageButton) rootView.findViewById(R.id.btn_selectall);
        reloadButton = (ImageButton) rootView.findViewById(R.id.btn_reload);
        backupButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        appListView = (ListView) rootView.findViewById(R.id.installed_list);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id)
            {
                InstalledAppAdapter.InstalledViewHolder holder = (InstalledAppAdapter.InstalledViewHolder)v.getTag();

                // The new state is the inverse of the adapter's stored state, not of the checkbox,
                // so the adapter remains the source of truth.
                boolean isChecked = !appAdapter.isChecked(position);
                //store the status in adapter
                appAdapter.setChecked(position, isChecked);
                // The row's tag holds its view holder, so the visible checkbox is updated without
                // rebinding the row.
                holder.checkBox.setChecked(appAdapter.isChecked(position));
                // selectedCount moves by one per toggle; for example, checking two rows and
                // unchecking one leaves it one higher than before.
                if(isChecked) {
                    appAdapter.selectedCount++;
                }
                else {
                    appAdapter.selectedCount--;
                }
                appAdapter.notifySelectionChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllButton) {
            // The button's selected flag records the last select-all choice. From unselected, a
            // click checks all rows and marks the button selected, and the next click clears all
            // rows.
            selectAll(!selectAllButton.isSelected());
            selectAllButton.setSelected(!selectAllButton.isSelected());
            if (adHelper != null)
                adHelper.showFullAds(getActivity(), false);
        } else if (v == reloadButton) {
            // Tab index 0 asks the host to reload the installed-apps tab.
            reloadListener.onReloadRequested(0);
            if (adHelper != null)
                adHelper.showFullAds(getActivity(), false);
        } else if (v == backupButton) {
            // The prompt appears only when that preference is on and at least one selected app is
            // already archived; otherwise backup starts at once.
            if (AppPreferences.getInstance(getActivity()).getDeleteOldApk()) {
                boolean isOverWrite = false;

                for (AppInfo app : getSelectedApps()) {
                    if (app.isArchived()) {
                        isOverWrite = true;
                        break;
                    }
                }

                if (isOverWrite)
                    showOverwriteDialog();
                else
                    startBackup();
            } else {
                startBackup();
            }
            if (adHelper != null)
                adHelper.showFullAds(getActivity(), false);
        }
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        // Both lists are replaced together so that positions in the adapter still match indexes in
        // apps.
        appAdapter.setApps(apps);
    }

    private void startBackup() {
        selectedApps = getSelectedApps();
        if (selectedApps.size() > 0) {
            // The task gets the snapshot, so clearing the checks on the next line does not change
            // what is copied.
            new ApkBackupTask().execute(selectedApps);
            appAdapter.selectAll(false);
            // This runs after the checks are cleared, yet it still labels the right rows, because
            // selectedPositions was filled by getSelectedApps above.
            markArchivedItems();
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.pls_select));
        }
    }


    private void selectAll(boolean isChecked) {
        appAdapter.selectAll(isChecked);
    }

    private void markArchivedItems() {
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            // Converts an adapter position to a child index among the visible rows; for example,
            // position 12 with first visible position 10 gives child 2.
            final View v = appListView.getChildAt(position - appListView.getFirstVisiblePosition());

            if (v != null) {

                // Rebinds the row into its existing view before the archived label is written onto
                // it.
                appAdapter.getView(position, v, appListView);
                InstalledAppAdapter.InstalledViewHolder holder = (InstalledAppAdapter.InstalledViewHolder)v.getTag();
                holder.archivedView.setText(getString(R.string.archived));
                appAdapter.markArchived(selectedPositions.get(i));
            } else {
                // A row that is off screen has no view to update, so the host reloads the
                // installed tab instead.
                reloadListener.onReloadRequested(0);
            }
        }
    }

    /**
     * Clears and refills selectedPositions as a side effect. For example, with four apps and rows
     * 1 and 3 checked, it returns apps 1 and 3 and leaves selectedPositions as [1, 3].
     */
    public List<AppInfo> getSelectedApps() {
        selectedPositions.clear();
        List<AppInfo> selectedItems = new ArrayList<AppInfo>();
        for (int i = 0; i < apps.size(); i++)
        {
            if (appAdapter.isChecked(i)) {
                selectedItems.add(apps.get(i));
                selectedPositions.add(i);

            }
        }
        return selectedItems;
    }

    private void showOverwriteDialog() {
        if (overrideDialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(android.R.string.dialog_alert_title);
            b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startBackup();
                    overrideDialog.dismiss();
                }
            });

            // The neutral button opens the settings screen, where the preference that triggers
            // this prompt lives.
            b.setNeutralButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    dialog.cancel();
                }
            });

            b.setMessage("");
            overrideDialog = b.create();
        }

        overrideDialog.show();
        // getButton returns the button only after show(), so this step must follow it. The View
        // listener replaces the click handling of the builder's positive listener.
        overrideDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startBackup();
                overrideDialog.dismiss();
            }
        });
        // The message is applied after show, on each call, so a cached dialog still gets the
        // current string.
        overrideDialog.setMessage(getString(R.string.override_message));
    }

    public interface OnBackupFinishedListener {
        public void onBackupFinished();
    }

    /**
     * args[0] is the list of AppInfo to copy. The String result is null, or the error of the last
     * copy that failed.
     */
    public class ApkBackupTask extends AsyncTask<List, String, String> {

        /**
         * Created in onPreExecute, so it exists before backupApps reads it.
         */
        private ProgressDialog progressDialog;
        /**
         * Each task instance starts with null, and every failed copy overwrites it, so at most the
         * last error survives.
         */
        private String failure;


        @Override
        protected String doInBackground(List... args) {
            return backupApps(args);
        }

        @Override
        protected void onPostExecute(String result) {
            finishBackup(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.gen_apk));
            progressDialog.setMessage(getString(R.string.apks));
            progressDialog.show();
        }

        /**
         * Runs off the main thread. It copies each user-installed app's APK from its public source
         * path into the save folder, and an app whose lookup fails is skipped without an error.
         */
        protected String backupApps(List... args) {
            List<AppInfo> appsToBackUp = args[0];
            // One progress step per app, so the bar reaches its maximum when the last app starts
            // copying.
            progressDialog.setMax(appsToBackUp.size());
            PackageInfo pInfo = null;
            for (AppInfo app : appsToBackUp) {
                // "1" is the step size parsed by updateProgress; the app name becomes the dialog
                // message.
                publishProgress("1", app.getAppName());
                try {
                    PackageManager pm;
                    // getActivity is null once the fragment has detached, and then this app is
                    // skipped.
                    if (getActivity() != null) {
                        pm = getActivity().getPackageManager();
                        pInfo = pm.getPackageInfo(app.getPackageName(), 0);
                    } else {
                        pInfo = null;
                    }
                } catch (PackageManager.NameNotFoundException ne) {
                    ne.printStackTrace();
                    pInfo = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    pInfo = null;
                }
                // Apps flagged FLAG_SYSTEM are not copied.
                if (pInfo != null && (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    File apkFile = new File(pInfo.applicationInfo.publicSourceDir);
                    try {
                        String apkName = app.getAppName();
                        File saveDir;
                        // Uses AppUtils.storageRoot when external storage is mounted, and the
                        // app's cache folder otherwise; either folder is created if missing.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            saveDir = new File(AppUtils.storageRoot);
                        } else {
                            saveDir = getActivity().getCacheDir();
                        }
                        if (!saveDir.exists()) {
                            saveDir.mkdirs();
                        }

                        // The name is the app name plus "_V" plus the version code. For example,
                        // "Notes" with version code 3 gives "Notes_V3.apk".
                        File destApk = new File(saveDir.getPath() + "/" + apkName + "_V" + app.getVersionCode() + ".apk");

                        // Both streams are closed also when the copy fails.
                        try (InputStream in = new FileInputStream(apkFile);
                             OutputStream out = new FileOutputStream(destApk)) {

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1024-byte chunks until read reports the end of the file.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        }

                    } catch (FileNotFoundException fe) {
                        // The error is recorded and the loop goes on to the next app, so one
                        // failed copy does not stop the rest.
                        System.out.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() " + fe);
                        failure = String.valueOf(fe.getMessage());
                    } catch (IOException fie) {
                        System.out.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() " + fie);
                        failure = String.valueOf(fie.getMessage());
                    }
                }

            }
            return failure;
        }

        protected void updateProgress(String... args) {
            // Advances the bar by the parsed step, which is always 1 here, and shows the current
            // app name.
            progressDialog.incrementProgressBy(Integer.parseInt(args[0]));
            progressDialog.setMessage(args[1]);
        }

        protected void finishBackup(String error) {
            // A fragment whose screen was closed meanwhile has no screen to tell.
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();

            // Notifies the host first, then shows the storage path and opens the completion
            // screen, or tells of a copy that failed.
            backupFinishedListener.onBackupFinished();
            // A copy error shows the error toast only and skips the completion screen.
            if (error != null) {
                AppUtils.showToast(getActivity(), String.format(getResources().getString(R.string.error_somethingwentwrong), error));
                return;
            }

            // Success shows AppUtils.storageRoot as the save location, then opens the completion
            // screen with a success message.
            AppUtils.showToast(getActivity(), String.format(getResources().getString(R.string.backup_all), AppUtils.storageRoot));

            Intent intent = new Intent(getActivity(), CompleteActivity.class);
            intent.putExtra(CompleteActivity.KEY, "Backup Created Successfully");
            startActivity(intent);
            // The interstitial is requested last, after the completion screen has started.
            if (adHelper != null)
                adHelper.showFullAds(getActivity(), false);
        }
    }
}
