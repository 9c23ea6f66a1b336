/*
 * Working replacement for LitePal's model base class: each non-static field of the subclass is a
 * column, an "id" field the primary key, and List fields are stored as JSON arrays.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitePalSupport {

    private long baseObjId;

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static String createTableSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            // Only int, long, boolean and their wrappers get INTEGER columns and every other type
            // becomes TEXT, where LitePal gives each type it supports its own SQLite type, such as
            // REAL for float and double.
            boolean integer = type == int.class || type == long.class || type == boolean.class
                    || type == Integer.class || type == Long.class || type == Boolean.class;
            sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
        }
        return sql.append(")").toString();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof List) {
                    // A List is stored here as a JSON text column in the model's own table, while
                    // LitePal keeps a generic collection in a separate table for that field.
                    values.put(field.getName(), new JSONArray((List<?>) value).toString());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            if (baseObjId > 0) {
                db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                long id = db.insert(tableName(getClass()), null, values);
                if (id == -1) {
                    return false;
                }
                setId(this, id);
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePal.getDatabase(getClass()).delete(tableName(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    private static void setId(LitePalSupport model, long id) throws IllegalAccessException {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(model, (int) id);
                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(model, id);
                    }
                }
            }
        }
    }

    public static <T extends LitePalSupport> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (List.class.isAssignableFrom(type)) {
                    field.set(model, readList(field, cursor.getString(index)));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("cannot read a " + modelClass.getName(), e);
        }
    }

    private static List<Object> readList(Field field, String json) throws JSONException {
        Type elementType = Object.class;
        if (field.getGenericType() instanceof ParameterizedType) {
            elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        JSONArray array = new JSONArray(json);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (elementType == Integer.class) {
                list.add(array.getInt(i));
            } else if (elementType == Long.class) {
                list.add(array.getLong(i));
            } else {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
