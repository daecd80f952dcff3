/*
 * Holds one row of a monthly sell-out report: an item's actual and target figures, with a type tag
 * and an integer percent.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.entities.EntityInfo;

public class ReportSellutByMonthItem extends
		EntityInfo {

	private static final long serialVersionUID = -2993800965789747648L;
	@Column 
	public int Type;
	@Column
	public String ItemName;
	@Column
	public int Percent;
	/**
	 * Actual and Target are boxed Double, so they can hold null where the int fields fall back to
	 * 0.
	 */
	@Column
	public Double Actual;
	@Column
	public Double Target;
	
}
