package com.lanlevio.superbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.superbackup.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup.systembackup.parser.ImportTask;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

import app.adshandler.AdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lists the saved backups of one backup type and lets the user create, restore, share and delete
 * them. A long press switches the list into multi-select mode for sharing and deleting several
 * backups at once.
 */
public class AllBackupActivity extends Activity implements OnClickListener,
		BackupAdapter.BackupListener, ExportTask.onBackupComplete
		 {	
    /**
     * Points at the most recently created instance and is assigned in onCreate.
     */
    public static AllBackupActivity instance;
	private int nameId;
	private Typeface typeface;
	private TextView backupNameText;

	LinearLayout adsBannerLayout;
	ImageButton backButton,sdScanButton ;

	private int selectedCount;
	private int id;
	private ProgressDialog exportDialog;
	private ProgressDialog importDialog;

	private AlertDialog deleteDialog;
	private AlertDialog overwriteDialog;
	private ListView backupList;
	public BackupAdapter adapter;
	private Button backupButton,firstBackupButton;
	private ImageButton shareButton, deleteButton;
	private TextView totalBackupsText, noBackupMsgText;
	private LinearLayout noBackupLayout;
	private RelativeLayout backupLayout;

	/**
	 * Refilled by every getSelectedFiles call so it stays index-aligned with the list that call
	 * returns.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	/**
	 * Holds only the file from the latest onBackupComplete, because it is cleared before each add.
	 */
	private List<File> lastCompleted = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        Window window = getWindow();
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		      }
		
		typeface=Typeface.createFromAsset(getAssets(),"fonts/simple.ttf");
		instance =this;
		// Both extras default to 0 when absent. nameId only feeds the adapter, while id picks the
		// title resource and the export type.
		nameId = getIntent().getIntExtra("nameid", 0);
		id = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.allbackup);
		adsBannerLayout=(LinearLayout) findViewById(R.id.adsbanner);
		
		
		totalBackupsText = (TextView) findViewById(R.id.total_backups);
		
		backButton = (ImageButton) findViewById(R.id.btn_bck);
		backButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		noBackupMsgText = (TextView) findViewById(R.id.no_backup_msg);
		noBackupLayout = (LinearLayout) findViewById(R.id.no_backup_layout);
		backupLayout = (RelativeLayout) findViewById(R.id.backup_layout);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		sdScanButton=(ImageButton) findViewById(R.id.btn_sdscan);
		// The adapter must exist before initViews, which attaches it to the list. The buttons
		// above must also be found first, because initViews registers this activity as their click
		// listener.
		adapter = new BackupAdapter(this, nameId);
		
		initViews();
		updateTitle(0);
	}


	@SuppressLint("NewApi")
	private void shareBackups(List<File> files) {
		String backupName = files.size() > 1 ? getString(AppUtils
				.getBackupTitleRes(id)) : "All";
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application");
		intent.putExtra(Intent.EXTRA_SUBJECT, backupName + " Backup Files");
		// This replaces the earlier setType, so the chooser receives text/xml.
		intent.setType("text/xml");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : files) {
			file.setReadable(true, false);
			uris.add(Uri.fromFile(file));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	private void initViews() {
		backupList = (ListView) findViewById(R.id.backup_list);
		backupNameText = (TextView) findViewById(R.id.txt_backupname);
		backupButton = (Button) findViewById(R.id.btn_backup);
		firstBackupButton = (Button) findViewById(R.id.btn_first_backup);
		backupList.setAdapter(adapter);
		backupButton.setOnClickListener(this);
		sdScanButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		firstBackupButton.setOnClickListener(this);
		noBackupMsgText.setTypeface(typeface);
		backupList.setOnItemClickListener(itemClickListener);
		backupList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				AllBackupActivity.this.enterSelectionMode();
				BackupAdapter.ViewHolder holder = (BackupAdapter.ViewHolder) view
						.getTag();
				holder.selectorView.setSelected(true);
				return false;
			}
		});
	}

	/**
	 * position indexes adapter.backupFiles, and count is the item count cached in that row's view
	 * holder.
	 */
	private void importBackup(int position, int count) {

		if (importDialog == null) {
			importDialog = new ProgressDialog(this);
		}
		styleProgressDialog(importDialog);
		new ImportTask(importDialog, adapter.backupFiles.get(position), count);

	}

	/**
	 * The row's selector state, adapter.selection and selectedCount are changed together. The
	 * title then shows the count, for example "(3)".
	 */
	private void toggleSelection(View view, int position) {
		BackupAdapter.ViewHolder holder = (BackupAdapter.ViewHolder) view
				.getTag();
		boolean isSelected = !holder.selectorView.isSelected();
		adapter.selection[position] = isSelected;
		holder.selectorView.setSelected(isSelected);
		if (isSelected) {
			selectedCount++;
		} else {
			selectedCount--;
		}
		updateTitle(selectedCount);
	}

	private void startExport(int id) {
		if (exportDialog == null) {
			exportDialog = new ProgressDialog(this);
		}
		styleProgressDialog(exportDialog);
		ExportTask export = new ExportTask(adapter, exportDialog, this, id);
		executeTask(export);
	}

	/**
	 * The dialogs are cached and reused, so each run resets them to a 0..100 horizontal bar with
	 * no leftover message.
	 */
	private void styleProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setMessage("");
	}

	private void executeTask(ExportTask task) {
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == sdScanButton) {
			startActivity(new Intent(this, ScanningActivity.class).putExtra("nameid", nameId));
		} else if (v == backupButton) {
			// When the override preference is on, the user confirms in a dialog before the export
			// starts.
			if (AppPreferences.getInstance(this).getOverrideBackup()) {
				showOverrideDialog();
			} else {
				startExport(id);
			}
		} else if (v == shareButton) {
			List<File> files = getSelectedFiles();
			if (files.size() > 0) {
				shareBackups(files);
			} else {
				AppUtils.showToastMessage(this, getString(R.string.share_steps));
			}
		} else if (v == deleteButton) {
			List<File> files = getSelectedFiles();
			if (files.size() > 0) {
				confirmDelete(files);
			} else {
				AppUtils.showToastMessage(this,
						getString(R.string.delete_steps));
			}
		} else if (v == firstBackupButton) {
			startExport(id);
		}
	}

	@Override
	public void onBackupCountChanged(int count) {
		if (count > 0) {
			noBackupLayout.setVisibility(View.GONE);
			backupLayout.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			totalBackupsText.setText(Html.fromHtml(String.format(getResources().
					getString(R.string.total_backups), String.valueOf(count))));
		} else {
			noBackupLayout.setVisibility(View.VISIBLE);
			backupLayout.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			noBackupMsgText.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.no_backup_found),
					getString(AppUtils.getBackupTitleRes(id)))));
			totalBackupsText.setText(Html.fromHtml(String.format(getResources().
					getString(R.string.total_backups), String.valueOf(0))));
			 
			
			LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.adsbannernative);
 
			AdsManager ads = new AdsManager();
			View nativeAd = ads.createNativeAdView(this);
			// The ad of an earlier empty count is replaced, not stacked.
			adLayout.removeAllViews();
			adLayout.addView( nativeAd );
			adLayout.setVisibility(View.VISIBLE);
			
		}
		// Rebuilds the options menu so it matches the new count.
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// In selection mode, Back only leaves selection mode and keeps the activity open.
		if (adapter != null && adapter.selectionMode) {
			exitSelectionMode();
		} else {
			super.onBackPressed();
		}
	}

	private void updateTitle(int selectedCount) {
		if (selectedCount == 0) {
			backupNameText.setText(getString(AppUtils.getBackupTitleRes(id))
					+ " " + getString(R.string.backup));
		} else {
			backupNameText.setText(getString(AppUtils.getBackupTitleRes(id))
					+ "(" + selectedCount + ")");
		}
	}

	private void enterSelectionMode() {
		adapter.setSelectionMode(true);
		deleteButton.setVisibility(View.VISIBLE);
		backupList.setOnItemClickListener(selectionClickListener);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets the counter, the adapter's flags and the click listener together. The title then
	 * drops the "(n)" suffix.
	 */
	private void exitSelectionMode() {
		// clear selections
		selectedCount = 0;
		deleteButton.setSelected(false);
		deleteButton.setVisibility(View.GONE);
		adapter.setSelectionMode(false);
		adapter.setAllSelected(false);
		backupList.setOnItemClickListener(itemClickListener);
		updateTitle(0);
	}

	/**
	 * Walks adapter.getCount() rows, so adapter.selection and adapter.backupFiles must have at
	 * least that many entries.
	 */
	public List<File> getSelectedFiles() {
		selectedPositions.clear();
		List<File> result = new ArrayList<File>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.selection[i]) {
				result.add(adapter.backupFiles.get(i));
				selectedPositions.add(i);
			}
		}
		return result;
	}

	/**
	 * Always returns a one-element list, so a single row can go through the list-based share and
	 * delete paths.
	 */
	public List<File> getFilesAt(int pos) {
		List<File> result = new ArrayList<File>();
		result.add(adapter.backupFiles.get(pos));
		return result;
	}

	/**
	 * Normal-mode tap: opens a dialog with restore, delete and share actions for the tapped row.
	 * The row's position is captured by the handlers.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			final BackupAdapter.ViewHolder holder = (BackupAdapter.ViewHolder) view
					.getTag();
			final Dialog rowDialog = new Dialog(AllBackupActivity.this);
			rowDialog.setContentView(R.layout.custom_backup_pages);
			ImageView image = (ImageView) rowDialog.findViewById(R.id.custum_cross_image);
			LinearLayout restorell = (LinearLayout) rowDialog
					.findViewById(R.id.restore_prompt);
			LinearLayout deletell = (LinearLayout) rowDialog
					.findViewById(R.id.delete_prompt);
			LinearLayout sharell = (LinearLayout) rowDialog
					.findViewById(R.id.share_prompt);
			rowDialog.show();
			image.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					rowDialog.dismiss();
				}
			});

			sharell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getFilesAt(position).size() > 0) 
					{
						shareBackups(getFilesAt(position));
					}
					rowDialog.dismiss();
				}

			});
			
			
			
			deletell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					List<File> files = getFilesAt(position);
					if (files.size() > 0) {
						confirmDeleteSingle(files);
						rowDialog.dismiss();
					}
				}});
			
			
			
			restorell.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					importBackup(position, holder.count);
					rowDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Installed only while in selection mode, where a tap toggles the row instead of opening the
	 * dialog.
	 */
	OnItemClickListener selectionClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			toggleSelection(view, position);
		}
	};

	/**
	 * deleteDialog is built once and shared with confirmDelete. Each call re-binds its positive
	 * button and message for the current files.
	 */
	private void confirmDeleteSingle(final List<File> files) {
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setMessage("");
			deleteDialog = builder.create();
		}
		deleteDialog.show();
		// AlertDialog creates its buttons only in show(), so the button must be fetched after
		// show().
		Button okButton = deleteDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		// Overriding the button's own listener stops the automatic dismiss, so the handler
		// dismisses the dialog itself.
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Vector<File> removed = new Vector<File>();
				for (File file : files) {
					// Files that were already gone, or that were deleted, leave the list.
					// A file whose delete fails stays listed.
					if (!file.exists() || file.delete()) {
						removed.add(file);
					}
				}
				adapter.removeFiles(removed);
				exitSelectionMode();
				// Refreshes the empty-state and total views after removal.
				onBackupCountChanged(adapter.getCount());
				deleteDialog.dismiss();
			}
		});
		// Changing the message after show() still updates the visible dialog.
		deleteDialog.setMessage(getString(R.string.delete_alert_single));
	}

	/**
	 * Multi-selection variant of confirmDeleteSingle that shares the same cached dialog. It
	 * differs only in the message text.
	 */
	private void confirmDelete(final List<File> files) {
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setMessage("");
			deleteDialog = builder.create();
		}
		deleteDialog.show();
		Button okButton = deleteDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vector<File> removed = new Vector<File>();
				for (File file : files) {
					if (!file.exists() || file.delete()) {
						removed.add(file);
					}
				}
				adapter.removeFiles(removed);
				exitSelectionMode();
				onBackupCountChanged(adapter.getCount());
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setMessage(getString(R.string.delete_alert));
	}

	/**
	 * Offers no cancel button. The neutral button opens Settings, where the override preference
	 * lives.
	 */
	private void showOverrideDialog() {
		if (overwriteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNeutralButton(R.string.action_settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openSettings();
							dialog.cancel();
						}
					});
			builder.setMessage("");
			overwriteDialog = builder.create();
		}
		overwriteDialog.show();
		// Fetched after show() for the same reason as in the delete dialogs. The dialog closes
		// only when the handler calls dismiss().
		Button okButton = overwriteDialog
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startExport(id);
				overwriteDialog.dismiss();
			}
		});

		overwriteDialog.setMessage(getString(R.string.override_message));

	}

	@Override
	public void onBackupComplete(File file) {
		lastCompleted.clear();
		lastCompleted.add(file);
		openCompleteScreen();
		insertMediaEntry(file);
	}

	private void openCompleteScreen() {
		Intent intent = new Intent(this, CompleteActivity.class);
		String stringToPass = "Backup Created Successfully";
		intent.putExtra(CompleteActivity.KEY, stringToPass);
		startActivity(intent);
	}

	private void openSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * Adds a text/xml row for the file to the external Files collection, with its name, path and
	 * size.
	 */
	private void insertMediaEntry(File file) 
	{
		ContentValues value = new ContentValues();
		value.put(MediaStore.Files.FileColumns.TITLE, file.getName());
		value.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
		value.put(MediaStore.Files.FileColumns.SIZE, file.length());
		// The media store keeps these dates in seconds.
		value.put(MediaStore.Files.FileColumns.DATE_ADDED,
				System.currentTimeMillis() / 1000);
		value.put(MediaStore.Files.FileColumns.DATE_MODIFIED,
				System.currentTimeMillis() / 1000);
		value.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/xml");
		getContentResolver().insert(MediaStore.Files.getContentUri("external"),
				value);
	}
}
