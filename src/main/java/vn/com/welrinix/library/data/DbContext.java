/*
 * Maps annotated entity classes onto SQLite tables and runs SQL against them, either on the
 * calling thread or through a queue drained by a background thread. Table and column metadata come
 * from ReflectionAnnotated and are cached per class in the static TABLES and COLUMNS maps. SQL is
 * built by string concatenation: strings are quoted with single quotes doubled, booleans are
 * written as 1/0 and other values as text. The direct methods open the shared connection, run
 * their SQL and close it, waiting while the Runing flag is set. The sync* methods queue
 * ExecuteStackItems that run() executes in order, posting each callback to the handler.
 */
package vn.com.welrinix.library.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.mapping.Column.ColumnAttribute;
import vn.com.welrinix.library.data.mapping.ReflectionAnnotated;
import vn.com.welrinix.library.data.mapping.Table.TableAttribute;
import vn.com.welrinix.library.entities.EntityInfo;
import vn.com.welrinix.library.entities.SettingInfo;

/**
 * Implements Runnable so the same object serves as the body of the worker thread created in
 * start().
 */
public class DbContext implements Runnable {

    /**
     * Filled lazily as each method first meets a class, and shared by every instance. Because
     * lookups test containsKey, a class whose getTable returned null is cached as null and is not
     * reflected on again.
     */
    private static final LinkedHashMap<Class<?>, TableAttribute> TABLES = new LinkedHashMap<Class<?>, TableAttribute>();
    /**
     * Each array's order, as returned by getColumns, sets the column order in every generated
     * CREATE, INSERT, UPDATE and WHERE clause.
     */
    private static final LinkedHashMap<Class<?>, ColumnAttribute[]> COLUMNS = new LinkedHashMap<Class<?>, ColumnAttribute[]>();
    @SuppressWarnings("rawtypes")
    private final ExecuteStacks Stacks = new ExecuteStacks();
    /**
     * Every queued callback is posted here, so callbacks run on this handler's thread rather than
     * on the worker.
     */
    private final Handler handler;
    private final String dbName;
    private final Context context;
    private final int dbVersion;
    /**
     * One connection is reused by all methods. open() creates it and close() closes it after each
     * operation, so it is usually closed between calls.
     */
    private SQLiteDatabase db;
    /**
     * The worker that executes run(). It is replaced by a new Thread once the previous one has
     * terminated.
     */
    private Thread thread;
    /**
     * Busy flag shared by the direct methods and the worker. A holder sets it before using db, and
     * close() clears it. Direct methods poll it before touching the connection.
     */
    private boolean Runing;

    /**
     * The database is not opened here; the first operation opens it through open().
     */
    public DbContext(Context context, Handler handler, String dbName, int dbVersion) {
        this.context = context;
        this.handler = handler;
        this.dbVersion = dbVersion;
        this.dbName = dbName;
    }

    /**
     * Uses the main looper, so queued callbacks are delivered on the UI thread.
     */
    public DbContext(Context context, String dbName, int dbVersion) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.dbVersion = dbVersion;
        this.dbName = dbName;
    }

    /**
     * Returns the versionCode of the app's own package, or 1 if the package manager cannot find
     * that package.
     */
    public static int getVersion(Context context, int defaultVersion) {
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            version = 1;
        }

        return version;
    }

    /**
     * Opens the connection, creates the mapped table if it does not exist, and closes the
     * connection. Closing also clears Runing.
     */
    public <T> void createTable(Class<T> clazz) {
        open();
        createTable(clazz, db);
        close();
    }

    /**
     * Same open, act, close pattern as createTable, using DROP TABLE IF EXISTS.
     */
    public <T> void dropTable(Class<T> clazz) {
        open();
        dropTable(clazz, db);
        close();
    }

    /**
     * Execute SQL (insert, update, delete ... all commands)
     * 
     * @param sql
     */
    public void execSQL(String sql) {
        // Polls every 300 ms while another operation holds the flag. The time reaches 300, 600,
        // 900 and then 1200, so from the fourth poll onward, if no worker thread exists or it has
        // died, a leftover flag is cleared so this call cannot wait forever.
        int time = 0;
        while (Runing) {
            try {
                Thread.sleep(300);
                time += 300;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (time > 1000 && (thread == null || !thread.isAlive())) {
                Runing = false;
            }
        }
        // The flag is claimed before opening, so sync* calls made meanwhile only queue their work
        // and do not start the worker.
        Runing = true;
        open();
        try {
            db.execSQL(sql);
        } finally {
            // Runs even when the SQL throws, releasing the connection. close() also clears the
            // flag in that case.
            close();
        }
        Runing = false;
        // Runs any work that was queued while this call held the database.
        start();
    }

    public Cursor rawQuery(String sql) {
        // Uses the same wait as execSQL. On success the connection stays open and the flag stays
        // set, because the cursor needs them. The caller must close the cursor and then call
        // close(), as getTableColumns and select(Class, String) do. If the query throws, the
        // connection is closed before the exception is rethrown.
        int time = 0;
        while (Runing) {
            try {
                Thread.sleep(300);
                time += 300;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (time > 1000 && (thread == null || !thread.isAlive())) {
                Runing = false;
            }
        }
        Runing = true;
        open();
        Cursor cur;
        try {
            cur = db.rawQuery(sql, null);
        } catch (RuntimeException e) {
            close();
            throw e;
        }
        return cur;
    }

    /**
     * Removes columns by rebuilding the table. The old table is renamed to name_old, the table is
     * recreated from the class mapping, the surviving columns are copied across, and name_old is
     * dropped. Names are removed with List.removeAll, which matches exactly and is case-sensitive,
     * and null arrays are skipped. Example: a table with a,b,c and colsToRemove {"b"} gives the
     * column list "a,c", so the copy is INSERT INTO t(a,c) SELECT a,c FROM t_old. Each surviving
     * column must also exist in the recreated table.
     */
    public <T extends EntityInfo> void dropColumn(Class<T> clazz, String[]... colsToRemove) throws SQLException {

        String tableName;
        List<String> updatedTableColumns;
        String columnsSeperated;

        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        TableAttribute tb = TABLES.get(clazz);

        if (tb != null) {
            tableName = tb.getName();
            updatedTableColumns = getTableColumns(tableName);
            for (String[] cols : colsToRemove) {
                if (cols != null) {
                    updatedTableColumns.removeAll(Arrays.asList(cols));
                }
            }
            columnsSeperated = TextUtils.join(",", updatedTableColumns);

            // SQL Command
            execSQL(
                    "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
            // Opens and closes its own connection. The table name is free again at this point
            // because the old table was renamed.
            createTable(clazz);
            execSQL(
                    "INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT "
                            + columnsSeperated + " FROM " + tableName + "_old;");
            execSQL(
                    "DROP TABLE " + tableName + "_old;");
        }
    }

    /**
     * Matches column names ignoring case. A blank column name throws NullPointerException. Any
     * failure while reading the column list is printed and reported as false.
     */
    public boolean existsColumn(String tableName, String columnName) {
        if (StringUtils.IsNullOrWhiteSpace(columnName)) {
            throw new NullPointerException("Column name not empty");
        }
        try {
            List<String> cols = getTableColumns(tableName);
            for (String string : cols) {
                if (string.equalsIgnoreCase(columnName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<String> getTableColumns(String tableName) {
        ArrayList<String> columns = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = rawQuery(cmd);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }

        cur.close();
        // rawQuery left the flag set and the connection open, so both are released here once the
        // cursor has been read.
        Runing = false;
        close();
        return columns;
    }

    /**
     * Resolves the table name from the class mapping first. A class without a table mapping
     * reports false.
     */
    public <T extends EntityInfo> boolean existsColumn(Class<T> clazz, String columnName) {
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        TableAttribute tb = TABLES.get(clazz);
        if (tb != null) {
            return existsColumn(tb.getName(), columnName);
        }
        return false;
    }

    /**
     * Issues ALTER TABLE only when the column is missing. dbType is appended verbatim, so
     * addColumn(X.class, "age", "INTEGER DEFAULT 0") produces "ALTER TABLE x ADD COLUMN age
     * INTEGER DEFAULT 0". Returns true only if that statement ran without an exception.
     */
    public <T extends EntityInfo> boolean addColumn(Class<T> clazz, String columnName, String dbType) {
        boolean added = false;
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        TableAttribute tb = TABLES.get(clazz);
        if (tb != null) {
            try {
                if (!existsColumn(tb.getName(), columnName)) {
                    String sql = "ALTER TABLE " + tb.getName() + " ADD COLUMN " + columnName + " " + dbType;
                    execSQL(sql);
                    added = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return added;
    }

    /**
     * Same as the class-based overload, but the table name is given directly.
     */
    public boolean addColumn(String tableName, String columnName, String dbType) {
        try {
            if (!existsColumn(tableName, columnName)) {
                String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + dbType;
                execSQL(sql);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps every row of the raw query into a new instance of clazz. The result is null, not an
     * empty list, when there are no rows. The connection is closed before start() because run()
     * opens its own.
     */
    public <T extends EntityInfo> List<T> select(Class<T> clazz, String sql) {
        Cursor cur = rawQuery(sql);
        List<T> data = fromCursor(clazz, cur);
        if (cur != null) {
            cur.close();
        }
        close();
        Runing = false;
        start();
        return data;
    }

    /**
     * Query by example: each name in whereFields that matches a mapped column, ignoring case, adds
     * a condition built from the entity's current value. Names that match no column are ignored.
     * With no whereFields every row is returned. Example: a name field holding O'Neil with
     * whereFields "name" gives SELECT * FROM t WHERE 1=1  AND [name] ='O''Neil'. Returns null when
     * the class is unmapped or no row matches.
     */
    public <T extends EntityInfo> List<T> select(T entity, String... whereFields) {
        List<T> result = null;

        Class<T> clazz = (Class<T>) entity.getClass();
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        TableAttribute table = TABLES.get(clazz);
        ColumnAttribute[] fields = COLUMNS.get(clazz);

        if ((table != null) && (fields != null) && (fields.length != 0)) {
            String sql = "SELECT * FROM " + table.getName();
            if ((whereFields != null) && (whereFields.length != 0)) {
                // The constant 1=1 condition lets every later condition begin with AND.
                sql = sql + " WHERE 1=1 ";

                // Columns form the outer loop, so conditions follow column order, not whereFields
                // order. A name listed twice adds its condition twice.
                for (ColumnAttribute field : fields) {
                    for (int i = 0; i < whereFields.length; i++) {
                        if (field.getName().equalsIgnoreCase(whereFields[i])) {
                            try {
                                Object fieldValue = field.getField().get(entity);

                                if (fieldValue == null) {
                                    sql = sql + " AND [" + field.getName() + "] IS NULL";
                                } else if (field.getField().getType().isAssignableFrom(String.class)) {
                                    sql = sql + " AND [" + field.getName() + "] ='"
                                            + String.valueOf(fieldValue).replace("'", "''") + "'";
                                }
                                else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE)) ||
                                        (field.getField().getType().isAssignableFrom(Boolean.class))) {
                                    // Booleans are compared as 1 or 0, matching how sqlInsert and
                                    // sqlUpdate store them.
                                    sql = sql
                                            + " AND ["
                                            + field.getName()
                                            + "] ="
                                            + ((fieldValue != null) ? (Boolean.valueOf(fieldValue.toString()) ? "1"
                                                    : "0")
                                                    : "0");
                                } else {
                                    sql = sql + " AND [" + field.getName() + "] =" + String.valueOf(fieldValue);
                                }
                            } catch (IllegalArgumentException e) {
                                // A field that cannot be read is only printed, and its condition
                                // is dropped, so the query matches more rows.
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            result = select(clazz, sql);
        }

        return result;
    }

    /**
     * Builds the same filters as select(T, String...), but a null whereFields array throws
     * NullPointerException. An empty array leaves only WHERE 1=1, which yields the table's first
     * row. Returns the first matching row, or null.
     */
    public <T extends EntityInfo> T getEntity(T entity, String... whereFields) {
        if (whereFields == null) {
            throw new NullPointerException("whereFields is not null");
        }
        Class<T> clazz = (Class<T>) entity.getClass();
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        TableAttribute table = TABLES.get(clazz);
        ColumnAttribute[] fields = COLUMNS.get(clazz);

        if ((table == null) || (fields == null) || (fields.length == 0)) {
            return null;
        }

        String sql = "SELECT * FROM " + table.getName() + " WHERE 1=1 ";

        for (ColumnAttribute field : fields) {
            for (int i = 0; i < whereFields.length; i++) {
                if (field.getName().equalsIgnoreCase(whereFields[i])) {
                    try {
                        Object fieldValue = field.getField().get(entity);
                        if (fieldValue == null) {
                            sql = sql + " AND [" + field.getName() + "] IS NULL";
                        } else if (field.getField().getType().isAssignableFrom(String.class)) {
                            sql = sql + " AND [" + field.getName() + "] ='"
                                    + String.valueOf(fieldValue).replace("'", "''") + "'";
                        }
                        else if ((!field.getField().getType().isAssignableFrom(Boolean.TYPE)) &&
                                (!field.getField().getType().isAssignableFrom(Boolean.class))) {
                            sql = sql + " AND [" + field.getName() + "] =" + String.valueOf(fieldValue);
                        } else {
                            sql = sql
                                    + " AND ["
                                    + field.getName()
                                    + "] ="
                                    + ((fieldValue != null) ? (Boolean.valueOf(fieldValue.toString()) ? "1"
                                            : "0")
                                            : "0");
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        List<T> data = select(clazz, sql);
        if ((data == null) || (data.size() == 0)) {
            return null;
        }
        return data.get(0);
    }

    /**
     * Reads back the stored row for an entity. It adds one condition per primary-key column. Only
     * when no column is a primary key does it use the _id value instead. Example: a class with _id
     * = 5 and no keys gives SELECT * FROM t WHERE 1=1  AND _id=5. With neither keys nor an _id
     * column, only WHERE 1=1 remains and the first row is returned.
     */
    public <T extends EntityInfo> T getEntity(T entity) {
        Class<T> clazz = (Class<T>) entity.getClass();

        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        TableAttribute table = TABLES.get(clazz);
        ColumnAttribute[] fields = COLUMNS.get(clazz);

        if ((table == null) || (fields == null) || (fields.length == 0)) {
            return null;
        }
        String sql = "SELECT * FROM " + table.getName() + " WHERE 1=1 ";
        // Counts key columns. The _id condition collected alongside is used only while this count
        // stays zero.
        int PrimaryKeys = 0;
        String id = "";

        for (ColumnAttribute field : fields) {
            if ("_id".equalsIgnoreCase(field.getName())) {
                try {
                    Object fieldValue = field.getField().get(entity);
                    // The _id value is appended unquoted, as a number. A null value becomes the
                    // text _id=null, which matches no row.
                    id = " AND _id=" + fieldValue;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (field.isPrimaryKey()) {
                PrimaryKeys++;
                String colName = field.getName();
                try {
                    Object fieldValue = field.getField().get(entity);
                    if (fieldValue == null) {
                        sql = sql + " AND [" + colName + "] IS NULL";
                    } else if (field.getField().getType().isAssignableFrom(String.class)) {
                        sql = sql + " AND [" + colName + "] ='" + String.valueOf(fieldValue).replace("'", "''") + "'";
                    }
                    else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE)) ||
                            (field.getField().getType().isAssignableFrom(Boolean.class))) {
                        sql = sql + " AND [" + colName + "] ="
                                + ((fieldValue != null) ? ((Boolean.valueOf(fieldValue.toString())) ? "1" : "0") : "0");
                    }
                    else {
                        sql = sql + " AND [" + colName + "] =" + String.valueOf(fieldValue);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        if ((PrimaryKeys == 0) && (!StringUtils.IsNullOrWhiteSpace(id))) {
            sql = sql + id;
        }

        List<T> data = select(clazz, sql);
        if ((data == null) || (data.size() == 0)) {
            return null;
        }
        return data.get(0);
    }

    /**
     * Executes the INSERT and then reads the row back through getEntity, so values the database
     * filled in are returned. If that lookup finds nothing, the fallback below picks the row with
     * the highest _id. The result is null only if both lookups find nothing.
     */
    public <T extends EntityInfo> T insert(T entity) {
        String sql = sqlInsert(entity);
        execSQL(sql);
        T saved = getEntity(entity);
        if (saved == null) {
            // An _id row: its id was given by AUTOINCREMENT, so it is the table's highest.
            String table = TABLES.get(entity.getClass()).getName();
            List<T> data = select((Class<T>) entity.getClass(),
                    "SELECT * FROM " + table + " WHERE _id=(SELECT MAX(_id) FROM " + table + ")");
            saved = (data == null) ? null : data.get(0);
        }
        return saved;
    }

    /**
     * Inserts the list without a per-row callback.
     */
    public <T extends EntityInfo> void insert(List<T> items) {
        insert(items, null);
    }

    /**
     * Inserts the whole list on one connection while holding the flag. Unlike execSQL, the wait
     * here has no timeout. Each row runs as its own statement, so rows before a failing one stay
     * inserted and the exception propagates after close(). onRow receives each item and its
     * zero-based index after that row is written.
     */
    public <T extends EntityInfo> void insert(List<T> items, Action<T> onRow) {
        if ((items == null) || items.size() == 0) {
            return;
        }

        while (Runing) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Runing = true;
        open();

        try {
            int i = 0;
            for (T t : items) {
                String sql = sqlInsert(t);
                db.execSQL(sql);
                if (onRow != null) {
                    onRow.run(t, i++);
                }
            }
        } finally {
            close();
        }
        Runing = false;
        start();
    }

    /**
     * Writes every mapped column through sqlUpdate, then returns the row as re-read by key.
     * Returns null if no row matches.
     */
    public <T extends EntityInfo> T update(T entity) {
        String sql = sqlUpdate(entity);
        execSQL(sql);
        return getEntity(entity);
    }

    /**
     * Removes every row. The class is expected to have a table mapping, because table.getName() is
     * called without a null check.
     */
    public <T extends EntityInfo> void deleteAll(Class<T> clazz) {
        TableAttribute table = null;
        if (!TABLES.containsKey(clazz)) {
            table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        table = TABLES.get(clazz);
        String sql = "DELETE FROM " + table.getName();
        execSQL(sql);
    }

    /**
     * Where is placed verbatim after WHERE. For example, "age > 30" gives DELETE FROM x WHERE age
     * > 30. A null Where deletes every row, and an unmapped class does nothing.
     */
    public <T extends EntityInfo> void delete(Class<T> clazz, String Where) {
        TableAttribute table = null;
        if (!TABLES.containsKey(clazz)) {
            table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        table = TABLES.get(clazz);
        if (table != null) {
            String sql = "DELETE FROM " + table.getName() + " " + ((Where == null) ? "" : "WHERE " + Where);
            execSQL(sql);
        }
    }

    /**
     * Queues the statement and returns at once; the work happens on the worker thread. The id is
     * sql.hashCode(), so identical statements share an id. The callback gets that id, a null
     * result and the error flag. The worker is started here only when the flag is clear. Otherwise
     * execSQL, select(Class, String) or the list insert start it when they finish, and a running
     * worker re-checks the queue before it exits.
     */
    public <T> long syncExecSQL(String sql,
                                IResultCallback callback) {
        ExecuteStackItem<T> item = new ExecuteStackItem<T>(null, sql, callback);
        item.setExecute(true);
        item.setId(sql.hashCode());
        synchronized (Stacks) {
            Stacks.add(item);
        }
        if (!Runing) {
            start();
        }
        return item.getId();
    }

    /**
     * Like syncExecSQL, but the worker runs a query. The callback receives the rows mapped to
     * clazz, or null when there are no rows or the query failed.
     */
    public <T> long syncRawQuery(Class<T> clazz,
                                 String sql,
                                 IResultCallback callback) {
        ExecuteStackItem<T> item = new ExecuteStackItem<T>(clazz, sql, callback);
        item.setExecute(false);
        item.setId(sql.hashCode());
        synchronized (Stacks) {
            Stacks.add(item);
        }
        if (!Runing) {
            start();
        }
        return item.getId();
    }

    /**
     * Looks up the mapping through ReflectionAnnotated rather than the cache. Returns -1 when the
     * class has no table, and no work is queued in that case.
     */
    public <T extends EntityInfo> long syncDeleteAll(Class<T> clazz,
                                                     IResultCallback callback) {

        TableAttribute table = ReflectionAnnotated.getTable(clazz);
        if (table == null) {
            return -1;
        }
        String sql = "DELETE FROM " + table.getName();

        return syncExecSQL(sql, callback);
    }

    /**
     * Where is used verbatim after WHERE, and a null Where clears the table. Returns -1 when the
     * class has no table.
     */
    public <T extends EntityInfo> long syncDelete(Class<T> clazz, String Where,
                                                  IResultCallback callback) {

        TableAttribute table = ReflectionAnnotated.getTable(clazz);
        if (table == null) {
            return -1L;
        }
        String sql = "DELETE FROM " + table.getName() + " " + ((Where == null) ? "" : "WHERE " + Where);

        return syncExecSQL(sql, callback);
    }

    /**
     * Unlike the delete variants, an unmapped class throws Resources.NotFoundException instead of
     * returning -1.
     */
    public <T extends EntityInfo> long syncAll(Class<T> clazz,
                                               IResultCallback callback) {

        TableAttribute table = ReflectionAnnotated.getTable(clazz);
        if (table == null) {
            throw new NotFoundException("Table name not found.");
        }
        String sql = "SELECT * FROM " + table.getName();

        return syncRawQuery(clazz, sql, callback);
    }

    /**
     * Queues one INSERT per item. All are added under a single lock, so they stay together in the
     * queue and run in list order. Only the last item carries the callback, so it fires once,
     * after all rows, and its error flag reflects only that last insert. Example: three items
     * queue items 0 and 1 without a callback and item 2 with it. A null or empty list returns -1
     * and queues nothing.
     */
    public <T extends EntityInfo> long syncInsert(List<T> entity,
                                                  IResultCallback callback) {
        if ((entity == null) || entity.size() == 0) {
            return -1L;
        }
        int i;
        ExecuteStackItem<T> stackItem;
        List<ExecuteStackItem<T>> sl = new ArrayList<ExecuteStackItem<T>>();
        // The loop stops one short of the end, leaving i at size - 1 for the last item. For three
        // items it covers i = 0 and 1, then i = 2 below.
        for (i = 0; i < (entity.size() - 1); i++) {
            T item = entity.get(i);
            String sql = sqlInsert(item);
            stackItem = new ExecuteStackItem<T>((Class<T>) item.getClass(), sqlInsert(item), null);
            stackItem.setExecute(true);
            stackItem.setId(sql.hashCode());
            sl.add(stackItem);
        }

        T last = entity.get(i);
        String sql = sqlInsert(last);
        stackItem = new ExecuteStackItem<T>((Class<T>) last.getClass(), sql, callback);
        stackItem.setExecute(true);
        stackItem.setId(sql.hashCode());
        sl.add(stackItem);
        synchronized (Stacks) {
            Stacks.addAll(sl);
        }
        if (!Runing) {
            start();
        }
        return stackItem.getId();
    }

    /**
     * Queues one INSERT built by sqlInsert.
     */
    public <T extends EntityInfo> long syncInsert(T entity,
                                                  IResultCallback callback) {
        String sql = sqlInsert(entity);

        return syncExecSQL(sql, callback);
    }

    /**
     * Queues one UPDATE built by sqlUpdate. The callback receives no re-read row.
     */
    public <T extends EntityInfo> long syncUpdate(T entity,
                                                  IResultCallback callback) {
        String sql = sqlUpdate(entity);

        return syncExecSQL(sql, callback);
    }

    /**
     * Works on the given database without opening or closing anything, so it can be used from
     * onDbUpgrade. A null class is ignored, and IF EXISTS makes a missing table harmless.
     */
    public void dropTable(Class<?> clazz, SQLiteDatabase db) {
        if (clazz == null) {
            return;
        }
        TableAttribute tb = ReflectionAnnotated.getTable(clazz);
        if (tb != null) {
            String sql = "DROP TABLE IF EXISTS " + tb.getName();
            db.execSQL(sql);
        }
    }

    /**
     * Custom create tables
     */
    private void autoCreateTable(SQLiteDatabase db) {

    }

    /**
     * Creates the table mapped by the given entity class.
     * 
     * @param clazz
     *            entity class
     * @param db
     *            target database
     */
    public void createTable(Class<?> clazz, SQLiteDatabase db) {
        // Works on the given database without opening or closing it, so open() can call it from
        // onCreate.
        if (clazz == null) {
            return;
        }
        TableAttribute table = null;
        if (!TABLES.containsKey(clazz)) {
            table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        table = TABLES.get(clazz);
        // A class with no table mapping, or with no columns, produces no statement.
        if (table != null) {
            ColumnAttribute[] columns = COLUMNS.get(clazz);
            if ((columns == null) || (columns.length == 0)) {
                return;
            }

            // Builds "name type," for each column except _id. If any column is a primary key, a
            // PRIMARY KEY(...) clause lists all key columns; otherwise an _id INTEGER PRIMARY KEY
            // AUTOINCREMENT column is added. Example: id (key, INTEGER) and name (TEXT) give
            // CREATE TABLE IF NOT EXISTS t(id INTEGER,name TEXT, PRIMARY KEY(id)). A mapping with
            // only name gives t(name TEXT,_id INTEGER PRIMARY KEY AUTOINCREMENT).
            String sql = "CREATE TABLE IF NOT EXISTS " + table.getName();
            sql = sql + "(";
            int PrimaryKeys = 0;
            for (ColumnAttribute field : columns) {
                // A mapped _id field is never declared here. The generated _id column exists only
                // in the no-key case.
                if ("_id".equalsIgnoreCase(field.getName())) {
                    continue;
                }

                if (field.isPrimaryKey()) {
                    PrimaryKeys++;
                }
                sql = sql + field.getName() + " " + field.getDbType() + ",";

            }
            if (PrimaryKeys != 0) {
                sql = sql + " PRIMARY KEY(";
                for (ColumnAttribute field : columns) {
                    if (field.isPrimaryKey()) {
                        sql = sql + field.getName() + ",";
                    }
                }

                // Drops the comma left after the last key name before the clause is closed.
                if (sql.endsWith(",")) {
                    sql = sql.substring(0, sql.length() - 1);
                }
                sql = sql + ")";

            } else {
                sql = sql + "_id INTEGER PRIMARY KEY AUTOINCREMENT";
            }
            if (sql.endsWith(",")) {
                sql = sql.substring(0, sql.length() - 1);
            }
            sql = sql + ")";
            db.execSQL(sql);
        }
    }

    /**
     * Clears the flag, then closes the connection. open() must have run at least once before this
     * is called.
     */
    public void close() {
        setRuning(false);
        db.close();
    }

    /**
     * Keeps the current connection when it is open and writable. Otherwise it closes any stale
     * handle and opens a new one. SQLiteOpenHelper invokes onCreate or onUpgrade inside
     * getWritableDatabase when the file is new or its stored version is older than dbVersion.
     * Returns true only when a new connection was opened.
     */
    private boolean open() {
        if ((db == null || !db.isOpen() || db.isReadOnly())) {
            if (db != null) {
                db.close();
            }
            SQLiteOpenHelper openHelper = new SQLiteOpenHelper(getContext(), dbName, null, dbVersion) {

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onDbUpgrade(db, oldVersion, newVersion);
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    // A new database always gets the SettingInfo table first, then the subclass
                    // hooks run.
                    createTable(SettingInfo.class, db);
                    autoCreateTable(db);
                    onDbCreate(db);
                }
            };
            db = openHelper.getWritableDatabase();
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private void start() {
        if (Stacks.size() == 0) {
            return;
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        } else {
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            } else if (thread.getState() == Thread.State.TERMINATED) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {

        setRuning(true);
        open();
        synchronized (Stacks) {
            while (Stacks.size() > 0) {
                // ExecuteStacks is used as a raw type, hence the cast. Removing index 0 keeps
                // first-in, first-out order.
                final ExecuteStackItem<?> item = (ExecuteStackItem<?>) Stacks.remove(0);
                boolean isError = false;
                List<?> rData = null;

                try {
                    if (item.isExecute()) {
                        db.execSQL(item.getSQL());
                    } else {
                        Cursor cursor = db.rawQuery(item.getSQL(), null);
                        // An empty result skips mapping, so rData stays null.
                        if (cursor.moveToFirst()) {
                            rData = fromCursor((Class<Object>) item.getResultItemClass(), cursor);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    isError = true;
                    Log.e("DbContext", e.getMessage(), e);
                }

                // Final copies let the posted Runnable capture the item's outcome.
                final boolean error = isError;
                if (item.getCallback() != null) {
                    final List<?> result = rData;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            item.getCallback().done(item.getId(), result, error);
                        }
                    });
                }
            }
        }
        setRuning(false);
        close();
        // Items queued after the lock was released are handled by running again on this same
        // thread.
        if (!Runing && (Stacks.size() > 0)) {
            run();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getDbName() {
        return dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    /**
     * create SQLite Db
     * 
     * @param db
     */
    public void onDbCreate(SQLiteDatabase db) {

    }

    /**
     * Called through SQLiteOpenHelper.onUpgrade when the stored version is older than dbVersion.
     * The default does nothing.
     */
    public void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns null for a null, closed or empty cursor; otherwise one new instance per row. Cursor
     * column names are lowercased and stripped of any prefix up to the first dot, so T.Name
     * matches a field named name. Fields with no matching column, or a NULL value, keep their
     * defaults. A row whose class cannot be instantiated is printed and skipped. The cursor is
     * closed before returning.
     */
    private synchronized <T> List<T> fromCursor(Class<T> clazz, Cursor cur) {
        List<T> list = null;
        try {
            if ((cur == null) || cur.isClosed() || !cur.moveToFirst())
                return null;
            list = new ArrayList<T>();
            if (!COLUMNS.containsKey(clazz)) {
                ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
                COLUMNS.put(clazz, fields);
            }
            ColumnAttribute[] fields = COLUMNS.get(clazz);
            Map<String, Integer> cols = new LinkedHashMap<String, Integer>();
            int i;
            for (i = 0; i < cur.getColumnCount(); i++) {
                String name = cur.getColumnName(i);
                name = name.toLowerCase(Locale.US);
                int index = name.indexOf('.');
                if (index != -1) {
                    name = name.substring(index + 1);
                }
                cols.put(name, i);
            }

            // The loop is do/while because moveToFirst above already placed the cursor on the
            // first row.
            do {
                try {
                    T entity = clazz.newInstance();
                    for (ColumnAttribute field : fields) {
                        try {
                            String fieldName = field.getName().toLowerCase(Locale.US);
                            if (cols.containsKey(fieldName)) {
                                int index = cols.get(fieldName);
                                if (!cur.isNull(index)) {
                                    // Type branches are tested in order and the first match wins.
                                    // Because int/Integer comes first, a field declared as Number
                                    // or Object also receives an Integer.
                                    if ((field.getField().getType().isAssignableFrom(Integer.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Integer.class))) {
                                        field.getField().set(entity, cur.getInt(index));
                                    }

                                    else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Boolean.class))) {
                                        try {
                                            int value = cur.getInt(index);
                                            // Only a stored 1 becomes true. For example, 2 or 0
                                            // read as false.
                                            field.getField().set(entity, value == 1);
                                        } catch (Exception e) {
                                            throw e;
                                        }
                                    } else if ((field.getField().getType().isAssignableFrom(Float.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Float.class))) {
                                        field.getField().set(entity, cur.getFloat(index));
                                    }
                                    else if ((field.getField().getType().isAssignableFrom(Long.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Long.class))
                                            || field.getField().getType().isAssignableFrom(Number.class)) {
                                        field.getField().set(entity, cur.getLong(index));
                                    } else if ((field.getField().getType().isAssignableFrom(Short.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Short.class))) {
                                        field.getField().set(entity, cur.getShort(index));
                                    } else if ((field.getField().getType().isAssignableFrom(Double.TYPE))
                                            || (field.getField().getType().isAssignableFrom(Double.class))) {
                                        field.getField().set(entity, cur.getDouble(index));
                                    } else {
                                        field.getField().set(entity, cur.getString(index));
                                    }
                                }
                            }
                        } catch (Exception e) {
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
            cur.close();
        } finally {
            cur.close();
        }
        return list;
    }

    /**
     * Lists only non-null fields, skipping _id, so the database supplies defaults and the
     * autoincrement key. Primitive fields are never null, so an int of 0 is always written.
     * Example: name "A", age 3 and a null note give INSERT INTO t(name,age)VALUES('A',3). Returns
     * null for an unmapped class.
     */
    private <T extends EntityInfo> String sqlInsert(T entity) {
        Class<T> clazz = (Class<T>) entity.getClass();
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        TableAttribute table = TABLES.get(clazz);
        ColumnAttribute[] fields = COLUMNS.get(clazz);

        if ((table == null) || (fields == null) || (fields.length == 0)) {
            return null;
        }

        String column = "(";
        String value = "VALUES(";

        for (ColumnAttribute field : fields) {
            String colName = field.getName();
            if ("_id".equalsIgnoreCase(colName)) {
                continue;
            }

            try {
                Object fieldValue = field.getField().get(entity);
                if (fieldValue == null) {
                    continue;
                }

                if (field.getField().getType().isAssignableFrom(String.class)) {
                    value = value + "'" + String.valueOf(fieldValue).replace("'", "''") + "',";
                }
                else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE)) ||
                        (field.getField().getType().isAssignableFrom(Boolean.class))) {
                    value = value
                            + ((fieldValue != null) ? (Boolean.valueOf(fieldValue.toString()) ? "1" : "0") : "0")
                                    + ",";
                } else {
                    value = value + String.valueOf(fieldValue) + ",";
                }
                // The column name is added only after its value, so a field that cannot be read
                // drops out of both lists and they stay aligned.
                column = column + colName + ",";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (column.endsWith(",")) {
            column = column.substring(0, column.length() - 1);
        }
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        column = column + ")";
        value = value + ")";
        // If every field was null or skipped, the column list is "()" and the row is inserted with
        // DEFAULT VALUES.
        return "INSERT INTO " + table.getName() + ("()".equals(column) ? " DEFAULT VALUES" : column + value);
    }

    /**
     * Sets every mapped column except _id, writing null for null fields, so all columns are
     * overwritten. Rows are selected by the primary keys, or by _id only when no key exists.
     * Example: key code 'X' and a null name give UPDATE t SET [code]='X',[name]=null WHERE 1=1
     * AND [code] ='X'. With neither keys nor _id, only WHERE 1=1 remains, which matches every row.
     */
    private <T extends EntityInfo> String sqlUpdate(T entity) {

        Class<T> clazz = (Class<T>) entity.getClass();
        if (!TABLES.containsKey(clazz)) {
            TableAttribute table = ReflectionAnnotated.getTable(clazz);
            TABLES.put(clazz, table);
        }
        if (!COLUMNS.containsKey(clazz)) {
            ColumnAttribute[] fields = ReflectionAnnotated.getColumns(clazz);
            COLUMNS.put(clazz, fields);
        }

        TableAttribute table = TABLES.get(clazz);
        ColumnAttribute[] fields = COLUMNS.get(clazz);

        if ((table == null) || (fields == null) || (fields.length == 0)) {
            return null;
        }
        String value = "";

        for (ColumnAttribute field : fields) {
            String colName = field.getName();
            if ("_id".equalsIgnoreCase(colName)) {
                continue;
            }

            try {
                Object fieldValue = field.getField().get(entity);
                // The value is read before the [col]= text is appended, so a field that cannot be
                // read leaves no dangling assignment.
                value = value + "[" + colName + "]=";

                if (fieldValue != null) {
                    if (field.getField().getType().isAssignableFrom(String.class)) {
                        value = value + "'" + String.valueOf(fieldValue).replace("'", "''") + "',";
                    }
                    else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE)) ||
                            (field.getField().getType().isAssignableFrom(Boolean.class))) {
                        value = value
                                + ((fieldValue != null) ? (Boolean.valueOf(fieldValue.toString()) ? "1" : "0") : "0")
                                        + ",";
                    } else {
                        value = value + String.valueOf(fieldValue) + ",";
                    }
                }else{
                    value += "null,";
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Drops the comma after the last assignment. Without it, the SET list would end in a
        // comma.
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }

        String sql = "UPDATE " + table.getName() + " SET " + value + " WHERE 1=1 ";
        int PrimaryKeys = 0;
        String id = "";

        // Same key-or-_id selection as getEntity(T), so update re-reads the row it changed.
        for (ColumnAttribute field : fields) {
            if ("_id".equalsIgnoreCase(field.getName())) {
                try {
                    Object fieldValue = field.getField().get(entity);
                    id = " AND _id=" + fieldValue;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (field.isPrimaryKey()) {
                PrimaryKeys++;
                String colName = field.getName();
                try {
                    Object fieldValue = field.getField().get(entity);
                    if (fieldValue == null) {
                        sql = sql + " AND [" + colName + "] IS NULL";
                    } else if (field.getField().getType().isAssignableFrom(String.class)) {
                        sql = sql + " AND [" + colName + "] ='" + String.valueOf(fieldValue).replace("'", "''") + "'";
                    }
                    else if ((field.getField().getType().isAssignableFrom(Boolean.TYPE)) ||
                            (field.getField().getType().isAssignableFrom(Boolean.class))) {
                        sql = sql + " AND [" + colName + "] =" + ((fieldValue != null) ? ((Boolean.valueOf(fieldValue.toString())) ? "1" : "0") : "0");
                    }
                    else {
                        sql = sql + " AND [" + colName + "] =" + String.valueOf(fieldValue);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        if ((PrimaryKeys == 0) && (!StringUtils.IsNullOrWhiteSpace(id))) {
            sql = sql + id;
        }
        return sql;
    }

    /**
     * Reports whether a direct call or the worker currently holds the database.
     */
    public boolean isRuning() {
        return Runing;
    }

    private void setRuning(boolean runing) {
        Runing = runing;
    }

}
