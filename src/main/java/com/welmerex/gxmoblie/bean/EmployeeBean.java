/*
 * A read-only employee record with id, name, department, position, phone and email and no setters;
 * EmployeeAdatper shows the name and phone.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class EmployeeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String department;
	private String position;
	private String phone;
	private String email;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDepartment() {
		return department;
	}

	public String getPosition() {
		return position;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

}
