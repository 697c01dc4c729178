/*
 * Response carrying a list of CustomerBean records and a total count, beside NormResponse's code
 * and message.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.CustomerBean;
import java.util.ArrayList;

public class CustomerResponse extends NormResponse {
	private ArrayList<CustomerBean> customers;
	private int total;

	public ArrayList<CustomerBean> getCustomers() {
		return customers;
	}

	public int getTotal() {
		return total;
	}

}
