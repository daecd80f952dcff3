/*
 * Defines a runtime field annotation that describes a database column, plus ColumnAttribute, the
 * mutable holder that ReflectionAnnotated.getColumn fills from the annotation and the reflected
 * Field. The annotation's empty name and type defaults are replaced there by the field name and an
 * inferred SQL type. ColumnAttribute identity rests only on Name, compared case-insensitively, so
 * holders for different fields that share a name are equal.
 */
package vn.com.welrinix.library.data.mapping;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Locale;

import vn.com.welrinix.library.core.StringUtils;

@Target({ElementType.FIELD})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Column {
    String Name() default "";

    String Display() default "";

    // Sort key for ReflectionAnnotated.getColumns, where lower values come first.
    int Order() default 0;

    // Left empty, getColumn infers INTEGER or TEXT plus NULL or NOT NULL from the field's Java
    // type.
    String DbType() default "";

    boolean IsPrimaryKey() default false;

    // Ignored for primary keys when the type is inferred, since those always get NOT NULL.
    boolean CanBeNull() default true;

    public static class ColumnAttribute {
        private String Name = null;
        private String Display = null;
        private int Order = 0;
        private String DbType = null;
        private boolean PrimaryKey = false;
        private boolean CanBeNull = true;
        private final Field field;

        public ColumnAttribute(Field field) {
            this.field = field;
        }

        public String getDisplay() {
            return Display;
        }

        public void setDisplay(String display) {
            Display = display;
        }

        public int getOrder() {
            return Order;
        }

        public void setOrder(int order) {
            Order = order;
        }

        public boolean CanBeNull() {
            return CanBeNull;
        }

        public void setCanBeNull(boolean canBeNull) {
            CanBeNull = canBeNull;
        }

        public boolean isPrimaryKey() {
            return PrimaryKey;
        }

        public void setPrimaryKey(boolean primaryKey) {
            PrimaryKey = primaryKey;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getDbType() {
            return DbType;
        }

        public void setDbType(String dbType) {
            DbType = dbType;
        }

        public Field getField() {
            return field;
        }

        @Override
        public int hashCode() {
            // Lower-casing with a fixed locale lines up with the case-insensitive compare in
            // equals, so equal names share a hash; all blank names hash to 0, matching equals,
            // which treats any two blank names as equal.
            return StringUtils.IsNullOrWhiteSpace(this.Name) ? 0 : this.Name.toLowerCase(Locale.US).hashCode() * 10000;

        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                // The cast assumes obj is a ColumnAttribute; any other type throws
                // ClassCastException.
                final ColumnAttribute attr = (ColumnAttribute) obj;
                // Blank matches blank; a blank name against a set name leaves result false.
                if (StringUtils.IsNullOrWhiteSpace(attr.Name) && StringUtils.IsNullOrWhiteSpace(this.Name)) {
                    result = true;
                } else if (!StringUtils.IsNullOrWhiteSpace(attr.Name) && !StringUtils.IsNullOrWhiteSpace(this.Name)) {
                    result = this.Name.equalsIgnoreCase(attr.Name);
                }
            }
            return result;
        }
    }
}
