/*
 * Maps one out-of-stock result for a shop in OutOfStockResult. The OutOfStock upload query lists a
 * row when IsLocked equals 1 and IsUploaded does not, and IsUploaded starts false.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "OutOfStockResult")
public class OutOfStockResultInfo extends EntityInfo
{

	private static final long serialVersionUID = 125815141097816162L;

	@Column
	public long _id;
	@Column
	public String ShopCode;
	@Column
	public long Time;
	@Column
	public int Date;
	@Column
	public boolean IsLocked;
	@Column
	public boolean IsUploaded = false;
}
