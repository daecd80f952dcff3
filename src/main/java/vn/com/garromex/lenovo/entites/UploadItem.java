/*
 * Upload entry with a single Type string; it extends BaseInfo and carries no column or table
 * mapping.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.entities.BaseInfo;

public class UploadItem extends BaseInfo{

	private static final long serialVersionUID = -2574648003591852439L;
	public String Type;
}
