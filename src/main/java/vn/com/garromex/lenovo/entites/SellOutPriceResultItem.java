/*
 * Adds the product's display name to a price result item.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class SellOutPriceResultItem extends SellOutPriceResultItemInfo {

	private static final long serialVersionUID = -8260613078423898955L;
	@Column
	public String ProductName;
}
