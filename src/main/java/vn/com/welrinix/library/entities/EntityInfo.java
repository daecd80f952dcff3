/*
 * Gives entity subclasses reflective access by name to their fields of any visibility. Single
 * lookups walk the superclass chain with getDeclaredField and call setAccessible before reading.
 * Whole-object operations (keys, _toString, toJSON) use ReflectionAnnotated.getAllFields, while
 * set, displayFields and bindFrom use the annotated columns from ReflectionAnnotated.getColumns.
 * set matches on the column name and parses the value from its string form. bindFrom instead uses
 * the Java field name as the JSON key. Unlike BaseInfo, no _id field is declared here.
 */
package vn.com.welrinix.library.entities;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.ReflectionAnnotated;

public abstract class EntityInfo implements Serializable {
    
    /**
     * A fixed value keeps earlier serialized instances readable; changing it makes deserializing
     * them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7552980165716368288L;

    /**
     * A field declared on cls or one of its superclasses, or null so that callers fall back to
     * inherited public fields.
     */
    private static Field getDeclaredField(Class<?> cls, String name) {
        // Searches from the runtime class upward, so a subclass field shadows a same-named field
        // in a superclass. The loop ends with null once it steps past Object.
        for (; cls != null; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    /**
     * The getField fallback is only reached when no class in the chain declares the name, which
     * leaves public constants inherited from interfaces. Missing names still return null, as does
     * a null value.
     */
    @SuppressWarnings("hiding")
    public <T> T getValue(String PropertyName){
        T obj =  null;
        Class<?> cls = this.getClass();
        try {
            Field f = getDeclaredField(cls, PropertyName);
            if (f == null){
                f = cls.getField(PropertyName);
            }
            if (f != null){
                // Required for private and protected fields. Without it, f.get throws
                // IllegalAccessException and the method returns null.
                if (!f.isAccessible())
                    f.setAccessible(true);
                try {
                    obj =  (T)f.get(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * Same lookup as getValue; primitive values come back boxed.
     */
    public Object get(String PropertyName){
        Object obj =  null;
        Class<?> cls = this.getClass();
        try {
            Field f = getDeclaredField(cls, PropertyName);
            if (f == null){
                f = cls.getField(PropertyName);
            }
            if (f != null){
                if (!f.isAccessible())
                    f.setAccessible(true);
                try {
                    obj =  f.get(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * set value of field
     * @param fieldName required field
     * @param value value to set to the field, ignored when null or blank
     */
    public void set(String fieldName,  Object value){
        // get field in column annotation
        if (!StringUtils.IsNullOrWhiteSpace(value)){
            // The loop does not stop at the first match, so every column whose name matches is
            // assigned. Parse or type failures are caught per column and leave that field
            // unchanged.
            Column.ColumnAttribute[] columns = ReflectionAnnotated.getColumns(this.getClass()); 
            for (Column.ColumnAttribute column : columns) {
                // Matching ignores case, so "AGE" selects a column named "age".
                boolean b = column.getName().equalsIgnoreCase(fieldName);
                try {
                    if (b) {
                        // "12" stores 12, while "12.5" throws NumberFormatException, which is
                        // printed and leaves the field unchanged.
                        if (column.getField().getType().isAssignableFrom(int.class) || column.getField().getType().isAssignableFrom(Integer.class)){
                            column.getField().set(this, Integer.parseInt(value.toString()));
                        }else if (column.getField().getType().isAssignableFrom(boolean.class) || column.getField().getType().isAssignableFrom(Boolean.class)){
                            try {
                                // Booleans are taken only from integers: "1" gives true, "0" or
                                // "2" give false, and "true" fails to parse, so the field is
                                // unchanged. The rethrow hands the error to the outer catch.
                                int intVal = Integer.parseInt(value.toString());
                                column.getField().set(this, intVal == 1);
                            } catch (Exception e) {
                                throw e;
                            }
                            
                        }else if (column.getField().getType().isAssignableFrom(float.class) || column.getField().getType().isAssignableFrom(Float.class)){
                            column.getField().set(this, Float.parseFloat(value.toString()));
                        }else if (column.getField().getType().isAssignableFrom(long.class) 
                                || column.getField().getType().isAssignableFrom(Long.class)
                                || column.getField().getType().isAssignableFrom(Number.class)){
                            column.getField().set(this, Long.parseLong(value.toString()));
                        }else if (column.getField().getType().isAssignableFrom(short.class) || column.getField().getType().isAssignableFrom(Short.class)){
                            column.getField().set(this, Short.parseShort(value.toString()));
                        }else if (column.getField().getType().isAssignableFrom(double.class) || column.getField().getType().isAssignableFrom(Double.class)){
                            column.getField().set(this, Double.parseDouble(value.toString()));
                        }else{
                            // Other fields get value.toString(). A field type that can't hold a
                            // String throws IllegalArgumentException, which is caught below.
                            column.getField().set(this, value.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        }
        
    }
    
    /**
     * Returns null when the field is missing or its value is null. Every other value, whatever its
     * type, ends in toString(), e.g. Boolean true gives "true".
     */
    public String getString(String PropertyName){
        Object obj = get(PropertyName);
        if (obj == null) return null;
        if (obj.getClass().isAssignableFrom(int.class) || obj.getClass().isAssignableFrom(Integer.class)
                || obj.getClass().isAssignableFrom(long.class) || obj.getClass().isAssignableFrom(Long.class)
                || obj.getClass().isAssignableFrom(double.class) || obj.getClass().isAssignableFrom(Double.class)
                || obj.getClass().isAssignableFrom(float.class) || obj.getClass().isAssignableFrom(Float.class)
                || obj.getClass().isAssignableFrom(boolean.class) || obj.getClass().isAssignableFrom(Boolean.class) 
                || obj.getClass().isAssignableFrom(Date.class)){
            
        }
        
        return obj.toString();
    }
    
    /**
     * get all field names of class
     * @return Set<String> key name
     */
    public Set<String> keys(){
        // Names are collected in a HashSet, so the result has no order, and two fields with the
        // same name appear once.
        Set<String> result = new HashSet<String>();
        Field[] fields = ReflectionAnnotated.getAllFields(this.getClass());
        for (Field field : fields) {
            result.add(field.getName());
        }
        return result;
    }
    /**
     * attributes to display on view
     * @return key: field name, value: name to display
     */
    public LinkedHashMap<String, String> displayFields(){
    	// Keeps the order getColumns returns. If a column name repeats, the later display text
    	// replaces the earlier one but the key stays in its first position.
    	LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        Column.ColumnAttribute[] fields = ReflectionAnnotated.getColumns(this.getClass());
        for (Column.ColumnAttribute column : fields) {
            result.put(column.getName(), column.getDisplay());
        }
        return result;
    }
    
    /**
     * Same name[*]value[****] format as BaseInfo, but over getAllFields, so non-public fields are
     * dumped as well.
     */
    public String _toString(){
        StringBuffer result = new StringBuffer();
        Field[] fields = ReflectionAnnotated.getAllFields(this.getClass());
        if (fields == null || fields.length <= 0)
            return result.toString();
        
        for (Field field : fields) {
            // Without this, private fields throw IllegalAccessException and are only logged and
            // skipped.
            if (!field.isAccessible())
                field.setAccessible(true);
            String fieldName = field.getName();
            try {
                if (field.get(this)==null)
                    continue;
                result.append(fieldName);
                result.append("[*]");
                result.append(field.get(this).toString());
                result.append("[****]");
            } catch (IllegalArgumentException e) {
                Log.w("_toString " + getClass().getName(), fieldName, e);
            } catch (IllegalAccessException e) {
                Log.w("_toString " + getClass().getName(), fieldName, e);
            }
        }
        
        return result.toString();
    }

    
    
    /**
     * Returns null when getAllFields yields nothing; otherwise each non-null field is put under
     * its Java name.
     */
    public JSONObject toJSON(){
        JSONObject result = null;
        Field[] fields = ReflectionAnnotated.getAllFields(this.getClass());
        if (fields == null || fields.length <= 0)
            return null;
        result = new JSONObject();
        for (Field field : fields) {
            if (!field.isAccessible())
                field.setAccessible(true);
            try {
                if (field.get(this)==null){
                    // org.json's put with null removes the name, so null fields are absent from
                    // the JSON rather than stored as JSON null.
                    result.put(field.getName(), null);
                }else {
                    result.put(field.getName(), field.get(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    @SuppressLint("SimpleDateFormat")
    public void bindFrom(JSONObject json){
        if (json == null)
            return;
        
        Column.ColumnAttribute[] columns = ReflectionAnnotated.getColumns(this.getClass());
        if (columns == null || columns.length == 0)
            return;
        
        for (Column.ColumnAttribute column : columns) {
            Field field = column.getField();
            String fieldName = field.getName();
            
            try {
                if (!json.isNull(fieldName)){
                    if (field.getType().isAssignableFrom(int.class) || field.getType().isAssignableFrom(Integer.class)){
                        field.set(this, json.getInt(fieldName));
                    }else if (field.getType().isAssignableFrom(long.class) || field.getType().isAssignableFrom(Long.class)){
                        field.set(this, json.getLong(fieldName));
                    }else if (field.getType().isAssignableFrom(double.class) || field.getType().isAssignableFrom(Double.class)){
                        field.set(this, json.getDouble(fieldName));
                    }else if (field.getType().isAssignableFrom(float.class) || field.getType().isAssignableFrom(Float.class)){
                        field.set(this, (float) json.getDouble(fieldName));
                    }else if (field.getType().isAssignableFrom(boolean.class) || field.getType().isAssignableFrom(Boolean.class)){
                        // Accepts "true"/"false" in any case and "1"/"0"; other text falls through
                        // to getBoolean, and its failure is swallowed.
                        String value = json.getString(fieldName);
                        if ("true".equalsIgnoreCase(value)) field.set(this, true);
                        else if ("false".equalsIgnoreCase(value)) field.set(this, false);
                        else if ("1".equalsIgnoreCase(value)) field.set(this, true);
                        else if ("0".equalsIgnoreCase(value)) field.set(this, false);
                        else field.set(this, json.getBoolean(fieldName));
                    }else if (field.getType().isAssignableFrom(Date.class)){
                        String value = json.getString(fieldName);
                        // A formatter is created per call because SimpleDateFormat is not
                        // thread-safe. The "yyyy-MM-dd HH:mm:ss" pattern is tried only after the
                        // first pattern fails to parse.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        try {
                            field.set(this, sdf.parse(value));
                        } catch (ParseException e) {
                            try {
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                field.set(this, sdf.parse(value));
                            } catch (ParseException e1) {
                                Log.w("BINDJSON " + getClass().getName(), fieldName, e1);
                            }
                        }
                    }else{
                        field.set(this, json.getString(fieldName)); 
                    }
                }
                
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (Exception e) {
            }
            
        }
    }
}
