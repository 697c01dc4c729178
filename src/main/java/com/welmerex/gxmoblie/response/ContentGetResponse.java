package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.ContentBean;
import java.util.ArrayList;

public class ContentGetResponse extends NormResponse {
	private ArrayList<ContentBean> contents;
	private int total;
	private long min;

	public ArrayList<ContentBean> getContents() {
		return contents;
	}

	public void setContents(ArrayList<ContentBean> contents) {
		this.contents = contents;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

}
