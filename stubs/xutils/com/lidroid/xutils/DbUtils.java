// Stand-in for the xUtils library's DbUtils, written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores annotated entities in one SQLite file. Tables come from @Table(name), columns from the
 * fields marked @Column (and the @Id field); tables are made on the first save. One instance per
 * database file until close().
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	/** Open instances by database file path. */
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

	private final String path;
	private final SQLiteDatabase database;
	private final Set<String> knownTables = new HashSet<String>();
	private boolean allowTransaction = false;
	private boolean debug = false;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		this.path = file.getAbsolutePath();
		this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	private static synchronized DbUtils getInstance(File file) {
		DbUtils db = instances.get(file.getAbsolutePath());
		if (db == null) {
			db = new DbUtils(file);
			instances.put(db.path, db);
		}
		return db;
	}

	/** Opens (or makes) the database in the app's database folder. */
	public static DbUtils create(Context context, String dbName) {
		return getInstance(context.getDatabasePath(dbName));
	}

	/** Opens (or makes) the database file dbDir/dbName. */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		return getInstance(new File(dbDir, dbName));
	}

	/**
	 * Opens the database and brings it to dbVersion; an existing file of another version is handed
	 * to the listener first.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
		DbUtils db = create(context, dbName);
		synchronized (db) {
			int oldVersion = db.database.getVersion();
			if (oldVersion != dbVersion) {
				// When no listener is given, an older file keeps its tables here and only its
				// version number changes; xUtils instead drops all the tables of a database whose
				// version differs.
				if (oldVersion != 0 && dbUpgradeListener != null) {
					dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
				}
				db.database.setVersion(dbVersion);
			}
		}
		return db;
	}

	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public void configDebug(boolean debug) {
		this.debug = debug;
	}

	/** Closes the file; a later create() with the same name opens it afresh. */
	public void close() {
		synchronized (DbUtils.class) {
			if (instances.get(path) == this) {
				instances.remove(path);
			}
		}
		database.close();
	}

	public void execNonQuery(String sql) throws DbException {
		debugSql(sql);
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	// ---- saving ----

	/** Inserts the entity; an autoincrement id is set back on it. */
	public void save(Object entity) throws DbException {
		try {
			insert(entity, false);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity, false);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	/** Inserts the entity, replacing the row with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insert(entity, true);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity, true);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	/** Deletes the entity's rows that the where clause matches. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = TableInfo.of(entityType);
		Selector selector = Selector.from(entityType).where(whereBuilder);
		try {
			if (tableExists(table)) {
				String sql = selector.toSql(table.name).replaceFirst("^SELECT \\* ", "DELETE ");
				debugSql(sql);
				database.execSQL(sql, selector.getArgs());
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void insert(Object entity, boolean replace) throws Exception {
		TableInfo table = TableInfo.of(entity.getClass());
		createTableIfNotExist(table);
		ContentValues values = new ContentValues();
		boolean newAutoId = false;
		for (ColumnInfo column : table.columns) {
			Object value = column.field.get(entity);
			if (column == table.id && table.autoIncrement
					&& (value == null || ((Number) value).longValue() == 0)) {
				newAutoId = true;
				continue;
			}
			putValue(values, column.name, value);
		}
		debugSql((replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table.name + " " + values);
		long rowId;
		if (replace) {
			rowId = database.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new IllegalStateException("insert into " + table.name + " failed");
			}
		} else {
			rowId = database.insertOrThrow(table.name, null, values);
		}
		if (newAutoId) {
			Class<?> type = table.id.field.getType();
			if (type == int.class || type == Integer.class) {
				table.id.field.set(entity, (int) rowId);
			} else {
				table.id.field.set(entity, rowId);
			}
		}
	}

	// ---- finding ----

	/** Every row of the entity's table; an empty list when the table is not made yet. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		TableInfo table = TableInfo.of(selector.getEntityType());
		List<T> result = new ArrayList<T>();
		try {
			if (!tableExists(table)) {
				return result;
			}
			String sql = selector.toSql(table.name);
			debugSql(sql);
			Cursor cursor = database.rawQuery(sql, selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					result.add((T) table.read(cursor));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	/** The first row the selector finds, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		TableInfo table = TableInfo.of(selector.getEntityType());
		try {
			if (!tableExists(table)) {
				return null;
			}
			return (T) queryFirst(table, selector.toSql(table.name) + " LIMIT 1", selector.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The row whose @Id equals idValue, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo table = TableInfo.of(entityType);
		try {
			if (!tableExists(table)) {
				return null;
			}
			String sql = "SELECT * FROM " + table.name + " WHERE " + table.id.name + " = ? LIMIT 1";
			return (T) queryFirst(table, sql, new String[]{String.valueOf(idValue)});
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private Object queryFirst(TableInfo table, String sql, String[] args) throws Exception {
		debugSql(sql);
		Cursor cursor = database.rawQuery(sql, args);
		try {
			return cursor.moveToNext() ? table.read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	// ---- tables ----

	private boolean tableExists(TableInfo table) {
		synchronized (knownTables) {
			if (knownTables.contains(table.name)) {
				return true;
			}
		}
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{table.name});
		try {
			if (cursor.moveToNext() && cursor.getInt(0) > 0) {
				synchronized (knownTables) {
					knownTables.add(table.name);
				}
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	private void createTableIfNotExist(TableInfo table) {
		if (tableExists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			ColumnInfo column = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(column.name).append(' ').append(sqlType(column.field.getType()));
			if (column == table.id) {
				sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		debugSql(sql.toString());
		database.execSQL(sql.toString());
		synchronized (knownTables) {
			knownTables.add(table.name);
		}
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	// ---- entity mapping ----

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof String) {
			values.put(key, (String) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			values.put(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(key, ((Date) value).getTime());
		} else {
			values.put(key, value.toString());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == Date.class) {
			return new Date(cursor.getLong(index));
		}
		return cursor.getString(index);
	}

	private static class ColumnInfo {
		final Field field;
		final String name;

		ColumnInfo(Field field, String name) {
			this.field = field;
			this.name = name;
		}
	}

	private static class TableInfo {
		final Class<?> type;
		final String name;
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		ColumnInfo id;
		boolean autoIncrement;

		private TableInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			this.name = table != null ? table.name() : type.getSimpleName();
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Column column = field.getAnnotation(Column.class);
				boolean isId = field.isAnnotationPresent(Id.class);
				if (column == null && !isId) {
					continue;
				}
				field.setAccessible(true);
				ColumnInfo info = new ColumnInfo(field, column != null ? column.column() : field.getName());
				columns.add(info);
				if (isId) {
					id = info;
					Class<?> t = field.getType();
					autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
				}
			}
		}

		static TableInfo of(Class<?> type) {
			synchronized (tableInfos) {
				TableInfo info = tableInfos.get(type);
				if (info == null) {
					info = new TableInfo(type);
					tableInfos.put(type, info);
				}
				return info;
			}
		}

		Object read(Cursor cursor) throws Exception {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (ColumnInfo column : columns) {
				int index = cursor.getColumnIndex(column.name);
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				column.field.set(entity, readValue(cursor, index, column.field.getType()));
			}
			return entity;
		}
	}
}
