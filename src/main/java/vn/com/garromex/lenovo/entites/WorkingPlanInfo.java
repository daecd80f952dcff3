/*
 * Maps the WorkingPlan table: each row is one employee's plan at one shop for a month, with one
 * text column for each of days 1 to 31.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "WorkingPlan")
public class WorkingPlanInfo extends EntityInfo {

	private static final long serialVersionUID = -2691299758643836691L;
	/**
	 * The key spans Year, Month, EmployeeCode and ShopCode, so each employee has at most one plan
	 * row per shop per month.
	 */
	@Column(IsPrimaryKey = true)
	public int Year;
	@Column(IsPrimaryKey = true)
	public int Month;
	@Column(IsPrimaryKey = true)
	public String EmployeeCode;
	@Column(IsPrimaryKey = true)
	public String ShopCode;
	@Column
	public long _id;
	/**
	 * DAY1 to DAY31 are read by name in getWorking, so renaming any of them breaks that lookup.
	 */
	@Column
	public String DAY1;
	@Column
	public String DAY2;
	@Column
	public String DAY3;
	@Column
	public String DAY4;
	@Column
	public String DAY5;
	@Column
	public String DAY6;
	@Column
	public String DAY7;
	@Column
	public String DAY8;
	@Column
	public String DAY9;
	@Column
	public String DAY10;
	@Column
	public String DAY11;
	@Column
	public String DAY12;
	@Column
	public String DAY13;
	@Column
	public String DAY14;
	@Column
	public String DAY15;
	@Column
	public String DAY16;
	@Column
	public String DAY17;
	@Column
	public String DAY18;
	@Column
	public String DAY19;
	@Column
	public String DAY20;
	@Column
	public String DAY21;
	@Column
	public String DAY22;
	@Column
	public String DAY23;
	@Column
	public String DAY24;
	@Column
	public String DAY25;
	@Column
	public String DAY26;
	@Column
	public String DAY27;
	@Column
	public String DAY28;
	@Column
	public String DAY29;
	@Column
	public String DAY30;
	@Column
	public String DAY31;
	
	// reads the DAYn column by its name
	public String getWorking(int day) {
		// Days outside 1 to 31 return null before any lookup; for example 0 or 32 gives null.
		if (day < 1 || day >31)
			return null;
		// The column name is built from the day number, e.g. day 5 gives "DAY5".
		String col = "DAY"+day;
		// The inherited get is called twice; a null value stays null instead of becoming the
		// string "null", any other value passes through String.valueOf.
		return get(col) == null ? null : String.valueOf(get(col));
	}
}
