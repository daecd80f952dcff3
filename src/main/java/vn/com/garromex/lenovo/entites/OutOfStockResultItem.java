/*
 * Adds a ProductName column to the out-of-stock item mapping, so one object can carry both.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class OutOfStockResultItem extends OutOfStockResultItemInfo
{

	private static final long serialVersionUID = 1322733622631785246L;

	@Column
	public String ProductName;

}
