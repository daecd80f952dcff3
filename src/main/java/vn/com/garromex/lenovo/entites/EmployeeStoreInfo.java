/*
 * Maps the EmployeeStore table, where EmployeeCode and ShopCode are both marked as primary key, so
 * each row pairs one employee with one shop.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "EmployeeStore")
public class EmployeeStoreInfo extends EntityInfo
{
	private static final long serialVersionUID = -7001017124803671018L;
	
	@Column(IsPrimaryKey = true)
	public String EmployeeCode;
	
	@Column(IsPrimaryKey = true)
	public String ShopCode;

	
}
