/*
 * A NormResponse holding a title and a list of ContentDetailBean entries.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.ContentDetailBean;
import java.util.ArrayList;

public class ContentDetailResponse extends NormResponse {
	private String title;
	private ArrayList<ContentDetailBean> detail;

	public String getTitle() {
		return title;
	}

	public ArrayList<ContentDetailBean> getDetail() {
		return detail;
	}

}
