/*
 * A NormResponse carrying a list of ContentBean items plus an int total and a long min.
 */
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

	public int getTotal() {
		return total;
	}

	public long getMin() {
		return min;
	}

}
