/*
 * Shows two tabs of apps, installed and archived, in a ViewPager and lets the user share the APKs
 * of the selected apps. On create, InitLoadTask does several things in turn. It fills the app
 * cache from the package manager once, then scans the storage root for APK files. It marks as
 * archived each installed app whose package also has an APK there, and hands both sorted lists to
 * the two fragments. The fragments report back through listener callbacks: selection counts update
 * the tab labels, reload requests start InstalledLoadTask or ArchivedLoadTask, and a finished
 * backup defers the archived reload until the pager reaches that tab. The list fields are filled
 * on background threads and read on the UI thread after each task posts its result.
 */
package com.lanlevio.superbackup.appbackup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adshandler.AdsManager;

import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class AppBackupActivity extends AppCompatActivity implements  View.OnClickListener,InstalledAppsFragment.OnBackupFinishedListener,ReloadListener,SelectionCountListener{

	/**
	 * Tab title labels, plus the header title that gets the asset font.
	 */
	private TextView  installedLabel, archivedLabel,titleView;
	/**
	 * Index 0 holds the InstalledAppsFragment and index 1 the ArchivedFragment; several methods
	 * cast by index, and the checks for size 2 guard code that can run before InitLoadTask has
	 * filled the list.
	 */
	public List<Fragment> fragments =new ArrayList<Fragment>();
	private ViewPager viewPager;
	private FragmentListPagerAdapter pagerAdapter;
	private LinearLayout installedTab, archivedTab;
    private View installedSelector, archivedSelector;
    private ProgressBar progressBar;
    
    /**
     * Raw result of the package manager query, replaced each time loadInstalledApps runs; only its
     * non-system entries reach the cache.
     */
    private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
	//all archived apps
	private List<AppInfo> archivedApps =new ArrayList<AppInfo>();
	
	//package names of the archived apps
	private List<String> installedPackageNames=new ArrayList<String>();
	//all installed apps
	private List<AppInfo> installedApps=new ArrayList<AppInfo>();
	private Typeface typeface;
	private ImageButton shareButton;
	/**
	 * Set by onBackupFinished. The archived list reloads only when the pager next scrolls to tab
	 * 1, and the flag is cleared when that reload starts, so further scroll callbacks start none.
	 */
	private boolean archiveReloadPending;
	/**
	 * Closes the screen with finish(), unlike the back key, which first clears selections.
	 */
	ImageButton backupButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before initViews, which applies it to the header title.
		typeface=Typeface.createFromAsset(getAssets(), "fonts/simple.ttf");
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_main);
		initViews();	
		ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("App Backup");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0);
        }

		// Loading runs off the UI thread; the tabs are created only in its onPostExecute, so
		// fragments stays empty until then.
		new InitLoadTask().execute();
	
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // Calls the superclass directly, so the up button leaves the screen even with rows
                // selected, skipping the selection clearing in onBackPressed below.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onBackPressed() {
		// Back first clears any selection on the visible tab; only a press with nothing selected
		// there, or before the tabs exist, leaves the screen. For example, with 3 installed rows
		// selected the first press deselects them and resets the select-all button, and the second
		// press exits.
		if (fragments != null && fragments.size() == 2){
			if (viewPager.getCurrentItem() == 0){
				InstalledAppsFragment installedFragment = (InstalledAppsFragment) fragments.get(0);
				InstalledAppAdapter adapter = installedFragment.appAdapter;
				if (adapter.selectedCount > 0){
					adapter.selectAll(false);//reset installed tab first
                    installedFragment.selectAllButton.setSelected(false);
				}else {
					super.onBackPressed();
				}
			}else {
				ArchivedFragment archivedFragment = (ArchivedFragment) fragments.get(1);
				ArchivedAppAdapter adapter = archivedFragment.adapter;
				if (adapter.selectedCount>0){
					adapter.selectAll(false);
				}else {
					super.onBackPressed();
				}
			}
		}else {
			super.onBackPressed();
		}
	}

	private void initViews(){
		viewPager=(ViewPager)findViewById(R.id.vpager);
		archivedTab=(LinearLayout)findViewById(R.id.tab_archived);
		installedTab=(LinearLayout)findViewById(R.id.tab_installed);		
		installedLabel=(TextView) findViewById(R.id.txt_installed);
		archivedLabel =(TextView)findViewById(R.id.txt_archived);
		progressBar=(ProgressBar)findViewById(R.id.progress_bar);
		titleView=(TextView)findViewById(R.id.txt_backupname);		
		titleView.setText(getString(R.string.backup_app));
        shareButton=(ImageButton)findViewById(R.id.btn_share);
		backupButton = (ImageButton)findViewById(R.id.btn_bck);
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
			});		
		titleView.setTypeface(typeface);
		archivedSelector=findViewById(R.id.archived_selector);
		installedSelector=findViewById(R.id.installed_selector);
		archivedTab.setOnClickListener(this);	
		shareButton.setOnClickListener(this);
		installedTab.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
				// ViewPager passes the page at the left edge as position, so during a swipe from
				// tab 0 to tab 1 this stays 0 until the archived page fully settles.
				if (position==0) {
					showInstalledTab();
				}
				else if(position==1){
					showArchivedTab();
					// Clearing the flag before starting the task keeps the many scroll callbacks
					// fired on tab 1 from starting more than one reload.
					if(archiveReloadPending){
						archiveReloadPending = false;
                        new ArchivedLoadTask().execute();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	@Override
	public void onDestroy(){

		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager; the tab styling follows from the scroll callback.
		if(v==installedTab){
			viewPager.setCurrentItem(0);
		}
		else if(v==archivedTab){
			viewPager.setCurrentItem(1);
		}
		else if(v==shareButton && fragments.size() == 2){

			// Shares from whichever tab is showing, using that tab's fragment by index. Until the
			// first load has made the tabs there is nothing to share.
			int position = viewPager.getCurrentItem();
			if (position == 0){
				InstalledAppsFragment fragment = (InstalledAppsFragment) fragments.get(0);
				List<AppInfo> appInfos = fragment.getSelectedApps();
				shareSelected(appInfos);
			}
			else if(position == 1){
				ArchivedFragment fragment = (ArchivedFragment) fragments.get(1);
				List<AppInfo> appInfos = fragment.getSelectedApps();
				shareSelected(appInfos);
			}
		}
	}

	/**
	 * Shares the APK files of the selected apps
	 * @param selectedList apps to share
	 */
	public void shareSelected(List<AppInfo> selectedList) {
		// The MIME type comes from the first path's extension and is applied to every file; a path
		// ending in ".apk" gives the extension "apk". An empty selection only shows a toast.
		if(selectedList.size()>0){
            List<String> appPaths =new ArrayList<String>();
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(selectedList.get(0).getPath());
            String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			for(AppInfo appInfo: selectedList){
				appPaths.add(appInfo.getPath());
			}
			shareFiles(appPaths,mimeType);
		}else{
			AppUtils.showToast(AppBackupActivity.this, getString(R.string.pls_select));
		}
	}
	
	
	
	/**
	 * The archived tab's select-all button: selects every archived row, or clears them all when
	 * every row is already selected.
	 */
	public void onSelectAll(List<AppInfo> selectedApps) {
		// Precondition: the tabs exist, since this casts the fragment at index 1.
		ArchivedAppAdapter adapter = ((ArchivedFragment) fragments.get(1)).adapter;
		// With 5 archived apps and 3 selected, 3 < 5 selects all; with all 5 selected, 5 < 5 is
		// false and every row is cleared.
		adapter.selectAll(selectedApps.size() < archivedApps.size());
	}

	@Override
	public void onSelectionCountChanged(int tabIndex, int count) {
		if (tabIndex == 0){
			// Count and total go into the string resource as one argument, e.g. "(2/10)" for 2 of
			// 10 installed apps selected.
			installedLabel.setText(String.format(getString(R.string.installed_count),"("+count+"/"+installedApps.size()+")"));
		}
		else if(tabIndex == 1){
			archivedLabel.setText(String.format(getString(R.string.archived_count),"("+count+"/"+archivedApps.size()+")"));
		}
		
	}
	
	/**
	 * The bold label and visible selector mark the active tab; the other tab's label and selector
	 * are reset, so only one tab looks active.
	 */
	private void showInstalledTab(){
		    installedLabel.setTypeface(Typeface.DEFAULT_BOLD);
	        installedSelector.setVisibility(View.VISIBLE);
	        archivedSelector.setVisibility(View.GONE);
	        archivedLabel.setTypeface(Typeface.DEFAULT);
	        
	}
	private void showArchivedTab(){
		    archivedLabel.setTypeface(Typeface.DEFAULT_BOLD);
	        archivedSelector.setVisibility(View.VISIBLE);
	        installedSelector.setVisibility(View.GONE);
	        installedLabel.setTypeface(Typeface.DEFAULT);
	        
	}
	
	
	/**
	 * Cache installed non-system apps
	 */
	private void loadInstalledApps() {
		AppCacheDBHelper dbHelper = AppCacheDBHelper.getInstance(this);
		 // Runs inside a background task; each non-system package is written to the cache
		 // database.
		 installedPackages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		 for (PackageInfo packageInfo : installedPackages) {
				boolean systemApp = AppUtils.isSystemApp(packageInfo);
				 String[] requestedPermissions = packageInfo.requestedPermissions;
				 
	            if (!systemApp) {
	            	// Each app is cached in its own try block, so a package that fails to load or
	            	// insert is printed and skipped while the rest are still cached.
	            	try{
	            		System.out.println("<<<checking fetch apps");
	            		dbHelper.cacheInstalledApp(packageInfo);
	            	}catch (Exception  e) {
	            		System.out.println("<<<checking AppBackupActivity.fetchApps() "+ e);
					}
	            }
	        }	
		 // Marks the one-time scan as done; later loads that check this flag skip the scan and
		 // read only the cache.
		 AppPreferences.getInstance(AppBackupActivity.this).setFetchInfo(true);
	}	
	

	/**
	 * Collects all archived apps
	 * Loads data and generate appinfo
	 */
	private void loadArchivedApps() {
		// Both lists are rebuilt from scratch, and the installed-app loaders read
		// installedPackageNames to set each app's archived flag, so this must run before them.
		archivedApps.clear();
		installedPackageNames.clear();
		File rootFile = new File(AppUtils.storageRoot);
		//Get all the files from root
		File [] apkFiles =rootFile.listFiles();
		if (apkFiles != null && apkFiles.length>0){
			for(int i=0;i<apkFiles.length;i++){
				File apkFile = apkFiles[i];
				if (apkFile != null){
					// The suffix match is case-sensitive, so "Game.APK" is not picked up.
					if (apkFile.isFile() && apkFile.getAbsolutePath().endsWith(".apk")){
						PackageInfo packageInfo =   getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
						if (packageInfo != null){
							String packageName = packageInfo.packageName;					
							// An APK whose package has no cached row is left out of the archived
							// list.
							AppInfo appInfo = AppCacheDBHelper.getInstance(this).queryAppByPackage(packageName);
							if (appInfo != null) {
								appInfo.setPath(apkFile.getAbsolutePath());
								archivedApps.add(appInfo);								
								installedPackageNames.add(appInfo.getPackageName());
							}
						}else{
							// This method runs on a background thread, so the toast for an APK the
							// package manager cannot parse is posted to the UI thread, one per
							// such file.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									AppUtils.showToast(AppBackupActivity.this, getString(R.string.reload));
								}
							});
						}
						
					}
				}
			}
		}
		sort(archivedApps);
	}

	/**
	 * Sort a list based on app name
	 * @param data sort based on app name
	 */
	private void sort(List<AppInfo> data) {
		// Empty lists are left as they are.
		if(data.size()>0){
			Collections.sort(data, new Comparator() {

				@Override
				public int compare(Object obj1, Object obj2) {
					return compareByName((AppInfo) obj1,(AppInfo) obj2);
				}

				public int compareByName(AppInfo app1, AppInfo app2) {
					// String.compareTo compares character codes, so upper case sorts before lower
					// case: "Zoom" comes before "apple".
					return app1.getAppName().compareTo(app2.getAppName());
				}

			});
		}
	}


	/**
	 * @param appPaths list of apps
	 * @param mimeType mime type of the shared files, or null for the APK type
	 */
	private void shareFiles(List<String> appPaths, String mimeType){
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		// This type is replaced by one of the two setType calls below.
		shareIntent.setType("application");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Files to Share");
		if (mimeType != null) {
			shareIntent.setType(mimeType);
		} else {
			shareIntent.setType("application/vnd.android.package-archive");
		}
		ArrayList<Uri> uris =new ArrayList<Uri>();
		for (String path : appPaths){
			File file = new File(path);
			// Makes each APK readable by every app so the receiving app can open the file Uri.
			file.setReadable(true, false);
			uris.add(Uri.fromFile(file));
		}
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	}


	@Override
	public void onBackupFinished() {
			// Only sets the flag; the pager's scroll callback reloads the archived list once tab 1
			// is reached.
			archiveReloadPending = true;
	}
	

	@Override
	public void onReloadRequested(int tabIndex) {
		// Any index other than 0 reloads the archived tab.
		if (tabIndex ==0){
			new InstalledLoadTask().execute();
		}else{
			new ArchivedLoadTask().execute();
		}
	}

	/**
	 * Initial load of archived and installed apps
	 * Sets up the pager with both tabs when done
	 */
	private class InitLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			installedApps.clear();
			// Archived apps load first because their package names fill installedPackageNames,
			// which the loop below uses to mark installed apps as archived.
			loadArchivedApps();
			if (!AppPreferences.getInstance(AppBackupActivity.this).getFetchInfo()) {
				loadInstalledApps();
			}	
			// Only cache rows flagged installed are shown; the field is replaced by the query
			// result, so the clear above only empties the old list object.
			installedApps = AppCacheDBHelper.getInstance(AppBackupActivity.this).queryApps(true);
			for (AppInfo appInfo : installedApps){
				// An installed app counts as archived when an APK of the same package was found in
				// the storage root.
				appInfo.setArchived(installedPackageNames.contains(appInfo.getPackageName()));
			}
			sort(installedApps);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			// Labels show zero selected out of the loaded total, e.g. "(0/42)" for 42 apps.
			installedLabel.setText(getString(R.string.installed)+"(" + "0/"
					+ installedApps.size() + ")");
			archivedLabel.setText(getString(R.string.archived) + "(0/"
					+ archivedApps.size() + ")");
			//add data to fragment
			// A recreated screen shows the tabs the system restored, so those get the lists.
			List<Fragment> restored = getSupportFragmentManager().getFragments();
			// After the activity is recreated, the fragment manager already holds the two restored
			// tabs, so the fresh lists go to them instead of new fragments; the casts assume the
			// restored order is installed first, archived second.
			if (restored.size() == 2) {
				fragments.addAll(restored);
				((InstalledAppsFragment) fragments.get(0)).setApps(installedApps);
				((ArchivedFragment) fragments.get(1)).setApps(archivedApps);
			} else {
				fragments.add(new InstalledAppsFragment(installedApps));
				fragments.add(new ArchivedFragment(archivedApps));
			}
			// The adapter is set only here, so tab paging and the casts by index work only after
			// the first load finishes.
			pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);			
		}
	}


	/**
	 * Reloads the installed apps in the background when requested
	 * and passes them to the installed tab
	 */
	private class InstalledLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			installedApps.clear();
			// Uses installedPackageNames from the most recent archived scan; no rescan happens
			// here.
			if (!AppPreferences.getInstance(AppBackupActivity.this).getFetchInfo()) {
				loadInstalledApps();
			}	
			installedApps = AppCacheDBHelper.getInstance(AppBackupActivity.this).queryApps(true);
			for (AppInfo appInfo : installedApps){
				appInfo.setArchived(installedPackageNames.contains(appInfo.getPackageName()));
			}
			sort(installedApps);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			installedLabel.setText(getString(R.string.installed)+"(" + "0/"
					+ installedApps.size() + ")");
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the update at
			// once; the cast at index 0 needs the tabs made by InitLoadTask.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((InstalledAppsFragment)fragments.get(0)).setApps(installedApps);
				}
			});			
		}
	}
	
	
	/**
	 * Reloads the archived apps in the background
	 * and passes them to the archived tab
	 */
	class ArchivedLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Rebuilds archivedApps and installedPackageNames in place; the installed tab's
			// archived flags are not recomputed here.
			loadArchivedApps();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);			
			archivedLabel.setText(getString(R.string.archived) + "(0/"
					+ archivedApps.size() + ")");
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					((ArchivedFragment)fragments.get(1)).setApps(archivedApps);
				}
			});
			// Cleared again because this task can also come from onReloadRequested while the flag
			// is set, so no second reload follows on the next scroll to tab 1.
			archiveReloadPending = false;
			// Each finished archived reload ends with AdsManager's showFullAds call on this
			// activity.
			new AdsManager().showFullAds(AppBackupActivity.this, false);
		}		
	}	
	
}
