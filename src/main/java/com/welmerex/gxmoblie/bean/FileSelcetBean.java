/*
 * A file or folder entry with a path, a name and a directory flag, all fixed at construction;
 * FileSelectAdapter picks its icon from the flag.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class FileSelcetBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String filePath;
	private String fileName;
	private boolean directory;

	public FileSelcetBean(String filePath, String fileName, boolean directory) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.directory = directory;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isDirectory() {
		return directory;
	}

}
