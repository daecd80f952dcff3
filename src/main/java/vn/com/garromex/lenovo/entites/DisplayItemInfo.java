/*
 * Maps one display image in DisplayItems, with DisplayId and ImagePath both marked as primary key,
 * and derives the names used to upload it. getFileName combines the stored employee code with the
 * image's file name. getOnlineUrl puts that name under a folder named after the item's day. Both
 * methods return null instead of throwing when a step fails.
 */
package vn.com.garromex.lenovo.entites;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;
import vn.com.garromex.lenovo.core.Preferences;

@Table(Name = "DisplayItems")
public class DisplayItemInfo extends EntityInfo
{
	private static final long serialVersionUID = -563830296471797895L;

	@Column(IsPrimaryKey = true)
	public long DisplayId;

	@Column
	public long Time;

	@Column(IsPrimaryKey = true)
	public String ImagePath;
	@Column
	public int ImageType = 0;

	@Column
	public boolean Uploaded;
	public String getFileName()
	{
		String filename=null;
		try{
			// If emp is null, contains throws, and the catch leaves filename null.
			String emp = Preferences.getString("EmployeeCode");
			// Path separators are not allowed in the file name
			while(emp.contains("\\") || emp.contains("/"))
			{
				emp=emp.replace("\\", "-");
				emp=emp.replace("/", "-");
			}
			// Example: code "A/B" and ImagePath "/x/123.query" give "A-B_123.query", which the
			// next line turns into "A-B_123.jpg".
			filename=emp + "_" + new File(ImagePath).getName();
			filename=filename.replace(".query", ".jpg");
		}catch(Exception ex){}
		return filename;
	}
	public String getOnlineUrl()
	{
		String urlOnline=null;
		try
		{
			// Time is read as epoch milliseconds and formatted in the device's default time zone,
			// so the folder is the local day.
			urlOnline= "http://uploads.example:1001/upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date(Time)) + "/" + getFileName();

		}catch(Exception ex){}
		
		return urlOnline;
	}
}
