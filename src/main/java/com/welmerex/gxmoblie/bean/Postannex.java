/*
 * Plain holder for one attachment: its id, original and saved file names, URL, type and the id of
 * the entity it belongs to. Unlike the other beans it does not implement Serializable, so it
 * cannot go where a Serializable is required.
 */
package com.welmerex.gxmoblie.bean;

public class Postannex {
	private String annexId;
	private String annexFilename;
	private String annexSaveName;
	private String annexUrl;
	private String annexType;
	private String entityId;

	public String getAnnexId() {
		return annexId;
	}

	public void setAnnexId(String annexId) {
		this.annexId = annexId;
	}

	public String getAnnexFilename() {
		return annexFilename;
	}

	public void setAnnexFilename(String annexFilename) {
		this.annexFilename = annexFilename;
	}

	public String getAnnexSaveName() {
		return annexSaveName;
	}

	public void setAnnexSaveName(String annexSaveName) {
		this.annexSaveName = annexSaveName;
	}

	public String getAnnexUrl() {
		return annexUrl;
	}

	public void setAnnexUrl(String annexUrl) {
		this.annexUrl = annexUrl;
	}

	public String getAnnexType() {
		return annexType;
	}

	public void setAnnexType(String annexType) {
		this.annexType = annexType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

}
