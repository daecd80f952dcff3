/*
 * Adds the employee's name to a working plan row.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class WorkingPlanResult extends WorkingPlanInfo {

	private static final long serialVersionUID = -3706609083293509930L;
	@Column
	public String EmployeeName;
}
