/*
 * Reads Table and Column annotations by reflection and turns them into TableAttribute and
 * ColumnAttribute holders with defaults filled in. getColumns walks the fields of a class and all
 * its superclasses through getAllFields, keeps those carrying Column, and sorts them by Order.
 * Blank names fall back to the class or field name, and a blank DbType is inferred from the
 * field's Java type.
 */
package vn.com.welrinix.library.data.mapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import vn.com.welrinix.library.core.StringUtils;

public final class ReflectionAnnotated {
    public static Table.TableAttribute getTable(Class<?> clss) {
        Table attr = clss.getAnnotation(Table.class);
        // A class with no Table annotation gives null; because Table is @Inherited, a subclass of
        // an annotated class still gets one.
        if (attr == null) return null;
        Table.TableAttribute ta = new Table.TableAttribute();
        ta.setName(attr.Name());
        // Example: a class Table1 annotated with no Name gets the table name Table1.
        if (StringUtils.IsNullOrWhiteSpace(ta.getName()))
            ta.setName(clss.getSimpleName());

        return ta;
    }

    public static Column.ColumnAttribute[] getColumns(Class<?> clss) {
        ArrayList<Column.ColumnAttribute> columns = new ArrayList<>();
        for (Field fd : getAllFields(clss)) {
            Column.ColumnAttribute col = getColumn(fd);
            if (col != null)
                columns.add(col);
        }
        Column.ColumnAttribute[] array = new Column.ColumnAttribute[columns.size()];
        array = columns.toArray(array);
        // Ascending by Order, so orders 2, 0, 1 come out 0, 1, 2; ties keep the unspecified
        // HashMap order from getAllFields.
        Arrays.sort(array, new Comparator<Column.ColumnAttribute>() {
            @Override
            public int compare(Column.ColumnAttribute lhs, Column.ColumnAttribute rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        return array;
    }

    /**
     * Lay tat ca cac thuoc tinh, ke ca cua cac lop cha.
     */
    public static Field[] getAllFields(Class klass) {
        Map<String, Field> fields = new HashMap<>();
        final Field[] declared = klass.getDeclaredFields();
        for (Field f : declared) {
            if (!fields.containsKey(f.getName())) {
                fields.put(f.getName(), f);
            }
        }
        // The recursion stops at Object, whose superclass is null.
        if (klass.getSuperclass() != null) {
            final Field[] supefields = getAllFields(klass.getSuperclass());
            for (Field f : supefields) {
                // A subclass field hides a same-named superclass field, because the subclass entry
                // is stored first and the parent's is then skipped.
                if (!fields.containsKey(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
        }
        // The array follows HashMap iteration order, not declaration order.
        return fields.values().toArray(new Field[0]);
    }

    public static Column.ColumnAttribute getColumn(Field field) {

        Column attr = field.getAnnotation(Column.class);
        if (attr == null) return null;
        // Made accessible so callers can read and write private fields through getField().
        field.setAccessible(true);
        Column.ColumnAttribute col = new Column.ColumnAttribute(field);
        col.setName(attr.Name());
        col.setDisplay(attr.Display());
        col.setOrder(attr.Order());
        col.setDbType(attr.DbType());
        col.setPrimaryKey(attr.IsPrimaryKey());
        col.setCanBeNull(attr.CanBeNull());
        if (StringUtils.IsNullOrWhiteSpace(col.getName()))
            col.setName(field.getName());
        if (StringUtils.IsNullOrWhiteSpace(col.getDbType())) {
            // A primary key is always NOT NULL; any other column follows CanBeNull.
            String canbenull = "NOT NULL";
            if (!col.isPrimaryKey() && col.CanBeNull())
                canbenull = "NULL";

            // Tests whether the field type is a supertype of each listed class, so int, long,
            // boolean and their boxed types all map to INTEGER, and so do fields typed Number or
            // Object; e.g. an int key becomes INTEGER NOT NULL and a plain String field becomes
            // TEXT NULL.
            if (field.getType().isAssignableFrom(int.class)
                    | field.getType().isAssignableFrom(long.class)
                    | field.getType().isAssignableFrom(float.class)
                    | field.getType().isAssignableFrom(double.class)
                    | field.getType().isAssignableFrom(boolean.class)
                    | field.getType().isAssignableFrom(Number.class)
                    | field.getType().isAssignableFrom(Float.class)
                    | field.getType().isAssignableFrom(Integer.class)
                    | field.getType().isAssignableFrom(Double.class)
                    | field.getType().isAssignableFrom(Long.class)
                    | field.getType().isAssignableFrom(Boolean.class))
                col.setDbType("INTEGER " + canbenull);
            else
                col.setDbType("TEXT " + canbenull);
        }
        return col;
    }

}
