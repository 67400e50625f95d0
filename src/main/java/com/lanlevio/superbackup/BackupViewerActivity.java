package com.lanlevio.superbackup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup.systembackup.parser.ImportTask;
import com.lanlevio.superbackup.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup.util.AppUtils;
import com.lanlevio.superbackup.util.DateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Opened with a backup file as its data Uri. It shows the backup's type, item count and date, and
 * restores it on request.
 */
public class BackupViewerActivity extends AppCompatActivity {
	private ImageView backupImage;
	private TextView detailsText;
	private String backupPath;
	private ProgressDialog importDialog;
	/**
	 * Stays -1 unless the file header holds a count attribute, and is passed to ImportTask
	 * unchanged.
	 */
	private int count = -1;
	private long backupDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_viewer);
		Button importButton = (Button) findViewById(R.id.btn_restore);
		detailsText = (TextView) findViewById(R.id.backup_details);
		backupImage = (ImageView) findViewById(R.id.backup_image);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Backup Restore");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			Uri data = launchIntent.getData();
			if (data != null) {
				// The Uri's path is used as a filesystem path. The restore button is wired only
				// when that file exists.
				final File backup = new File(data.getPath());
				if (backup.exists()) {
					showBackupDetails(backup);
					importButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (importDialog == null) {
								importDialog = new ProgressDialog(BackupViewerActivity.this);
							}
							styleProgressDialog(importDialog);
							new ImportTask(importDialog, backup, count);
						}
					});
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showBackupDetails(File file) {
		backupDate = file.lastModified();
		String path = file.toString();
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
			// Only the first 100 chars are read, so the count and date attributes must appear
			// within them.
			char[] result = new char[100];
			reader.read(result);
			reader.close();
			String header = new String(result);
			int start = header.indexOf(("count=\""));
			if (start > 0) {
				// 7 is the length of count=". For example, count="42" yields "42".
				start += 7;
				String content = header.substring(start, header.indexOf('"', start + 1));
				count = Integer.parseInt(content);
				backupPath = path;
			}
			int index = header.indexOf("date=\"");
			if (index > 0) {
				// 6 is the length of date=".
				start = index + 6;
				String content = header.substring(start, header.indexOf('"', start + 1));
				backupDate = Long.parseLong(content);
			} else {
				//try file name
				String dateStr = path.substring(path.lastIndexOf('_') + 1,
						path.lastIndexOf(".xml"));
				backupDate = Long.parseLong(dateStr);
			}
			String backupName = getBackupTypeName(SimpleParser.getTranslatedParserName(file.toString()));
			String itemCount = String.valueOf(count);
			String backupDateStr = AppUtils.formatDate(backupDate);
			String timeAgo = DateFormatter.format(new
					Date(backupDate), new Date(System.currentTimeMillis()), 1);

			String details = "\nBackup Name : " + backupName + "\n" + "\n" + "Backup Items : " + itemCount + "\n"
					+ "\n" + "Backup Date  : " + backupDateStr + " (" + timeAgo + ")\n";
			detailsText.setText(details);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToastMessage(this, "Unable to read backup");
			returnToLauncher();
		}


	}

	/**
	 * Maps the parser's name resource to a backup id that selects the icon and title. An unmatched
	 * resource leaves id at 0.
	 */
	private String getBackupTypeName(int translatedParserName) {
		int id = 0;
		switch (translatedParserName) {
			case R.string.bookmarks:
				id = 1;
				break;
			case R.string.calllogs:
				id = 2;
				break;
			case R.string.smsmessages:
				id = 3;
				break;
			case R.string.contacts:
				id = 8;
				break;
			case R.string.playlists:
				id = 5;
				break;
			case R.string.settings:
				id = 6;
				break;
		}
		backupImage.setImageResource(AppUtils.getBackupIconRes(id));
		return getString(AppUtils.getBackupTitleRes(id));
	}

	private void returnToLauncher() {
		finish();
		startActivity(new Intent(this, MainLauncher.class));
	}

	private void styleProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setMessage("");
	}
}
