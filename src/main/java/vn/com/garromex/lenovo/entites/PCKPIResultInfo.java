/*
 * Maps one KPI score in PCKPIResults, tied to an employee and a shop. The PCKPI upload queries
 * list rows whose EmployeeCode is not null and whose IsUploaded is not 1. IsUploaded starts false
 * on new objects, and Value is an Integer, so it can be null.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "PCKPIResults")
public class PCKPIResultInfo extends EntityInfo
{
	private static final long serialVersionUID = 3519851840784998730L;

	@Column(CanBeNull = true)
	public int PCKPIId;

	@Column()
	public long _id;
	
	@Column(CanBeNull = true)
	public int Date;

	@Column(CanBeNull = true)
	public long Time;

	@Column
	public Integer Value;

	@Column(CanBeNull = true)
	public String EmployeeCode;

	@Column(CanBeNull = true)
	public String ShopCode;

	@Column
	public boolean IsUploaded = false;
}
