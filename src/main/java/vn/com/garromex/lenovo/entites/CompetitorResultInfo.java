/*
 * Maps one competitor result for a shop in CompetitorResult. The Competitor upload query lists a
 * row when IsLocked equals 1 and IsUploaded does not; IsUploaded starts false on new objects.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "CompetitorResult")
public class CompetitorResultInfo extends EntityInfo
{

	private static final long serialVersionUID = -4386418471125582861L;

	@Column
	public long _id;

	@Column
	public String ShopCode;

	@Column
	public long Time;

	@Column
	public int Date;

	@Column
	public boolean IsLocked;

	@Column
	public boolean IsUploaded = false;
}
