/*
 * Maps the SellOutPriceResultItems table: one recorded price per product inside a price report
 * header.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "SellOutPriceResultItems")
public class SellOutPriceResultItemInfo extends EntityInfo{

	private static final long serialVersionUID = 2791377687835935224L;
	/**
	 * The key is made of two columns, header id plus ProductCode, so a product has at most one
	 * price per report.
	 */
	@Column(IsPrimaryKey = true)
	public long SellOutPriceResultId;
	@Column(IsPrimaryKey = true)
	public String ProductCode;
	@Column
	public Double Price;
}
