// Stand-in for xUtils 2 DbUtils: stores annotated entity objects in one SQLite database per app, one table per class, written for this app.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Table: @Table.name, else the class name with '.' replaced by '_'. Columns: every non-static,
 * non-transient field of a simple type (String, primitives and their boxes, char, java.util.Date as
 * milliseconds), superclass fields included, named by @Column.column or the field name. A field
 * named id or _id of type int or long (or their boxes) is the autoincrement primary key. Tables are
 * created by the first save, which also runs @Table.execAfterTableCreated once. Entities are built
 * with their no-argument constructor.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<Context, DbUtils> INSTANCES = new WeakHashMap<Context, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** One DbUtils, on the database file xUtils.db, per application context. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DbUtils db = INSTANCES.get(app);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(app, db);
		}
		return db;
	}

	/** All rows of the class's table, or null when the table has not been created yet. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		TableInfo table = table(entityType);
		try {
			if (!exists(table)) {
				return null;
			}
			List<T> list = new ArrayList<T>();
			Cursor cursor = database.rawQuery("SELECT * FROM " + quote(table.name), null);
			try {
				while (cursor.moveToNext()) {
					list.add(entityType.cast(read(table, cursor)));
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (SQLException | IllegalStateException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Only the selector's entity type is used in this stub, so its where clause, order and limit
	 * have no effect and every row of the table comes back. xUtils builds the query from the whole
	 * selector.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return findAll((Class<T>) selector.getEntityType());
	}

	/** Inserts the entity as a new row; its id field is not changed. */
	public synchronized void save(Object entity) throws DbException {
		insert(table(entity.getClass()), entity);
	}

	/** Inserts the entity as a new row and writes the row id into its id field; false when it has none. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		TableInfo table = table(entity.getClass());
		long rowId = insert(table, entity);
		if (table.id == null || rowId == -1) {
			return false;
		}
		try {
			Class<?> type = table.id.getType();
			if (type == int.class || type == Integer.class) {
				table.id.set(entity, (int) rowId);
			} else {
				table.id.set(entity, rowId);
			}
			return true;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the entity's row by its id; does nothing when the table does not exist. */
	public synchronized void delete(Object entity) throws DbException {
		TableInfo table = table(entity.getClass());
		if (table.id == null) {
			throw new DbException(entity.getClass().getName() + " has no id field");
		}
		try {
			if (exists(table)) {
				Object id = table.id.get(entity);
				database.execSQL("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.idColumn) + "=?",
						new Object[] { id });
			}
		} catch (SQLException | IllegalStateException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Deletes every row of the class's table; does nothing when the table does not exist. */
	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		TableInfo table = table(entityType);
		try {
			if (exists(table)) {
				database.execSQL("DELETE FROM " + quote(table.name));
			}
		} catch (SQLException | IllegalStateException e) {
			throw new DbException(e);
		}
	}

	private long insert(TableInfo table, Object entity) throws DbException {
		try {
			createTableIfNeeded(table);
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			// The id is an autoincrement: whatever the entity holds, the row gets a new one.
			for (int i = 0; i < table.fields.size(); i++) {
				if (i > 0) {
					names.append(',');
					marks.append(',');
				}
				names.append(quote(table.columns.get(i)));
				marks.append('?');
				values.add(toDb(table.fields.get(i).get(entity)));
			}
			String sql = "INSERT INTO " + quote(table.name)
					+ (values.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				for (int i = 0; i < values.size(); i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
				}
				return statement.executeInsert();
			} finally {
				statement.close();
			}
		} catch (SQLException | IllegalStateException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNeeded(TableInfo table) {
		if (exists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		boolean first = true;
		if (table.id != null) {
			sql.append(quote(table.idColumn)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			first = false;
		}
		for (int i = 0; i < table.fields.size(); i++) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(table.columns.get(i))).append(' ').append(sqlType(table.fields.get(i).getType()));
		}
		sql.append(')');
		database.beginTransaction();
		try {
			database.execSQL(sql.toString());
			if (!TextUtils.isEmpty(table.execAfterTableCreated)) {
				database.execSQL(table.execAfterTableCreated);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private boolean exists(TableInfo table) {
		return DatabaseUtils.longForQuery(database,
				"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
				new String[] { table.name }) > 0;
	}

	private static Object read(TableInfo table, Cursor cursor) throws DbException {
		try {
			Constructor<?> constructor = table.type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			if (table.id != null) {
				setField(entity, table.id, cursor, cursor.getColumnIndex(table.idColumn));
			}
			for (int i = 0; i < table.fields.size(); i++) {
				setField(entity, table.fields.get(i), cursor, cursor.getColumnIndex(table.columns.get(i)));
			}
			return entity;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static void setField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = field.getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			value = cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			value = (byte) cursor.getInt(index);
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			value = cursor.getDouble(index);
		} else if (type == boolean.class || type == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (type == char.class || type == Character.class) {
			String s = cursor.getString(index);
			if (s.isEmpty()) {
				return;
			}
			value = s.charAt(0);
		} else {
			value = new Date(cursor.getLong(index));
		}
		field.set(entity, value);
	}

	private static Object toDb(Object value) {
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Character) {
			return value.toString();
		}
		return value;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/**
	 * Only these types become columns in this stub, and fields of other types are skipped without
	 * error. xUtils also stores other types through its column converters, such as byte[] as a
	 * BLOB.
	 */
	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Date.class || type == Integer.class
				|| type == Long.class || type == Short.class || type == Byte.class || type == Float.class
				|| type == Double.class || type == Boolean.class || type == Character.class;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null && !TextUtils.isEmpty(column.column()) ? column.column() : field.getName();
	}

	private static synchronized TableInfo table(Class<?> type) {
		TableInfo info = TABLES.get(type);
		if (info == null) {
			info = new TableInfo(type);
			TABLES.put(type, info);
		}
		return info;
	}

	private static final class TableInfo {
		final Class<?> type;
		final String name;
		final String execAfterTableCreated;
		Field id;
		String idColumn;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();

		TableInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null && !TextUtils.isEmpty(table.name()) ? table.name() : type.getName().replace('.', '_');
			execAfterTableCreated = table != null ? table.execAfterTableCreated() : null;

			List<Field> all = new ArrayList<Field>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
							&& isSimple(field.getType())) {
						all.add(field);
					}
				}
			}
			// A field counts as the id here only by its name. xUtils also accepts a field marked
			// with its @Id annotation, which this stub never reads.
			for (Field field : all) {
				Class<?> t = field.getType();
				if (id == null && (field.getName().equals("id") || field.getName().equals("_id"))
						&& (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
					field.setAccessible(true);
					id = field;
					idColumn = columnName(field);
				}
			}
			for (Field field : all) {
				String column = columnName(field);
				if (field == id || column.equalsIgnoreCase(idColumn) || containsIgnoreCase(columns, column)) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
				columns.add(column);
			}
		}

		private static boolean containsIgnoreCase(List<String> names, String name) {
			for (String n : names) {
				if (n.equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}
	}
}
