/*
 * A NormResponse carrying a list of ReplyBean replies plus an int total and a long min.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.ReplyBean;
import java.util.ArrayList;

public class BbsReplyResponse extends NormResponse {
	private ArrayList<ReplyBean> postreply_list;
	private int total;
	private long min;

	public ArrayList<ReplyBean> getPostreply_list() {
		return postreply_list;
	}

	public int getTotal() {
		return total;
	}

	public long getMin() {
		return min;
	}

}
