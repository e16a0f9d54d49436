/*
 * Sorts a folder listing so that any folder precedes any file, and within each kind "b" precedes
 * "C" because case is ignored.
 */
package com.tencent.android.pad.filetransfer;

import java.io.File;
import java.util.Comparator;

/** Folders before files, each by name regardless of case. */
class FolderFirstComparator implements Comparator<File> {
	@Override
	public int compare(File a, File b) {
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
