/*
 * Orders files by last modification time, oldest first, for sorting the files of one folder.
 */
package com.ku6.android.microfilm.view;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间对一个文件夹里的所有文件进行排序
 */
class FileLastModifSort implements Comparator<File> {
	
	@Override
	public int compare(File file1, File file2) {
		
		// lastModified returns 0 for a file that cannot be read or does not exist, so such files
		// sort first.
		if (file1.lastModified() > file2.lastModified()) {
			return 1;
		} else if (file1.lastModified() == file2.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}

}
