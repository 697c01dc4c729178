/*
 * A NormResponse carrying a list of BbsListBean posts plus an int total and a long min.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.BbsListBean;
import java.util.ArrayList;

public class BbsListResponse extends NormResponse {
	private ArrayList<BbsListBean> post_list;
	private int total;
	private long min;

	public ArrayList<BbsListBean> getPost_list() {
		return post_list;
	}

	public int getTotal() {
		return total;
	}

	public long getMin() {
		return min;
	}

}
