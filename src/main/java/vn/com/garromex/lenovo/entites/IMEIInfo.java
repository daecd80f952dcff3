/*
 * Maps one row of the IMEIs table, keyed by the IMEI string, with a ProductCode, a Year stored as
 * text and an int Status.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "IMEIs")
public class IMEIInfo extends EntityInfo
{

	private static final long serialVersionUID = 1818946289866676404L;

	@Column(IsPrimaryKey = true)
	public String IMEI;
	
	@Column
	public String Year;
	
	@Column
	public String ProductCode;

	@Column
	public int Status;
	

}
