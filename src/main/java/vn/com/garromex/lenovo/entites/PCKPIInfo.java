/*
 * Maps one KPI definition in the PCKPIs table, keyed by PCKPIId; KPIScores, KPILevel and ParrentID
 * are Integers and can be null.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "PCKPIs")
public class PCKPIInfo extends EntityInfo
{
	private static final long serialVersionUID = -4198916294445303361L;

	@Column(IsPrimaryKey = true)
	public int PCKPIId;

	@Column
	public String KPIName;

	@Column
	public Integer KPIScores;

	@Column
	public Integer KPILevel;

	@Column
	public Integer ParrentID;
}
