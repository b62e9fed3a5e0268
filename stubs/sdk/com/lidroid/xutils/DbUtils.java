// Stand-in for xUtils 2 DbUtils: a small ORM over Android's SQLite. One table per entity class,
// named after the class, one column per String/int/long/boolean/double field; the @Id field is the
// primary key. Values always go in as bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		int oldVersion = database.getVersion();
		// Without a listener the old tables stay as they are, whereas xUtils drops them on a
		// version change.
		if (oldVersion != config.dbVersion) {
			if (oldVersion != 0 && config.dbUpgradeListener != null) {
				config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
			}
			database.setVersion(config.dbVersion);
		}
	}

	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	public void save(Object entity) throws DbException {
		try {
			database.insertOrThrow(table(entity.getClass()), null, values(entity));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity) throws DbException {
		try {
			Field id = idField(entity.getClass());
			database.update(table(entity.getClass()), values(entity), quote(id.getName()) + "=?", new String[]{String.valueOf(id.get(entity))});
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = query(entityType, quote(idField(entityType).getName()) + "=?", new String[]{String.valueOf(idValue)}, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = query(entityType, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// Only the entity type is used, so the selector's conditions, order and limit are ignored.
		// A missing table gives an empty list here, where xUtils returns null.
		return query((Class<T>) selector.getEntityType(), null, null, null);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			database.delete(table(entityType), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void close() {
		database.close();
	}

	private <T> List<T> query(Class<T> entityType, String where, String[] args, String limit) throws DbException {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.query(table(entityType), null, where, args, null, null, null, limit);
			while (cursor.moveToNext()) {
				T entity = entityType.getDeclaredConstructor().newInstance();
				for (Field field : columns(entityType)) {
					int i = cursor.getColumnIndex(field.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(entity, cursor.getString(i));
					} else if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(i));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(i));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(i) != 0);
					} else {
						field.set(entity, cursor.getDouble(i));
					}
				}
				list.add(entity);
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The table's name, creating the table on first use. */
	private String table(Class<?> entityType) throws DbException {
		// Tables are named by the simple class name; xUtils uses the full class name with dots
		// turned into underscores, unless @Table names the table.
		String name = quote(entityType.getSimpleName());
		if (!createdTables.contains(entityType)) {
			Field id = idField(entityType);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			for (Field field : columns(entityType)) {
				Class<?> type = field.getType();
				sql.append(quote(field.getName())).append(type == String.class ? " TEXT"
						: type == double.class || type == Double.class ? " REAL" : " INTEGER");
				sql.append(field.equals(id) ? " PRIMARY KEY, " : ", ");
			}
			sql.setLength(sql.length() - 2);
			database.execSQL(sql.append(")").toString());
			createdTables.add(entityType);
		}
		return name;
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Boolean) {
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else {
				values.put(field.getName(), value.toString());
			}
		}
		return values;
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			Class<?> type = field.getType();
			boolean stored = type == String.class || type == int.class || type == Integer.class || type == long.class
					|| type == Long.class || type == boolean.class || type == Boolean.class || type == double.class || type == Double.class;
			if (stored && !field.isSynthetic() && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> entityType) throws DbException {
		for (Field field : columns(entityType)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		// xUtils falls back to a field named id or _id here.
		throw new DbException(entityType.getName() + " has no @Id field");
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
