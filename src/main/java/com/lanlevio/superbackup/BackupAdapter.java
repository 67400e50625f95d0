/*
 * Shows backup XML files of one parser type as rows in a list. The constructors run loadBackups,
 * which takes either the given files or the matching files in MainLauncher.backupDir and sorts
 * them by the timestamp in their names. It passes each file to addFile, which keeps only files
 * whose SimpleParser.getTranslatedParserName value equals parserType. The listener then gets the
 * kept count. backupFiles and selection share row positions, and selection is rebuilt only by
 * loadBackups. getView reads the first 100 characters of each file for its count and date
 * attributes.
 */
package com.lanlevio.superbackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;
import com.lanlevio.superbackup.util.DateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class BackupAdapter extends BaseAdapter {
	private int parserType;
	private Context context;
	private BackupListener listener;
	private File[] presetFiles;
	/**
	 * Rows in display order; getCount, getView and the selection array all index into this vector.
	 */
	public Vector<File> backupFiles;
	/**
	 * One flag per row, built in loadBackups to the size of backupFiles at that moment; addFile
	 * and removeFile leave it unchanged.
	 */
	public boolean[] selection;
	private AppPreferences preference;
	public boolean selectionMode = false;
	
	/**
	 * The context must implement BackupListener, otherwise the cast throws ClassCastException; the
	 * list is loaded and its count reported before the constructor returns.
	 */
	public BackupAdapter(Context context, int parserType) {
		this.parserType = parserType;
		this.listener = (BackupListener)context;
		this.context = context;
		preference = AppPreferences.getInstance(context);
		loadBackups(false);
	}

	public BackupAdapter(Context context, int parserType, File[] files) {
		this.parserType = parserType;
		this.listener = (BackupListener)context;
		this.context = context;
		preference = AppPreferences.getInstance(context);
		// When set, this array is used in place of a directory scan on every reload, and
		// Arrays.sort reorders it in place.
		this.presetFiles = files;
		loadBackups(false);
	}
	
	/**
	 * Maps a string-resource id to the numeric code AppUtils expects; any id not listed gives 0.
	 * getTypeName uses the same table.
	 */
	public int getIconResource(int type) {
		
		int backupType = 0;
		
		switch (type) {
			case R.string.smsmessages:
				backupType = 3;
				break;
			case R.string.contacts:
				backupType = 8;
				break;
			case R.string.calllogs:
				backupType = 2;
				break;
			case R.string.bookmarks:
				backupType = 1;
				break;
			case R.string.playlists:
				backupType = 5;
				break;
			case R.string.settings:
				backupType = 6;
				break;
			default:
				backupType = 0;
		}
		return AppUtils.getBackupIconRes(backupType);
	}
	
	private String getTypeName(int type) {
		
		int backupType = 0;
		
		switch (type) {
			case R.string.smsmessages:
				backupType = 3;
				break;
			case R.string.contacts:
				backupType = 8;
				break;
			case R.string.calllogs:
				backupType =2;
				break;
			case R.string.bookmarks:
				backupType = 1;
				break;
			case R.string.playlists:
				backupType = 5;
				break;
			case R.string.settings:
				backupType = 6;
				break;
			default:
				backupType = 0;
		}
		
		return context.getResources().getString(AppUtils.getBackupTitleRes(backupType));
	}
	
	// The timestamp is the part of the file name between the last '_' and ".xml"; 0 if it can't be read.
	private static long parseTimestamp(File f){
		long timestamp = 0;
		try {
			String fileName = f.toString();
			timestamp = Long.parseLong(fileName.substring(fileName.lastIndexOf('_') + 1, fileName.indexOf(".xml")));
		} catch(Exception ex){}
		return timestamp;
	}
	
	public class ViewHolder {
		public int count;
		public View selectorView;
		private TextView totalView, timeView, pathView;
		private ImageView imageView;
	}
	
	private static final class BackupFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// Requires "_export_" after at least one character, so a name that starts with
			// "_export_" is rejected.
			return filename.endsWith(".xml") && filename.indexOf("_export_") > 0;
		}
	}

	public void reset() {
		loadBackups(true);
	}

	public void setAllSelected(boolean selected) {
		Arrays.fill(selection, selected);
		notifyDataSetChanged();
	}

	private void loadBackups(boolean notify) {

		// The vector is reused after the first load, so external references to backupFiles stay
		// valid across reset.
		if(backupFiles == null)
			backupFiles = new Vector<File>();
		else
			backupFiles.clear();

		File[] files;
		if (presetFiles != null) {
			files = presetFiles;
		} else {
			// listFiles can return null, so the first listing only checks that something exists
			// before the filtered listing runs.
			files = MainLauncher.backupDir.exists() ? MainLauncher.backupDir.listFiles() : null;
			if (files != null && files.length > 0)
				files = MainLauncher.backupDir.listFiles(new BackupFileFilter());
		}

		if(files != null && files.length > 0) {

			// Sorts oldest first by name timestamp; for example "x_export_100.xml" comes before
			// "x_export_200.xml", and names that don't parse count as 0 and come first.
			Arrays.sort(files, new Comparator() {

				@Override
				public int compare(Object o1, Object o2) {
					return(compareFiles((File)o1, (File)o2));
				}

				public int compareFiles(File o1, File o2) {
					long timeStamp1 = parseTimestamp(o1);
					long timeStamp2 = parseTimestamp(o2);
					return(Long.compare(timeStamp1, timeStamp2));
				}
			});

			for(File backUpFile : files)
				addFile(backUpFile, false);

			// Reports the count after type filtering, which can be smaller than files.length.
			listener.onBackupCountChanged(backupFiles.size());
		} else
			listener.onBackupCountChanged(0);

		if(notify)
			notifyDataSetChanged();

		// Runs after notifyDataSetChanged, so every selection is cleared on each reload.
		selection = new boolean[backupFiles.size()];
	}

	public void addFile(File file, boolean notify) {

		if(file != null)
		{
			// Files of any other parser type are dropped without notice.
			if(parserType == SimpleParser.getTranslatedParserName(file.toString()))
				if (backupFiles != null) {
					backupFiles.add(file);
					if(notify)notifyDataSetChanged();
				}
		}
	}

	@Override
	public int getCount() {
		return (backupFiles.size());
	}

	@Override
	public Object getItem(int pos) {
		return (getBackupFile(pos));
	}

	public File getBackupFile(int pos) {
		return(backupFiles.get(pos));
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.backup_row, parent, false);

			holder.totalView = (TextView)convertView.findViewById(R.id.txt_total);
			holder.timeView = (TextView)convertView.findViewById(R.id.txt_time);
			holder.pathView = (TextView)convertView.findViewById(R.id.txt_path);
			holder.selectorView = convertView.findViewById(R.id.row_selector);
			holder.imageView = (ImageView)convertView.findViewById(R.id.backup_image);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();

		File file = getBackupFile(position);
		long timeStamp = file.lastModified();
		String filename = file.toString();
		int count = -1;
		String typeName = getTypeName(SimpleParser.getTranslatedParserName(filename));
		holder.pathView.setText(filename);
		holder.totalView.setText(typeName);

		// Any exception here also skips the remaining steps, so a bad count value leaves the
		// timestamp as lastModified.
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(file));
			// Only the first 100 characters are read, so count or date attributes further in are
			// not found; a short read leaves the rest of the array as zero chars.
			char[] header = new char[100];
			in.read(header);
			in.close();
			String headerAsString = new String(header);
			// A match at index 0 is ignored because the checks need start > 0.
			int start = headerAsString.indexOf("count=\"");
			// The total text adds the count only when one is found. Otherwise count stays -1.
			if(start > 0) {
				start += "count=\"".length();
				// The search starts one past the value's first character; for count="12", start
				// points at '1' and end at the closing quote, giving "12".
				int end = headerAsString.indexOf('"', start + 1);
				count = Integer.parseInt(headerAsString.substring(start, end));

				holder.totalView.setText(typeName+" - "+count);
			}

			// The date attribute wins; without it the timestamp comes from the name, and if
			// parsing throws it stays lastModified.
			start = headerAsString.indexOf("date=\"");
			if(start > 0) {
				start += "date=\"".length();
				int end = headerAsString.indexOf('"', start + 1);
				timeStamp = Long.parseLong(headerAsString.substring(start, end));
			} else
				timeStamp = Long.parseLong(filename.substring(filename.lastIndexOf('_') + 1, filename.lastIndexOf(".xml")));
		} catch(Exception ex) {}
		holder.count = count;

		holder.imageView.setImageResource(getIconResource(SimpleParser.getTranslatedParserName(file.toString())));
		if(selectionMode) {
			holder.selectorView.setVisibility(View.VISIBLE);
			// selection is indexed by position, so it must still match backupFiles in length.
			holder.selectorView.setSelected(selection[position]);
		} else {
			holder.selectorView.setSelected(false);
			holder.selectorView.setVisibility(View.GONE);
		}

		holder.timeView.setText(DateFormatter.format(new Date(timeStamp), new Date(System.currentTimeMillis()), 1));

		return(convertView);
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	// Removes each of the given files from the list.
	public void removeFiles(List<File> backups) {

		for(File file : backups)
			removeFile(file, false);
		// Notifies once after all removals rather than once per file.
		notifyDataSetChanged();
	}

	public void removeFile(File file, boolean notify){
		if(file != null){

				// Removal uses File.equals, so only an equal path is removed.
				backupFiles.remove(file);
			if(notify)notifyDataSetChanged();
		}

	}

	public interface BackupListener {
		void onBackupCountChanged(int count);
	}
}
