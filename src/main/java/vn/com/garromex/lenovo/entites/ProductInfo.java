/*
 * Maps the Products table: each row is one product keyed by ProductCode, with its display name in
 * ProductName.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Products")
public class ProductInfo extends EntityInfo {

	private static final long serialVersionUID = 3589900388412502584L;
	/**
	 * ProductCode alone is the primary key, so two rows with the same code count as the same
	 * product.
	 */
	@Column(IsPrimaryKey = true)
	public String ProductCode;
	@Column
	public String ProductName;
}
