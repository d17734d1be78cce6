// Stand-in for LitePal 1.x's org.litepal.crud.DataSupport: a small ORM over the platform's SQLite.
// A table per model class (named after the class, made when first used) with LitePal's own
// autoincrement "id" plus a column per declared non-static, non-transient field of a simple type.
// Conditions are {whereClause, arg1, arg2...}; the args are bound as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataSupport {

    private static final String DB_NAME = "cybelia_baby.db";
    private static final Object LOCK = new Object();
    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    /** Row id once saved, 0 before. */
    private long baseObjId;

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            String where = clause(conditions);
            // "1" makes SQLite count the rows when everything is deleted.
            return db(modelClass).delete(modelClass.getSimpleName(), where == null ? "1" : where, args(conditions));
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        synchronized (LOCK) {
            if (collection == null || collection.isEmpty()) {
                return;
            }
            SQLiteDatabase db = db(collection.iterator().next().getClass());
            db.beginTransaction();
            try {
                for (T model : collection) {
                    model.save();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static <T> boolean isExist(Class<T> modelClass, String... conditions) {
        synchronized (LOCK) {
            return DatabaseUtils.queryNumEntries(db(modelClass), modelClass.getSimpleName(), clause(conditions),
                    args(conditions)) > 0;
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        StringBuilder where = new StringBuilder("id in (?");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            conditions[i + 1] = String.valueOf(ids[i]);
            if (i > 0) {
                where.append(",?");
            }
        }
        conditions[0] = where.append(")").toString();
        return query(modelClass, conditions, "id", null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static ClusterQuery offset(int value) {
        return new ClusterQuery().offset(value);
    }

    /** Inserts this object, or updates its row when it was saved before. */
    public boolean save() {
        synchronized (LOCK) {
            SQLiteDatabase db = db(getClass());
            ContentValues values = values(this, false);
            if (baseObjId > 0) {
                return db.update(getClass().getSimpleName(), values, "id = ?",
                        new String[]{String.valueOf(baseObjId)}) > 0;
            }
            // Unlike LitePal, which also writes the new row id into a model's own id field, the id
            // is kept only in baseObjId here, since columns leaves out any field named id.
            long id = db.insert(getClass().getSimpleName(), "id", values);
            if (id > 0) {
                baseObjId = id;
            }
            return id > 0;
        }
    }

    /** Updates every matching row with this object's fields that do not hold their type's default. */
    public int updateAll(String... conditions) {
        synchronized (LOCK) {
            ContentValues values = values(this, true);
            if (values.size() == 0) {
                return 0;
            }
            return db(getClass()).update(getClass().getSimpleName(), values, clause(conditions), args(conditions));
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        synchronized (LOCK) {
            List<T> list = new ArrayList<T>();
            List<Field> fields = columns(modelClass);
            Cursor cursor = db(modelClass).query(modelClass.getSimpleName(), null, clause(conditions),
                    args(conditions), null, null, order, limit);
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    // LitePal also fills a model's own id field from the id column, but here only
                    // baseObjId gets it.
                    T model = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (!cursor.isNull(index)) {
                            field.set(model, read(cursor, index, field.getType()));
                        } else if (!field.getType().isPrimitive()) {
                            field.set(model, null);
                        }
                    }
                    ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot read " + modelClass.getName(), e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /** The open database, reopened when the application context changed; the model's table made. */
    private static SQLiteDatabase db(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        // Unlike LitePal, which takes the database name and version from litepal.xml and adds
        // columns on upgrade, the name here is fixed and an existing table is never altered, so a
        // field added to a model after its table exists gets no column and is neither saved nor
        // loaded.
        if (sDb == null || !sDb.isOpen() || context != sDbContext) {
            sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            sDbContext = context;
            sTables.clear();
        }
        if (!sTables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(modelClass.getSimpleName()).append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            sDb.execSQL(sql.append(")").toString());
            sTables.add(modelClass);
        }
        return sDb;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // A field of the model named "id" would clash with LitePal's own id column.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && sqlType(field.getType()) != null && !field.getName().equalsIgnoreCase("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Unlike LitePal, which also maps char, byte and java.util.Date fields and keeps associations
     * between models, only these types get a column here; a field of any other type, including
     * another model, is neither saved nor loaded.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static ContentValues values(DataSupport model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String column = "\"" + field.getName() + "\"";
                if (skipDefaults && (value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot write " + model.getClass().getName(), e);
        }
        return values;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
