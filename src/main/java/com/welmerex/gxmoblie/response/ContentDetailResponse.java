package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.ContentDetailBean;
import java.util.ArrayList;

public class ContentDetailResponse extends NormResponse {
	private ArrayList<ContentDetailBean> detail;

	public ArrayList<ContentDetailBean> getDetail() {
		return detail;
	}

	public void setDetail(ArrayList<ContentDetailBean> detail) {
		this.detail = detail;
	}

}
