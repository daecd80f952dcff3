/*
 * Maps one message in the Messenger table, keyed by MessageId. MessageTitle is the only column
 * marked CanBeNull = false; CreateDate is kept as text and Status is a nullable Integer.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Messenger")
public class MessengeInfo extends EntityInfo
{

	private static final long serialVersionUID = 5937193387112553548L;

	@Column(IsPrimaryKey = true)
	public long MessageId;

	@Column
	public String CreateDate;

	@Column(CanBeNull = false)
	public String MessageTitle;

	@Column
	public String MessageBody;

	@Column
	public String CreatorBy;

	@Column
	public Integer Status;
}
