/*
 * Maps annotated entity classes onto SQLite tables for an Android app, building CREATE, INSERT,
 * UPDATE, DELETE and SELECT statements as text from the table and column metadata that
 * ReflectionAnnotated reads from each class. The public query and write methods share one database
 * handle field: each closes any handle still open, opens a readable or writable one, runs its
 * statement and closes it again. Rows read back become new entity instances, with each column
 * copied into its field by field type. Per-table schema versions are kept in shared preferences so
 * that alterTable upgrades a table once per app version.
 */
package vn.com.welrinix.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.ReflectionAnnotated;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.BaseInfo;
import vn.com.welrinix.library.entities.SettingInfo;

/**
 * The Class DataContext for the application. Define function for SQLite for
 * Android.
 * 
 */
public abstract class DataContext extends SQLiteOpenHelper {

	private final Context context;

	public Context getContext() {
		return context;
	}

	/**
	 * Gets the current version of application
	 * 
	 * @param context
	 * @param defaultVersion
	 * @return the version code, or 1 if the package cannot be found
	 */
	public static int getVersion(Context context, int defaultVersion) {

		// The version handed to SQLiteOpenHelper follows the installed app's version code, so a
		// new app release triggers the helper's upgrade path. When the package lookup fails, 1 is
		// returned rather than defaultVersion.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 1;
		}		
	}

	public DataContext(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The version argument reaches the helper only through getVersion, which returns the
		// package version code or 1.
		super(context, name, factory, getVersion(context, version));
		this.context = context;
	}

	/**
	 * Config table version
	 */
	protected static final String DATABASE_CONFIG = "DATABASE_CONFIG";


	@Override
	public void onCreate(SQLiteDatabase db) {				
		// Only the settings table is made here. createTable takes the database as a parameter, so
		// it can also be called with the handle that onCreate receives.
		createTable(SettingInfo.class, db);
	}

	/**
	 * The database currently in use
	 */
	private SQLiteDatabase db;

	/**
	 * Run a query with SQL language
	 * 
	 * @param _clss
	 * @param sql
	 * @return
	 */
	public synchronized <T extends BaseInfo> List<T> rawQuery(Class<T> _clss, String sql) {
		// Returns null, not an empty list, when the query yields no rows. Callers such as All pass
		// that null straight on.
		List<T> list = null;
		// Any handle left open by an earlier call on this instance is closed first, so only one
		// handle is held at a time.
		if (db != null && db.isOpen())
			db.close();

		db = getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			// fromCursor expects the cursor to be on its first row already and closes the cursor
			// itself. Only the database is closed here.
			list = fromCursor(_clss, cursor);
			db.close();
		} else {
			cursor.close();
			db.close();
		}

		return list;
	}

	/**
	 * Run SQL command
	 * 
	 * @param sql
	 */
	public synchronized void execSQL(String sql) {
		if (db != null && db.isOpen())
			db.close();

		db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Delete all the records.
	 * 
	 * @param clss
	 */

	public <T extends BaseInfo> void deleteAll(Class<T> clss) {
		// Classes without a table mapping are skipped silently.
		Table.TableAttribute table = ReflectionAnnotated.getTable(clss);
		if (table == null)
			return;
		String sql = "DELETE FROM " + table.getName();
		execSQL(sql);
	}

	/**
	 * Delete the records matching a where clause
	 * 
	 * @param clss
	 */

	public <T extends BaseInfo> void delete(Class<T> clss, String Where) {
		Table.TableAttribute table = ReflectionAnnotated.getTable(clss);
		if (table == null)
			return;
		// The clause is inserted as given. For example, delete(X.class, "age>3") runs "DELETE FROM
		// X WHERE age>3", and a null clause deletes every row.
		String sql = "DELETE FROM " + table.getName() + " "
				+ (Where == null ? "" : "WHERE " + Where);
		execSQL(sql);
	}

	/**
	 * Get all the record
	 * 
	 * @param clss
	 * @return
	 */

	public synchronized <T extends BaseInfo> List<T> All(Class<T> clss) {
		Table.TableAttribute table = ReflectionAnnotated.getTable(clss);
		if (table == null)
			return null;
		String sql = "SELECT * FROM " + table.getName();
		return rawQuery(clss, sql);
	}

	/**
	 * Insert entities to the database
	 * 
	 * @param entity
	 *            : entities
	 */

	public synchronized <T extends BaseInfo> void insertAll(List<T> entity) {
		if (entity == null || entity.size() == 0)
			return;
		if (db != null && db.isOpen())
			db.close();
		// One writable handle serves the whole list. Each row is a separate statement, and no
		// transaction is opened here.
		db = getWritableDatabase();	
		for (T t : entity) {
			_insert(t, db);
		}
		db.close();
	}

	/**
	 * Insert an entity
	 * 
	 * @param entity
	 */

	private synchronized <T extends BaseInfo> void _insert(T entity, SQLiteDatabase db) {
		@SuppressWarnings("unchecked")
		Class<T> _cls = (Class<T>) entity.getClass();

		Table.TableAttribute table = ReflectionAnnotated.getTable(_cls);
		Column.ColumnAttribute[] fields = ReflectionAnnotated.getColumns(_cls);
		if (table == null || fields == null || fields.length == 0)
			return;
		String column = "(", value = "VALUES(";
		for (Column.ColumnAttribute field : fields) {
			String _name = field.getName();
			// _id is left out so that the AUTOINCREMENT key from createTable assigns it.
			if ("_id".equalsIgnoreCase(_name))
				continue;
			try {
				Object _value = field.getField().get(entity);
				// Null fields are left out of both lists, so those columns take their defaults.
				// Strings are quoted with embedded quotes doubled, so O'Neil becomes 'O''Neil'.
				// Booleans become 1 or 0, and any other value is written with String.valueOf.
				if (_value != null) {
					if (field.getField().getType().isAssignableFrom(String.class))
						value += "'"
								+ String.valueOf(_value).replace("'", "''")
								+ "',";
					else if (field.getField().getType()
							.isAssignableFrom(boolean.class) ||
							field.getField().getType()
							.isAssignableFrom(Boolean.class))
						value += (_value == null ? "0"
								: (Boolean.valueOf(_value.toString()) ? "1"
										: "0"))
								+ ",";
					else
						value += String.valueOf(_value) + ",";
					column += _name + ",";
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (column.endsWith(","))
			column = column.substring(0, column.length() - 1);
		if (value.endsWith(","))
			value = value.substring(0, value.length() - 1);
		column += ")";
		value += ")";

		// For example, name="A", flag=true and other=null give "INSERT INTO
		// T(name,flag)VALUES('A',1)". If every field is null, column stays "()" and DEFAULT VALUES
		// is used instead.
		String sql = "INSERT INTO " + table.getName() + ("()".equals(column) ? " DEFAULT VALUES" : column + value);
		Log.i("SQL", sql);
		db.execSQL(sql);			
	}

	/**
	 * Update an entity. This function must be synchronized
	 * 
	 * @param entity
	 */

	private synchronized <T extends BaseInfo> void _update(T entity, SQLiteDatabase db) {
		@SuppressWarnings("unchecked")
		Class<T> _cls = (Class<T>) entity.getClass();

		Table.TableAttribute table = ReflectionAnnotated.getTable(_cls);
		Column.ColumnAttribute[] fields = ReflectionAnnotated.getColumns(_cls);
		if (table == null || fields == null || fields.length == 0)
			return;

		// Unlike insert, every non-_id column is written, and null fields become SQL null. Names
		// are bracketed, giving for example "[name]='A',[flag]=0".
		String value = "";
		for (Column.ColumnAttribute field : fields) {
			String _name = field.getName();
			if ("_id".equalsIgnoreCase(_name))
				continue;
			try {
				Object _value = field.getField().get(entity);
				value += "[" + _name + "]=";
				if (_value != null) {
					if (field.getField().getType().isAssignableFrom(String.class))
						value += "'"
								+ String.valueOf(_value).replace("'", "''")
								+ "',";
					else if (field.getField().getType()
							.isAssignableFrom(boolean.class) || 
							field.getField().getType()
							.isAssignableFrom(Boolean.class))
						value += (_value == null ? "0"
								: (Boolean.valueOf(_value.toString()) ? "1"
										: "0"))
								+ ",";
					else

						value += String.valueOf(_value) + ",";
				} else
					value += "null,";
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (value.endsWith(","))
			value = value.substring(0, value.length() - 1);

		// The row is chosen by the entity's _id, so an entity whose _id was never loaded from the
		// table matches no row.
		String sql = "UPDATE " + table.getName() + " SET " + value
				+ " WHERE _id=" + entity._id;
		Log.i("SQL", sql);
		db.execSQL(sql);			
	}

	/**
	 * Update an entity. This function must be synchronized
	 * 
	 * @param e
	 */
	public synchronized <T extends BaseInfo> void update(T e) {
		// Same handle routine as rawQuery: close any open handle, open a writable one, run the
		// statement, close it.
		if (db != null && db.isOpen())
			db.close();
		db = getWritableDatabase();
		_update(e, db);
		db.close();
	}
	
	/**
	 * Insert an entity. This function must be synchronized
	 * 
	 * @param e
	 */
	public synchronized <T extends BaseInfo> void insert(T e) {
		if (db != null && db.isOpen())
			db.close();
		db = getWritableDatabase();
		_insert(e, db);
		db.close();
	}

	

	/**
	 * Create table for an entity
	 * 
	 * @param _cls
	 */
	public synchronized void createTable(Class<?> _cls, SQLiteDatabase db) {
		if (_cls == null)
			return;

		Table.TableAttribute table = ReflectionAnnotated.getTable(_cls);
		if (table == null)
			return;
		Column.ColumnAttribute[] columns = ReflectionAnnotated.getColumns(_cls);
		if (columns == null || columns.length == 0)
			return;

		String sql = "CREATE TABLE IF NOT EXISTS " + table.getName();
		// Every table gets an autoincrement _id as its first column. An annotated _id field is
		// skipped below so the column is not declared twice.
		sql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT,";

		// For example, fields name TEXT and age INTEGER give "CREATE TABLE IF NOT EXISTS T(_id
		// INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,age INTEGER)". IF NOT EXISTS makes repeated
		// calls leave an existing table unchanged.
		for (Column.ColumnAttribute field : columns)
			if (!"_id".equalsIgnoreCase(field.getName()))
				sql += field.getName() + " " + field.getDbType() + ",";
		if (sql.endsWith(","))
			sql = sql.substring(0, sql.length() - 1);
		sql += ")";
		db.execSQL(sql);
	}

	/**
	 * Alter table
	 * 
	 * @param _cls
	 */
	public synchronized void alterTable(Class<?> _cls, SQLiteDatabase db) {
		
		if (_cls == null)
			return;

		Table.TableAttribute table = ReflectionAnnotated.getTable(_cls);
		if (table == null)
			return;
		
		SharedPreferences shared = this.getContext()
				.getSharedPreferences(DATABASE_CONFIG, Context.MODE_PRIVATE);
		
		
		// The schema version each table was last altered at is stored in preferences under the
		// table name. It reads as 0 when absent.
		int storedVersion = 0;
		try {
			storedVersion = shared.getInt(table.getName(), 0);
			
		} catch (Exception e) {
			// If the stored entry cannot be read as an int, it is removed and the version stays 0,
			// so the table is treated as never altered.
			SharedPreferences.Editor editor = shared.edit();
			editor.remove(table.getName());
			editor.commit();
		}
		
		// Uses the same version code as the helper's version. A lookup failure yields 1, so a
		// table whose stored version is 0 is still processed.
		int currentVersion = getVersion(context, 0);
		if (storedVersion < currentVersion) {
			Column.ColumnAttribute[] columns = ReflectionAnnotated.getColumns(_cls);
			if (columns == null || columns.length == 0)
				return;
			
			String sql = "SELECT * FROM " + table.getName();
			Cursor cursor = db.rawQuery(sql, null);
			// Column presence is judged by the keys in the cursor's extras bundle. That choice
			// decides whether each column gets ADD or ALTER COLUMN below.
			Bundle bundle = cursor.getExtras();
			cursor.close();

			for (Column.ColumnAttribute field : columns) {
				try {
					if (!bundle.containsKey(field.getName())) {						
						sql = "ALTER TABLE " + table.getName() +
								" ADD [" + field.getName() + "] " +
								field.getDbType();
                        // Each statement runs on its own, and an exception from one column is
                        // swallowed so the remaining columns are still tried.
                        db.execSQL(sql);
					} else {
						sql = "ALTER TABLE " + table.getName() + 
								" ALTER COLUMN [" + field.getName() + "] " +
						        field.getDbType();
						db.execSQL(sql);						
					}
				} catch (Exception e) {
					
				}
			}
			// The current version is recorded after the loop whatever the single statements did,
			// so later calls return early until the app version rises.
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(table.getName(), currentVersion);
			editor.commit();
		}
		
	}
	
	/**
	 * Create a list of model from Database cursor
	 * 
	 * @param <T>
	 * @param _clss
	 *            : class of model
	 * @param cur
	 *            : database cursor
	 * @return the list of model
	 */

	private synchronized <T> List<T> fromCursor(Class<T> _clss, Cursor cur) {
		List<T> list = null;
		if (cur != null && !cur.isClosed()) {
			// A do-while is used because the caller has already moved to the first row. Each row
			// creates an entity through the class's no-arg constructor.
			list = new ArrayList<T>();
			Column.ColumnAttribute[] fields = ReflectionAnnotated
					.getColumns(_clss);
			do {
				try {
					T entity = _clss.newInstance();
					for (Column.ColumnAttribute field : fields) {
						try {
							int index = cur.getColumnIndex(field.getName());
							// Columns the cursor lacks, or holds as NULL, leave the field at its
							// constructed value.
							if (index == -1 || cur.isNull(index))
								continue;
							// The branches are checked in order: int, boolean, float, long or
							// Number, short, double, then string for any other type. A boolean is
							// true only when the stored integer is exactly 1, matching the 1 or 0
							// written by insert and update.
							if (field.getField().getType()
									.isAssignableFrom(int.class) ||
									field.getField().getType()
									.isAssignableFrom(Integer.class))
								field.getField().set(entity,
										cur.getInt(index));
							else if (field.getField().getType()
									.isAssignableFrom(boolean.class) || 
									field.getField().getType()
									.isAssignableFrom(Boolean.class))
								try {
									int value = cur.getInt(index);
									field.getField().set(entity, value == 1);
								} catch (Exception e) {									
									throw e;
								}
							else if (field.getField().getType()
									.isAssignableFrom(float.class) || 
									field.getField().getType()
									.isAssignableFrom(Float.class))
								field.getField()
										.set(entity, cur.getFloat(index));
							else if (field.getField().getType()
									.isAssignableFrom(long.class) ||
									field.getField().getType()
									.isAssignableFrom(Long.class) ||
									field.getField().getType()
									.isAssignableFrom(Number.class))
								field.getField().set(entity,
										cur.getLong(index));
							else if (field.getField().getType()
									.isAssignableFrom(short.class) ||
									field.getField().getType()
									.isAssignableFrom(Short.class))
								field.getField().set(entity,
										cur.getShort(index));
							else if (field.getField().getType()
									.isAssignableFrom(double.class) || 
									field.getField().getType()
									.isAssignableFrom(Double.class))
								field.getField().set(entity,
										cur.getDouble(index));
							else
								field.getField().set(entity,
										cur.getString(index));

						} catch (Exception e) {
							// A field that fails to convert is skipped and the row is still added.
							// If instantiation fails, the whole row is dropped.
							e.printStackTrace();
						}
					}
					list.add(entity);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
			// The cursor is closed here, so callers must not use it again.
			cur.close();
		}
		return list;
	}
}
