/*
 * Serializable holder for one plate record: id, name, description, a numeric order value, creator
 * and modifier with their times as preformatted Strings, and an image id. Getters and setters
 * only, no checks; every field starts null.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class PlateBean implements Serializable {
	/**
	 * Explicit serial UID keeps serialized plates compatible across class edits.
	 */
	private static final long serialVersionUID = 5758088969110770166L;

	private String plateId;
	private String plateName;
	private String description;
	/**
	 * Boxed Long, unlike the String order fields in the other beans here; null when unset, so
	 * unboxing needs a null check.
	 */
	private Long sequ;
	private String creator;
	private String createTimeString;
	private String modifier;
	private String modifyTimeString;
	private String imageId;

	public String getPlateId() {
		return plateId;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public String getPlateName() {
		return plateName;
	}

	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getSequ() {
		return sequ;
	}

	public void setSequ(Long sequ) {
		this.sequ = sequ;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifyTimeString() {
		return modifyTimeString;
	}

	public void setModifyTimeString(String modifyTimeString) {
		this.modifyTimeString = modifyTimeString;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

}
