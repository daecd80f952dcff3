/*
 * Adds the shop's name on top of a working plan row that already carries the employee's name.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class WorkingPlanResult1 extends WorkingPlanResult{

	private static final long serialVersionUID = -8884769988461295882L;
	@Column
	public String ShopName;
}
