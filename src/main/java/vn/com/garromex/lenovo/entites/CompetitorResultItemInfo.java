/*
 * Maps one quantity row in CompetitorResultItems, where both CompetitorResultId and CompetitorID
 * are marked as primary key. Quatity is an Integer, so it can be null.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "CompetitorResultItems")
public class CompetitorResultItemInfo extends EntityInfo
{

	private static final long serialVersionUID = 7480510325977599460L;

	@Column(IsPrimaryKey = true)
	public long CompetitorResultId;

	@Column(IsPrimaryKey = true)
	public int CompetitorID;

	@Column
	public Integer Quatity;
}
