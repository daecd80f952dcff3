/*
 * Adds no columns or behaviour to DisplayItemInfo; it only declares a public no-argument
 * constructor.
 */
package vn.com.garromex.lenovo.entites;

public class DisplayItemResult extends DisplayItemInfo
{

	private static final long serialVersionUID = 4112475363093094481L;

	public DisplayItemResult()
	{
	}
}
