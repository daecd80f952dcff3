/*
 * Adds a CompetitorName column to the competitor item mapping, so one object can carry both.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;

public class CompetitorItemResult extends CompetitorResultItemInfo
{

	private static final long serialVersionUID = 3135576510604959719L;

	@Column
	public String CompetitorName;

}
