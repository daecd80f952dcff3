/*
 * Maps one row of the Competitors table, keyed by CompetitorID; getUpload's INNER JOIN reads
 * CompetitorName from here, so items without a matching row are left out.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Competitors")
public class CompetitorInfo extends EntityInfo
{

	private static final long serialVersionUID = -183121174812554681L;

	@Column(IsPrimaryKey = true)
	public int CompetitorID;

	@Column
	public String CompetitorName;

	@Column
	public int CompetitorOrder;

	@Column
	public int Active;
}
