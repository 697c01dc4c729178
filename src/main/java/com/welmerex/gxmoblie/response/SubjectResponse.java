/*
 * Response adding a list of SubjectBean records to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.SubjectBean;
import java.util.ArrayList;

public class SubjectResponse extends NormResponse {
	private ArrayList<SubjectBean> subjects;

	public ArrayList<SubjectBean> getSubjects() {
		return subjects;
	}

}
