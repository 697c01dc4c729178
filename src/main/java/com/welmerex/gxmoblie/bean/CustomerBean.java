/*
 * A read-only customer record with id, name, contact, phone and address and no setters;
 * CustomerAdapter shows the name and phone.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class CustomerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String contact;
	private String phone;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

}
