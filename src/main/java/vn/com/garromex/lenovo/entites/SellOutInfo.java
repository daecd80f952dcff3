/*
 * Maps the SellOuts table: each row records one sale at a shop, with the customer, the product,
 * its IMEI, quantity, colour and a day and time.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "SellOuts")
public class SellOutInfo extends EntityInfo {

	private static final long serialVersionUID = -5234811598365810350L;
	/**
	 * _id is not marked as a key here; rows are told apart by this numeric id rather than by shop
	 * and date.
	 */
	@Column
	public long _id;
	/**
	 * ShopCode, CustomerName and Date are the only columns marked CanBeNull = false.
	 */
	@Column(CanBeNull = false)
	public String ShopCode;
	@Column(CanBeNull = false)
	public String CustomerName;
	@Column
	public String CustomerPhone;
	@Column
	public String CustomerAddress;
	@Column(CanBeNull = false)
	public int Date;
	@Column
	public String ProductCode;
	@Column
	public String ProductName;
	@Column
	public String IMEI;
	@Column
	public int Quantity;
	@Column
	public int ColorId;
	@Column
	public long Time;
	@Column
	public boolean IsLocked;
	/**
	 * NoSell and IsUploaded start false, so a newly created row counts as a sale not yet uploaded
	 * unless a caller sets them.
	 */
	@Column
	public boolean NoSell = false;
	@Column
	public boolean IsUploaded = false;
}
