package com.ku6.android.microfilm.view;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间对一个文件夹里的所有文件进行排序
 */
class FileLastModifSort implements Comparator<File> {
	
	@Override
	public int compare(File arg0, File arg1) {
		
		if (arg0.lastModified() > arg1.lastModified()) {
			return 1;
		} else if (arg0.lastModified() == arg1.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}

}
