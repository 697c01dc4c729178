/*
 * Response carrying a list of EmployeeBean records and a total count, beside NormResponse's code
 * and message.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.EmployeeBean;
import java.util.ArrayList;

public class EmployeeResponse extends NormResponse {
	private ArrayList<EmployeeBean> employees;
	private int total;

	public ArrayList<EmployeeBean> getEmployees() {
		return employees;
	}

	public int getTotal() {
		return total;
	}

}
