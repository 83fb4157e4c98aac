// Stand-in written for this project for xUtils 2's DbUtils: stores entity objects in an
// android.database SQLite file, one table per class, one column per field of a plain type; the
// key is the @Id field (or a field named "id"), numbered by SQLite when it is 0 or null.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class,
            short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class);
    private static final List<Class<?>> REALS = Arrays.<Class<?>>asList(float.class, Float.class, double.class, Double.class);

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** A value as bound to SQL: booleans as 1/0, the rest as text that the column type converts. */
    public static String sqlValue(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        return value == null ? null : value.toString();
    }

    public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        if (tables.contains(type)) return;
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (");
        for (Field f : fields(type)) {
            sql.append('"').append(f.getName()).append("\" ").append(columnType(f.getType()));
            if (f.equals(id)) sql.append(autoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        try {
            db.execSQL(sql.toString());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        tables.add(type);
    }

    public synchronized void dropTable(Class<?> type) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table(type));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        tables.remove(type);
    }

    public synchronized void save(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        try {
            db.delete(table(type), "\"" + id.getName() + "\" = ?", new String[]{sqlValue(id.get(entity))});
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> T findById(Class<T> type, Object idValue) throws DbException {
        List<T> list = query(type, "\"" + idField(type).getName() + "\" = ?", new String[]{sqlValue(idValue)}, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector.entityType, selector.where, selector.args, " LIMIT 1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * A class with no table yet gets one here, and the result is an empty list; the find methods
     * of xUtils 2 return null when the table does not exist.
     */
    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null, "");
    }

    private void write(Object entity, int conflict) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        try {
            ContentValues values = new ContentValues();
            for (Field f : fields(type)) {
                Object v = f.get(entity);
                boolean newKey = f.equals(id) && autoId(id) && (v == null || ((Number) v).longValue() == 0);
                if (!newKey) values.put(f.getName(), sqlValue(v));
            }
            long rowId = db.insertWithOnConflict(table(type), null, values, conflict);
            if (rowId == -1) throw new DbException("insert into " + table(type) + " failed");
            // The new row id is written back on save here as well; in xUtils 2, plain save leaves
            // the id field unchanged and only the binding saves set it.
            if (autoId(id) && !values.containsKey(id.getName())) {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String tail) throws DbException {
        createTableIfNotExist(type);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table(type) + (where == null ? "" : " WHERE " + where) + tail, args)) {
            Constructor<T> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T entity = make.newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(entity, read(c, i, f.getType()));
                }
                list.add(entity);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    private static String table(Class<?> type) {
        return "\"" + type.getName().replace('.', '_') + "\"";
    }

    private static String columnType(Class<?> t) {
        return INTEGERS.contains(t) ? "INTEGER" : REALS.contains(t) ? "REAL" : t == String.class ? "TEXT" : null;
    }

    private static boolean autoId(Field id) {
        return Arrays.asList(int.class, Integer.class, long.class, Long.class).contains(id.getType());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of other types, such as char, byte[] or java.util.Date, get no column and
                // are neither stored nor read back here, whereas xUtils 2 converts those types
                // too.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && columnType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) throws DbException {
        Field named = null;
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (f.getName().equals("id")) named = f;
        }
        if (named == null) throw new DbException(type.getName() + " has no @Id field");
        return named;
    }
}
