/*
 * Stand-in for the modified afinal library's FinalDb, which no registry serves: one table per bean
 * class over Android's SQLite, each String field a TEXT column. Values always go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/** One FinalDb a database file, as the helper keeps one connection open. */
	private static final Map<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final boolean isDebug;

	private FinalDb(SQLiteDatabase db, boolean isDebug) {
		this.db = db;
		this.isDebug = isDebug;
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener dbUpdateListener) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb dao = daoMap.get(path);
		if (dao != null) {
			return dao;
		}
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (dbUpdateListener != null) {
					dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		dao = new FinalDb(helper.getWritableDatabase(), isDebug);
		daoMap.put(path, dao);
		return dao;
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
		List<Field> fields = createTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(tableName(clazz), null, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields) {
					field.set(entity, cursor.getString(cursor.getColumnIndex(field.getName())));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void save(Object entity) {
		List<Field> fields = createTable(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				values.put(field.getName(), (String) field.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(tableName(entity.getClass()), null, values);
	}

	public void deleteByWhere(Class<?> clazz, String where, String... args) {
		createTable(clazz);
		db.delete(tableName(clazz), where, args);
	}

	private List<Field> createTable(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// The table gets no primary key or id column, so each save adds a new row; afinal instead
		// requires an id field on every entity and makes it the table's key.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (");
		for (Field field : clazz.getDeclaredFields()) {
			// Only non-static String fields become TEXT columns, so other fields are neither saved
			// nor filled in by this stub, whereas afinal also maps numeric, boolean and date
			// fields.
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				sql.append(fields.isEmpty() ? "" : ", ").append(field.getName()).append(" TEXT");
				fields.add(field);
			}
		}
		sql.append(")");
		if (isDebug) {
			Log.d("FinalDb", sql.toString());
		}
		db.execSQL(sql.toString());
		return fields;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}
}
