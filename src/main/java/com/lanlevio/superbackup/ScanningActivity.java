/*
 * Searches the device through FetchData, lists the found files and imports the one the user taps.
 * The category comes from the "nameid" extra. The fetch callback fills a BackupAdapter after a
 * two-second delay, and each click reuses one ProgressDialog to drive an ImportTask on the file at
 * that position.
 */
package com.lanlevio.superbackup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevio.superbackup.media.FetchData;
import com.lanlevio.superbackup.media.MediaItem;
import com.lanlevio.superbackup.systembackup.parser.ImportTask;
import com.lanlevio.superbackup.systembackup.parser.SimpleParser;

import java.io.File;
import java.util.List;

public class ScanningActivity extends AppCompatActivity
	implements BackupAdapter.BackupListener
{
	private int backupNameId;
	
	private final String scanningTitle = "Scanning Device";
	private final String resultsTitle = "Scanned Results";
	
	private ProgressDialog progressDialog;
	
	private ProgressBar progressBar;
	private ListView backupList;
	private BackupAdapter allBackupAdapter;
	
	private TextView noDataView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Falls back to 0 when the extra is missing, and 0 is then compared with each file's
        // translated parser name.
        this.backupNameId = getIntent().getIntExtra("nameid", 0);
        
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setTitle(scanningTitle);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
        setContentView(R.layout.scanning_layout);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        backupList = (ListView)findViewById(R.id.backup_list);
        noDataView = (TextView)findViewById(R.id.no_data);
        
		 // Clicks rely on allBackupAdapter, which is set only after the fetch has delivered items.
		 backupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id)
				{
					BackupAdapter.ViewHolder holder = (BackupAdapter.ViewHolder) view.getTag();
					// Created on the first click and reused, then reset to an empty 0 to 100
					// horizontal bar before every import.
					if(progressDialog == null)
					{
						progressDialog = new ProgressDialog(ScanningActivity.this);
					}
					
					configureProgressDialog(progressDialog);
					new ImportTask(progressDialog, allBackupAdapter.backupFiles.get(position), holder.count);
				}
	         });
		 
		 fetch();
		
	}
	
	private void configureProgressDialog(ProgressDialog progressDialog)
	{
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setMessage("");
	}

	private void fetch()
	{	
		int textDocsSearch = 6;
		FetchData fetchData = new FetchData(this, new FetchData.FetchCallback()
		{
			@Override
			public void onFetched(int type, final List<MediaItem> items,
					String count, List<MediaItem> itemObjects)
			{				
				// Posting through the list view runs the update on its UI thread, 2000 ms after
				// the callback.
				backupList.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						 if(items != null && items.size() > 0)
						 {
							 boolean isExist = false;
							 
							 // Paths that no longer exist leave a null at their index, so the
							 // array keeps the same positions as items.
							 File[] backupFiles = new File[items.size()];
							 
							 for(int i = 0; i < items.size(); i++)
							 {
								 MediaItem item = items.get(i);
								 File backupFile = new File(item.getPath());
								 
								 if(backupFile.exists())
									 backupFiles[i] = backupFile;
								 
								 // Only the first match matters, and the match test runs on every
								 // path, whether the file exists or not.
								 if(!isExist)
								 {
									 if(backupNameId == SimpleParser.getTranslatedParserName(backupFile.toString()))
											isExist = true;									 
								 }
							 }
							 
							ActionBar actionBar = getSupportActionBar();
							if(actionBar != null)
							{
								actionBar.setTitle(resultsTitle);
							}
							
							allBackupAdapter = new BackupAdapter(ScanningActivity.this, backupNameId, backupFiles);
					        backupList.setAdapter(allBackupAdapter);
					        
					        // If there are items but none of the requested category, the adapter
					        // is still set but the list is hidden.
					        if(!isExist)
					        	backupList.setVisibility(View.GONE);
						 }
						 else
						 {
							 backupList.setVisibility(View.GONE);
						 }
						 
						 progressBar.setVisibility(View.GONE);
					}
				}, 2000);
			}
		});
		
		fetchData.startTask(textDocsSearch);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			// Home acts like Back and closes this screen.
			super.onBackPressed();
			break;
		default :
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackupCountChanged(int count)
	{		
	}
}
