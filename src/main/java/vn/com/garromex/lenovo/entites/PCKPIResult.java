/*
 * Extends the KPI definition with Date, GroupName and Value columns, so one object carries a KPI
 * together with a score.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class PCKPIResult extends PCKPIInfo
{
	private static final long serialVersionUID = -7146171102134542758L;

	@Column
	public int Date;
	@Column
	public String GroupName;
	@Column
	public Integer Value;
	

}
