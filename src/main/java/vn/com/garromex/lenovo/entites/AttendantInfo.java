/*
 * Maps one row of the Attendants table: employee and shop codes, coordinates with an accuracy, a
 * photo field, a date and a type. No column is marked as primary key, and Uploaded is an int that
 * the Attendance upload query compares with 1.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Attendants")
public class AttendantInfo extends EntityInfo
{

	private static final long serialVersionUID = -2069835019599365807L;
    @Column
    public long AttendantId;

    @Column
    public String ShopCode;

    @Column
    public String EmployeeCode;

    @Column
    public double Latitude;

    @Column
    public double Longitude;

    @Column
    public float Accuracy;

    @Column
    public String AttendantPhoto;

    @Column
    public long AttendantDate;

    @Column
    public int AttendantType;

    @Column
    public int Uploaded;

}
