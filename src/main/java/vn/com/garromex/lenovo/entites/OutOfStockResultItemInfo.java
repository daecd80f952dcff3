/*
 * Maps one product line of an out-of-stock result, with OutOfStockResultId and ProductCode both
 * marked as primary key. InStock and Display are Integers, so either can be null.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "OutOfStockResultItems")
public class OutOfStockResultItemInfo extends EntityInfo
{

	private static final long serialVersionUID = -1390201137974057906L;

	@Column(IsPrimaryKey = true)
	public long OutOfStockResultId;

	@Column(IsPrimaryKey = true)
	public String ProductCode;

	@Column
	public Integer InStock;

	@Column
	public Integer Display;
}
