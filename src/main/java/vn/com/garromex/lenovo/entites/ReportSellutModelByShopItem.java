/*
 * Holds one row of a per-shop model report: a product and its category, paired with the actual
 * figure recorded for a shop.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.entities.EntityInfo;

public class ReportSellutModelByShopItem extends
		EntityInfo {

	private static final long serialVersionUID = -7636341067250466198L;
	@Column
	public String ProductCode;
	@Column
	public String CategoryCode;
	@Column
	public Double Actual;
	@Column
	public String ShopCode;
	
	
}
