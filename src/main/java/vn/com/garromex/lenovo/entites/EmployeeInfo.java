/*
 * Maps one row of the Employees table, keyed by EmployeeCode. The PCKPI upload queries join on
 * that code to read EmployeeName. Levels is a nullable Integer, while Sex is a plain int that
 * always holds a number.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Employees")
public class EmployeeInfo extends EntityInfo
{
	private static final long serialVersionUID = 5627707359220354185L;

	@Column(IsPrimaryKey = true)
	public String EmployeeCode;
	@Column
	public String EmployeeName;
	@Column
	public String Status;
	@Column
	public Integer Levels;
	@Column
	public String Address;
	@Column
	public String Email;
	@Column
	public String Mobile;
	@Column
	public String WorkingDay;
	@Column
	public String Pic;
	@Column
	public String LoginName;
	@Column
	public String ParentCode;
	@Column
	public String Position;
	@Column
	public int Sex;
	@Column
	public String access_token;
	
}
