/*
 * Serializable holder for one subject in a tree: each subject carries its own id and name plus its
 * parent's id and name, so a hierarchy is built by matching pSubjectId against other subjects'
 * subjectId. Fields are Strings with getters and setters only.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class SubjectBean implements Serializable {
	/**
	 * Explicit serial UID keeps serialized subjects compatible.
	 */
	private static final long serialVersionUID = -5860089120792860814L;
	private String subjectId; // 主题id
	private String subjectName; // 主题名称
	private String pSubjectId; // 父级主题标识
	private String pSubjectName; // 父级主题名称
	/**
	 * Order code kept as a String, so numeric ordering has to parse it.
	 */
	private String sequ; // 排序码
	private String defaultSet; // 缺省标志位
	private String subjectImageId; // 图片ID
	
	
	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getpSubjectId() {
		return pSubjectId;
	}

	public void setpSubjectId(String pSubjectId) {
		this.pSubjectId = pSubjectId;
	}

	public String getpSubjectName() {
		return pSubjectName;
	}

	public void setpSubjectName(String pSubjectName) {
		this.pSubjectName = pSubjectName;
	}

	public String getSequ() {
		return sequ;
	}

	public void setSequ(String sequ) {
		this.sequ = sequ;
	}

	public String getDefaultSet() {
		return defaultSet;
	}

	public void setDefaultSet(String defaultSet) {
		this.defaultSet = defaultSet;
	}

	public String getSubjectImageId() {
		return subjectImageId;
	}

	public void setSubjectImageId(String subjectImageId) {
		this.subjectImageId = subjectImageId;
	}

}
