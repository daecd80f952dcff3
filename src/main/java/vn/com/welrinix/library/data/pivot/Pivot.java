/*
 * Builds and runs a pivot query. listColumn first reads the distinct values of the pivoted column
 * and turns each into an aggregate over a CASE expression; exec then groups by the selected
 * columns and adds those aggregates as extra columns. Results come back as a TableInfo holding
 * column names and types plus rows that map each column name to a string value. Both queries close
 * the cursor and the DbContext, so exec makes two query-and-close rounds on one context, and
 * Where, if set before exec, filters only the second query.
 */
package vn.com.welrinix.library.data.pivot;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.DbContext;

@SuppressWarnings("unused")
public class Pivot {
	private DbContext dbContext;
	private String Table;
	private String[] SelectColumn;
	private String PivotedColumn;
	private String ValueColumn;
	private Function Func = Function.SUM;
	private String Where;

	private Pivot(DbContext db, String Table, String[] SelectColumn, String PivotedColumn, Function function,
			String ValueColumn) {
		this.dbContext = db;
		this.Table = Table;
		this.SelectColumn = SelectColumn;
		this.PivotedColumn = PivotedColumn;
		this.Func = function;
		this.ValueColumn = ValueColumn;
	}

	public static Pivot create(DbContext db, String Table, String[] SelectColumn, String PivotedColumn,
			Function function, String ValueColumn) {
		return new Pivot(db, Table, SelectColumn, PivotedColumn, function, ValueColumn);
	}

	private String[] listColumn() {
		// The descending order of distinct values fixes the left-to-right order of the pivot
		// columns in exec's result.
		String sql = "SELECT DISTINCT " + this.PivotedColumn + " FROM " + this.Table + " ORDER BY "
				+ this.PivotedColumn + " DESC";
		Cursor cursor = this.dbContext.rawQuery(sql);
		List<String> list = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(0);
				// escape quotes and brackets so pivoted values cannot break the statement
				String literal = key == null ? null : key.replace("'", "''");
				String alias = key == null ? null : key.replace("]", "]]");
				// Example: SUM, PivotedColumn month, ValueColumn amount and key Jan give SUM(CASE
				// WHEN month='Jan' THEN amount END) AS [Jan]; other rows yield NULL, which the
				// aggregate skips, and a null key uses IS NULL with the alias [null].
				String value = this.Func + "(CASE WHEN " + this.PivotedColumn + (key == null ? " IS NULL" : "='" + literal + "'")
						+ " THEN " + this.ValueColumn + " END) AS [" + alias + "]";
				list.add(value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// exec issues its second rawQuery on this same context after this close.
		this.dbContext.close();
		String[] array = new String[list.size()];
		array = list.toArray(array);
		return array;

	}

	public TableInfo exec() {
		TableInfo table = new TableInfo();
		String[] cols = listColumn();
		// With no distinct values, cols is empty and the statement reduces to a plain GROUP BY
		// over the selected columns.
		String sql = "SELECT " + TextUtils.join(",", this.SelectColumn) + (cols.length == 0 ? "" : "," + TextUtils.join(",", cols)) + " FROM "
				+ this.Table + (StringUtils.IsNullOrWhiteSpace(this.Where) ? "" : " WHERE " + this.Where) + " GROUP BY "
				+ TextUtils.join(",", this.SelectColumn);
		Cursor cursor = this.dbContext.rawQuery(sql);
		// An empty result leaves Columns and Rows null, so both counts report 0 and getRows
		// returns null.
		if (cursor.moveToFirst()) {
			LinkedList<ColumnInfo> columns = new LinkedList<Pivot.ColumnInfo>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				ColumnInfo col = new ColumnInfo();
				col.setName(cursor.getColumnName(i));
				// The type comes from the first row only, so a column whose first value is null
				// gets the null type even when later rows hold numbers.
				col.setType(cursor.getType(i));
				columns.add(col);
			}
			ColumnInfo[] columnArray = new ColumnInfo[columns.size()];
			table.setColumns(columns.toArray(columnArray));
			do {
				RowInfo row = new RowInfo();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every value is stored as a string, and a repeated column name overwrites the
					// earlier entry in the row map.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				table.add(row);
			} while (cursor.moveToNext());
		}
		cursor.close();
		this.dbContext.close();
		return table;
	}

	public String getWhere() {
		return this.Where;
	}

	public void setWhere(String where) {
		this.Where = where;
	}

	public enum Function {
		COUNT, SUM, MAX, MIN;
	}

	public static class RowInfo {
		/**
		 * Insertion order keeps values in result-set column order.
		 */
		private LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

		public void put(String key, String value) {
			this.data.put(key, value);
		}

		public LinkedHashMap<String, String> getData() {
			return this.data;
		}
	}

	public static class ColumnInfo {
		private String Name;
		private int Type;

		public int getType() {
			return this.Type;
		}

		public void setType(int type) {
			this.Type = type;
		}

		public String getName() {
			return this.Name;
		}

		public void setName(String name) {
			this.Name = name;
		}
	}

	public static class TableInfo {
		private ColumnInfo[] Columns;
		private LinkedList<RowInfo> Rows;

		public void setColumns(ColumnInfo[] columns) {
			this.Columns = columns;
		}

		public void add(RowInfo row) {
			// Rows is created on the first add.
			if (this.Rows == null) {
				this.Rows = new LinkedList<RowInfo>();
			}
			this.Rows.add(row);
		}

		public int getRowCount() {
			return this.Rows == null ? 0 : this.Rows.size();
		}

		public int getColumnCount() {
			return this.Columns == null ? 0 : this.Columns.length;
		}

		public LinkedList<RowInfo> getRows() {
			return this.Rows;
		}

		public void setRows(LinkedList<RowInfo> rows) {
			this.Rows = rows;
		}

		public ColumnInfo[] getColumns() {
			return this.Columns;
		}
	}

}
