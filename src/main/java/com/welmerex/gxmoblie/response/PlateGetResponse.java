/*
 * Response adding a list of PlateBean records, plate_list, to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.PlateBean;
import java.util.ArrayList;

public class PlateGetResponse extends NormResponse {
	private ArrayList<PlateBean> plate_list;

	public ArrayList<PlateBean> getPlate_list() {
		return plate_list;
	}

}
