/*
 * Maps a backup file's path to its type's title resource through Exporter's file-name lookup.
 */
package com.lanlevio.superbackup.systembackup.parser;

import com.lanlevio.superbackup.systembackup.exporter.Exporter;

import java.io.File;

/**
 * Tells a backup file's type from its name.
 */
public class SimpleParser {

	/**
	 * @return the title resource of the type whose name starts the file's name, 0 for none
	 */
	public static int getTranslatedParserName(String path) {
		Exporter exporter = Exporter.getByFileName(new File(path).getName());
		return exporter != null ? exporter.getTranslatedContentName() : 0;
	}
}
