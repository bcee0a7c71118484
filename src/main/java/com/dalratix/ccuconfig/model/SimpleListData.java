package com.dalratix.ccuconfig.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a SimpleListAdapter: a header, or a setting with an id and up to three lines.
 */
public class SimpleListData {
	private int cellId;
	private boolean header;
	private Drawable image;
	private String firstText;
	private String secondText;
	private String thirdText;

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public Drawable getImage() {
		return image;
	}

	public String getFirstText() {
		return firstText;
	}

	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}

	public String getSecondText() {
		return secondText;
	}

	public void setSecondText(String secondText) {
		this.secondText = secondText;
	}

	public String getThirdText() {
		return thirdText;
	}
}
