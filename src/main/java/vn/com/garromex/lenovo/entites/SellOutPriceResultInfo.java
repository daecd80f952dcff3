/*
 * Maps the SellOutPriceResult table: a header row for one price report at a shop on a day, with
 * lock and upload flags.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "SellOutPriceResult")
public class SellOutPriceResultInfo extends EntityInfo {

	private static final long serialVersionUID = 6120869351190355004L;
	/**
	 * Item rows in SellOutPriceResultItems point back to this header through their
	 * SellOutPriceResultId.
	 */
	@Column
	public long _id;
	@Column
	public String ShopCode;
	@Column
	public int Date;
	@Column
	public long Time;
	@Column
	public boolean IsLocked;
	@Column
	public boolean IsUploaded;
}
