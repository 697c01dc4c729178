/*
 * Serializable record describing one entry of a stored file listing, either a file or a folder,
 * with its ids, owner, name, path, kind, size, share state and times. Its own storage id and its
 * parent's storage id let a caller rebuild the folder tree; each timestamp is carried both as a
 * Long and as a preformatted String, which are set independently and not kept in sync. Only
 * getters and setters exist, with no validation.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class FileListBean implements Serializable{
	/**
	 * Fixed serial UID so serialized entries stay readable when fields are added.
	 */
	private static final long serialVersionUID = -5728181307612124311L;
	/**
	 * Boxed Long: may be null, and unboxing a null value into a long throws NullPointerException.
	 */
	private Long fileOprTime; //文件的修改时间
	private String fileOprTimeString;
	private String userId; 
	private String userName; //用户名 
	private String fileUploadTimeString;//文件上传时间,String类型
	private String fileKind;//文件种类
	private String iconId; //图标
	private String filePath;//文件路径
	private String cloadStorageId;
	/**
	 * Together with parentStorageFileId this is the only link between entries; a child points to
	 * its folder through that parent id.
	 */
	private String storageFileId;//当前文件或者文件夹的id
	private String parentStorageFileId; //父文件的id
	/**
	 * Flag held as a String, not a boolean, so callers compare its text value.
	 */
	private String isFload; //是否为文件夹
	private String fileType;//文件类型
	private String fileName;//文件名称 
	/**
	 * Boxed like the time fields, so a missing size stays null instead of 0.
	 */
	private Long fileSize; //文件大小
	private Long fileUploadTime;//文件的上传时间
	private String isShare; //文件共享状态
	private String fileStatus; //文件状态
	public Long getFileOprTime() {
		return fileOprTime;
	}
	public void setFileOprTime(Long fileOprTime) {
		this.fileOprTime = fileOprTime;
	}
	public String getFileOprTimeString() {
		return fileOprTimeString;
	}
	public void setFileOprTimeString(String fileOprTimeString) {
		this.fileOprTimeString = fileOprTimeString;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFileUploadTimeString() {
		return fileUploadTimeString;
	}
	public void setFileUploadTimeString(String fileUploadTimeString) {
		this.fileUploadTimeString = fileUploadTimeString;
	}
	public String getFileKind() {
		return fileKind;
	}
	public void setFileKind(String fileKind) {
		this.fileKind = fileKind;
	}
	public String getIconId() {
		return iconId;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getCloadStorageId() {
		return cloadStorageId;
	}
	public void setCloadStorageId(String cloadStorageId) {
		this.cloadStorageId = cloadStorageId;
	}
	public String getStorageFileId() {
		return storageFileId;
	}
	public void setStorageFileId(String storageFileId) {
		this.storageFileId = storageFileId;
	}
	public String getParentStorageFileId() {
		return parentStorageFileId;
	}
	public void setParentStorageFileId(String parentStorageFileId) {
		this.parentStorageFileId = parentStorageFileId;
	}
	public String getIsFload() {
		return isFload;
	}
	public void setIsFload(String isFload) {
		this.isFload = isFload;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public Long getFileUploadTime() {
		return fileUploadTime;
	}
	public void setFileUploadTime(Long fileUploadTime) {
		this.fileUploadTime = fileUploadTime;
	}
	public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	public String getFileStatus() {
		return fileStatus;
	}
	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}
	
}
