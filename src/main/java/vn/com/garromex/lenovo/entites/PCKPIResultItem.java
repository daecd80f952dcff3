/*
 * Extends the KPI result record with shop, KPI and employee names, each mapped as an extra column.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class PCKPIResultItem extends PCKPIResultInfo {

	private static final long serialVersionUID = -7146171102134542758L;
	@Column
	public String ShopName;
	@Column
	public String KPIName;
	@Column
	public String EmployeeName;
}
