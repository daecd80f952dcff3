/*
 * Gives entity subclasses reflective access to their public fields: lookup of a value by field
 * name, a delimited text dump, export to a JSONObject and import from one. getValue, get,
 * _toString and toJSON all work from Class.getField/getFields, so they only see public fields,
 * inherited ones included. bindFrom works from the column list that ReflectionAnnotated.getColumns
 * reports for the runtime class. It converts each JSON value according to the Java type of the
 * target field. The only state is the public fields themselves, starting with the annotated _id.
 */
package vn.com.welrinix.library.entities;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.ReflectionAnnotated;

public abstract class BaseInfo implements Serializable {

    /**
     * Id
     */
    @Column
    public long _id;
    
    /**
     * Returns null both when the field is missing and when its value is null, so callers can't
     * tell the two apart. The cast to T is unchecked because of erasure, so a wrong T shows up as
     * a ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("hiding")
    public <T> T getValue(String PropertyName){
        T obj =  null;
        Class<?> cls = this.getClass();
        try {
            // getField only finds public fields; a private or unknown name ends in
            // NoSuchFieldException, a printed stack trace and a null result.
            Field f = cls.getField(PropertyName);
            try {
                obj =  (T)f.get(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * Primitive fields come back boxed, e.g. _id as a Long.
     */
    public Object get(String PropertyName){
        Object obj =  null;
        Class<?> cls = this.getClass();
        try {
            Field f = cls.getField(PropertyName);
            try {
                obj =  f.get(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * Each non-null field becomes name[*]value[****], so _id = 5 gives "_id[*]5[****]". Fields
     * follow whatever order getFields returns, and public static fields are included too.
     */
    public String _toString(){
        StringBuffer result = new StringBuffer();
        Field[] fields = this.getClass().getFields();
        if (fields == null || fields.length <= 0)
            return result.toString();
        
        for (Field field : fields) {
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

    
    
    public JSONObject toJSON(){
        JSONObject result = null;
        Field[] fields = this.getClass().getFields();
        if (fields == null || fields.length <= 0)
            return null;
        result = new JSONObject();
        for (Field field : fields) {
            try {
                if (field.get(this)==null){
                    // org.json's put with a null value removes the name, so null fields are left
                    // out of the result instead of being stored as JSON null.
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
                    // Because isAssignableFrom is used on the field type, a field declared as
                    // Number or Object also matches Integer.class here and is read with getInt.
                    if (field.getType().isAssignableFrom(int.class) || field.getType().isAssignableFrom(Integer.class)){
                        field.set(this, json.getInt(fieldName));
                    }else if (field.getType().isAssignableFrom(long.class) || field.getType().isAssignableFrom(Long.class)){
                        field.set(this, json.getLong(fieldName));
                    }else if (field.getType().isAssignableFrom(double.class) || field.getType().isAssignableFrom(Double.class)){
                        field.set(this, json.getDouble(fieldName));
                    }else if (field.getType().isAssignableFrom(float.class) || field.getType().isAssignableFrom(Float.class)){
                        field.set(this, (float) json.getDouble(fieldName));
                    }else if (field.getType().isAssignableFrom(boolean.class) || field.getType().isAssignableFrom(Boolean.class)){
                        // Reading as a string accepts JSON true/false as well as "1"/"0" and their
                        // quoted forms; anything else goes to getBoolean, whose failure is
                        // swallowed below.
                        String value = json.getString(fieldName);
                        if ("true".equalsIgnoreCase(value)) field.set(this, true);
                        else if ("false".equalsIgnoreCase(value)) field.set(this, false);
                        else if ("1".equalsIgnoreCase(value)) field.set(this, true);
                        else if ("0".equalsIgnoreCase(value)) field.set(this, false);
                        else field.set(this, json.getBoolean(fieldName));
                    }else if (field.getType().isAssignableFrom(Date.class)){
                        String value = json.getString(fieldName);
                        // A new formatter on each call avoids sharing a SimpleDateFormat, which is
                        // not thread-safe. It parses with the default locale and time zone, and
                        // falls back to the ISO-like pattern only when the first pattern fails.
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
                        // Any other type gets the string form, so a field that can't hold a String
                        // throws IllegalArgumentException, and the field is left unchanged.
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
