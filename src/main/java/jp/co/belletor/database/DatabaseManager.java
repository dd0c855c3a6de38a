/*
 * Maps entity classes onto an SQLite database. It builds CREATE TABLE statements from each
 * entity's column objects, migrates older schema versions, reads rows back into entity objects by
 * reflection, and writes a DatabaseContext's pending changes in one transaction. getInstance hands
 * out one shared instance. The static committing and upgrading flags make each commit wait for any
 * other commit or running upgrade. Each pending entry is classed as insert, update or delete by
 * whether it has a where clause and data. Relationship rows are inserted after the other inserts
 * so they can turn context ids into freshly assigned row ids.
 */
package jp.co.belletor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.belletor.database.entity.AddOnEntity;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.FlagEntity;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.ItemNameEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.database.entity.RoughEntity;
import jp.co.belletor.database.object.DBBlob;
import jp.co.belletor.database.object.DBFloat;
import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;
import jp.co.belletor.util.Log;

public class DatabaseManager extends SQLiteOpenHelper {

	public static final String DB_NAME = "exchangediary.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so each new version
	 * needs a matching oldVersion branch there.
	 */
	public static final int DB_VERSION = 4;

	/**
	 * Alias for the table's ROWID in select, so the row id can be read by name; '*' does not
	 * return ROWID unless the table declares a column for it.
	 */
	private static final String ROW_ID = "_id";

	/**
	 * Created lazily by getInstance; once set, later calls return it and ignore their Context
	 * argument.
	 */
	private static DatabaseManager instance = null;

	/**
	 * commit waits, under this instance's monitor, while either flag is set; upgrading is set at
	 * the start of onUpgrade and cleared at its end.
	 */
	private static boolean committing = false;
	private static boolean upgrading = false;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DatabaseManager(Context thisContext) {
		super(thisContext, DB_NAME, null, DB_VERSION);
	}

	public static DatabaseManager getInstance(Context thisContext) {
		if (instance == null) instance = new DatabaseManager(thisContext);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each entity is built with a fresh DatabaseContext and a null row id, and createTable
		// reads only its table name and column objects.
		DatabaseContext thisContext = new DatabaseContext();
		db.execSQL(createTable(new RelationshipEntity(thisContext, null)));
		db.execSQL(createTable(new DiaryEntity(thisContext, null)));
		db.execSQL(createTable(new PageEntity(thisContext, null)));
		db.execSQL(createTable(new ImageEntity(thisContext, null)));
		db.execSQL(createTable(new ItemNameEntity(thisContext, null)));
		db.execSQL(createTable(new InteriorEntity(thisContext, null)));
		db.execSQL(createTable(new RoughEntity(thisContext, null)));
		db.execSQL(createTable(new AddOnEntity(thisContext, null)));
		db.execSQL(createTable(new FlagEntity(thisContext, null)));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(this, "SQLite Database Upgrade: old version:" + oldVersion
				+ " new version:" + newVersion);
		upgrading = true;
		if (oldVersion < 2) {
			Log.i(this, "inserting image draft column");
			db.execSQL("ALTER TABLE ROUGH ADD COLUMN ROUGH_IMAGE_PATH TEXT");
		}
		if (oldVersion < 3) {
			Log.i(this, "inserting image hash column");
			db.execSQL("ALTER TABLE IMAGE ADD COLUMN IMAGE_HASH TEXT");
			Log.i(this, "inserting add-on table");
			// The tables added in version 3 are built from the same entity definitions onCreate
			// uses, so their columns match a fresh install.
			db.execSQL(createTable(new AddOnEntity(new DatabaseContext(), null)));
			Log.i(this, "inserting flag table");
			db.execSQL(createTable(new FlagEntity(new DatabaseContext(), null)));
			Log.i(this, "setting purchase verification flag directly");
			db.execSQL("INSERT INTO FLAG "
					+ "(CREATE_DATE, CREATE_TIME, FLAG_NAME, UPDATE_DATE, UPDATE_TIME) "
					+ "VALUES (?, ?, 'verification', ?, ?)");
		}
		if (oldVersion < 4) {
			Log.i(this, "inserting page date column");
			db.execSQL("ALTER TABLE PAGE ADD COLUMN WRITE_DATE TEXT");
		}
		upgrading = false;
	}

	/**
	 * Emits one column definition per DBObject in list order: name and type, then PRIMARY KEY,
	 * UNIQUE, NOT NULL, AUTOINCREMENT, DEFAULT and CHECK as set. For example, column NAME of type
	 * T with String default abc becomes "NAME T DEFAULT 'abc'".
	 */
	public String createTable(SQLEntity thisEntity) {
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("CREATE TABLE " + thisEntity.getTableName() + " (");
		List<DBObject<?>> thisDBObjects = thisEntity.getDBObjects();
		for (DBObject<?> thisDBObject : thisDBObjects) {
			queryBuffer.append(thisDBObject.getColumnName());
			queryBuffer.append(" ");
			queryBuffer.append(thisDBObject.getType());
			if (thisDBObject.isPrimaryKey())
				queryBuffer.append(" PRIMARY KEY");
			if (thisDBObject.isUnique())
				queryBuffer.append(" UNIQUE");
			if (thisDBObject.isNotNull())
				queryBuffer.append(" NOT NULL");
			if (thisDBObject.isAutoIncrement())
				queryBuffer.append(" AUTOINCREMENT");
			if (thisDBObject.getDefaultObject() != null) {
				Object thisDefaultObj = thisDBObject.getDefaultObject();
				// String defaults are quoted as literals, except the three SQLite current-time
				// keywords, which must stay bare so SQLite evaluates them. Other defaults are
				// appended through their string form.
				if ((thisDefaultObj instanceof String)
						&& !(thisDefaultObj.equals("CURRENT_TIME"))
						&& !(thisDefaultObj.equals("CURRENT_DATE"))
						&& !(thisDefaultObj.equals("CURRENT_TIMESTAMP")))
						thisDefaultObj = tuckString((String) thisDefaultObj, "\'");
				queryBuffer.append(" DEFAULT ");
				queryBuffer.append(thisDefaultObj);
			}
			if (thisDBObject.getCheck() != null) {
				queryBuffer.append(" CHECK(");
				queryBuffer.append(thisDBObject.getCheck());
				queryBuffer.append(")");
			}
			// Adds a comma after every column but the last. lastIndexOf compares with equals, so
			// no later entry may equal this one.
			if (thisDBObjects.lastIndexOf(thisDBObject) < thisDBObjects.size() - 1) {
				queryBuffer.append(", ");
			}
		}
		queryBuffer.append(");");
		Log.d(this, queryBuffer.toString());
		return queryBuffer.toString();
	}

	/**
	 * Reads the table name from the class's public static TABLE_NAME field and returns null if
	 * that fails. Otherwise it returns a list, empty when no row matches. The option's text
	 * follows the table name directly, so it must bring its own leading space.
	 */
	public List<SQLEntity> select(Class<? extends SQLEntity> thisClass,
		SQLSelectOption thisOption, DatabaseContext thatDatabaseContext) {
		List<SQLEntity> result = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		String thisTableName;
		Field field;
		try {
			field = thisClass.getField("TABLE_NAME");
			thisTableName = (String)field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String thisQuery = "SELECT " + thisTableName + "." +SQLEntity.ROWID +
							" AS " + DatabaseManager.ROW_ID + ", * " + "FROM "
							+ thisTableName;
		if (thisOption != null)
			thisQuery += thisOption.toString();
		thisQuery += ";";
		Log.d(this, thisQuery);
		Cursor cursor = db.rawQuery(thisQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Integer rowId = cursor.getInt(cursor.getColumnIndex(DatabaseManager.ROW_ID));
			try {
				// Each entity class needs a public (DatabaseContext, Integer) constructor. If
				// building or filling a row fails, that row is logged and skipped and the rest are
				// still read.
				@SuppressWarnings("unchecked") Constructor<SQLEntity> thisConstructor = (Constructor<SQLEntity>)
					thisClass.getConstructor(DatabaseContext.class, Integer.class);
				SQLEntity thisEntity = thisConstructor.newInstance(thatDatabaseContext, rowId);
				// Result columns are matched to column objects by name, and columns with no match
				// are ignored. The getter is chosen by the object's exact class, so a subclass of
				// these DB types is left unfilled.
				for (int columnIndex = 0; columnIndex < cursor.getColumnCount(); columnIndex++) {
					DBObject thisDBObject = thisEntity.dbObjectAtColumn(cursor.getColumnName(columnIndex));
					if (thisDBObject != null) {
						if (thisDBObject.getClass() == DBInteger.class) {
							((DBInteger) thisDBObject).set(cursor.getInt(columnIndex));
						} else if (thisDBObject.getClass() == DBString.class) {
							((DBString) thisDBObject).set(cursor.getString(columnIndex));
						} else if (thisDBObject.getClass() == DBFloat.class) {
							((DBFloat) thisDBObject).set(cursor.getFloat(columnIndex));
						} else if (thisDBObject.getClass() == DBBlob.class) {
							((DBBlob) thisDBObject).set(cursor.getBlob(columnIndex));
						}
					}
				}
				result.add(thisEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * Order is fixed: inserts, then relationship inserts, then updates, then deletes, all in one
	 * transaction. An SQLException anywhere rolls back every step and returns false. Other
	 * exceptions are not caught; they pass through once finally has ended the transaction.
	 */
	public synchronized boolean commit(DatabaseContext thisContext) {
		boolean result = true;
		// wait releases the monitor, and the loop rechecks both flags on each wake-up; commit's
		// own notifyAll wakes waiters when it finishes.
		while (committing || upgrading) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		committing = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		Log.d(this, "beginTransaction");
		String tableName = "";
		SQLiteStatement statement = null;
		List<Map<InsertKey, Object>> insertInfo = new ArrayList<>();
		List<ContextData> insertRelationshipData = new ArrayList<>();
		List<ContextData> thisDBContexts = thisContext.getContext();
		// Sorts the context's list in place; the loops below see this order only if getContext
		// returns the same list object.
		Collections.sort(thisDBContexts, new DBContextComparator());
		try {
			/*
			 * INSERT
			 */
			for (ContextData data : thisContext.getContext()) {
				if (calculateQueryCommandType(data) == CommandType.INSERT) {
					// Held back because its ids may point at rows inserted later in this same
					// loop.
					if (data.getTableName().equals(RelationshipEntity.TABLE_NAME)) {
						insertRelationshipData.add(data);
						continue;
					}
					// A compiled statement is reused while consecutive entries share a table. Its
					// column list comes from the first entry of that run, so later entries must
					// have the same keys in the same order.
					if (!tableName.equals(data.getTableName())) {
						tableName = data.getTableName();
						statement = db.compileStatement(insert(tableName, data));
					}
					bindToContextData(statement, data);
					// The generated row id is stored with the entry's context id, so the
					// relationship pass can map context ids to real ids.
					long rowId = statement.executeInsert();
					Map<InsertKey, Object> info = new HashMap<>();
					info.put(InsertKey.TABLE, tableName);
					info.put(InsertKey.ROW_ID, rowId);
					info.put(InsertKey.CONTEXT_ID, data.getContextId());
					Log.i(this, "put " + InsertKey.CONTEXT_ID
							+ ": " + data.getContextId());
					insertInfo.add(info);
				}
			}
			/*
			 * 「リレーション」は「挿入」で発生するので、独立した実行順が必要
			 */
			for (ContextData data : insertRelationshipData) {
				// Bound by position in exactly this column order by bindToContextDataRelationship,
				// so the two must change together.
				String thisQuery = "INSERT INTO RELATIONSHIP ("
						+ RelationshipEntity.RELATION_TABLE + ", "
						+ RelationshipEntity.RELATION_ID + ", "
						+ RelationshipEntity.INVOLVED_TABLE + ", "
						+ RelationshipEntity.INVOLVED_ID + ", "
						+ RelationshipEntity.KEY
						+ ") VALUES (?, ?, ?, ?, ?);";
				Log.d(this, thisQuery);
				statement = db.compileStatement(thisQuery);
				bindToContextDataRelationship(statement, data, insertInfo);
				statement.executeInsert();
			}
			/*
			 * UPDATE
			 */
			for (ContextData data : thisContext.getContext()) {
				if (calculateQueryCommandType(data) == CommandType.UPDATE) {
					// Values are bound in the same map order that update used for the SET clause,
					// while the where values are written into the SQL text.
					statement = db.compileStatement(update(data));
					bindToContextData(statement, data);
					statement.execute();
				}
			}
			/*
			 * DELETE
			 */
			for (ContextData data : thisContext.getContext()) {
				if (calculateQueryCommandType(data) == CommandType.DELETE) {
					// No parameters are bound here; whereToString writes the conditions into the
					// SQL text.
					statement = db.compileStatement(delete(data));
					statement.execute();
				}
			}
			// Reached only if every statement succeeded; without this call endTransaction rolls
			// the work back.
			db.setTransactionSuccessful();
			Log.d(this, "TransactionSuccessful");
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
			Log.e(this, e.toString());
		} finally {
			db.endTransaction();
			Log.d(this, "endTransaction");
			// Released on any exception too, so later commits don't wait forever.
			committing = false;
			notifyAll();
		}
		return result;
	}

	/**
	 * Column list and placeholders both come from the entry's data map. For keys A and B on table
	 * T it yields 'INSERT INTO T (A, B) VALUES (?, ?);', and bindToContextData binds in the same
	 * order.
	 */
	private String insert(String thatTableName, ContextData thisContextData) {
		String thisQuery = "INSERT INTO " + thatTableName + " ("
				+ keysString(thisContextData, ", ")
				+ ") VALUES (" + makePlaceholders(thisContextData) + ");";
		Log.d(this, thisQuery);
		return thisQuery;
	}

	/**
	 * With keys A, B and where [{ID=5}] on table T this yields 'UPDATE T SET A = ?, B = ? WHERE ID
	 * = 5'.
	 */
	private String update(ContextData thisContextData) {
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("UPDATE ");
		queryBuffer.append(thisContextData.getTableName());
		queryBuffer.append(" SET ");
		Iterator<String> keyIterator = thisContextData.getData().keySet()
				.iterator();
		while (keyIterator.hasNext()) {
			queryBuffer.append(keyIterator.next());
			queryBuffer.append(" = ?");
			if (keyIterator.hasNext()) {
				queryBuffer.append(", ");
			}
		}
		queryBuffer.append(whereToString(thisContextData.getWhere()));
		Log.d(this, queryBuffer.toString());
		return queryBuffer.toString();
	}

	/**
	 * With where [{ID=5}] on table T this yields 'DELETE FROM T WHERE ID = 5;'.
	 */
	private String delete(ContextData thisContextData) {
		String query = "DELETE FROM " + thisContextData.getTableName()
				+ whereToString(thisContextData.getWhere()) + ";";
		Log.d(this, query);
		return query;
	}

	/**
	 * Joins the data keys in map order and trims the last separator. With no keys, delete gets a
	 * negative start and throws StringIndexOutOfBoundsException.
	 */
	private String keysString(ContextData thisContextData, String thisSeparate) {
		StringBuffer queryBuffer = new StringBuffer();
		for (Map.Entry<String, Object> data : thisContextData.getData()
				.entrySet()) {
			queryBuffer.append(data.getKey());
			queryBuffer.append(thisSeparate);
		}
		queryBuffer.delete(queryBuffer.length() - thisSeparate.length(),
				queryBuffer.length());
		return queryBuffer.toString();
	}

	/**
	 * Wraps the string in two copies of tuckingString, so abc with ' gives 'abc'. It does no
	 * escaping of its own.
	 */
	private String tuckString(String tuckedString, String tuckingString) {
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append(tuckingString);
		resultBuffer.append(tuckedString);
		resultBuffer.append(tuckingString);
		return resultBuffer.toString();
	}

	/**
	 * One ? per data entry, so three entries give '?, ?, ?'. An empty map still yields a single ?.
	 */
	private String makePlaceholders(ContextData thisContextData) {
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append("?");
		for (int i = 1; i < thisContextData.getData().size(); i++) {
			resultBuffer.append(", ?");
		}
		return resultBuffer.toString();
	}

	/**
	 * No where clause means INSERT. A where clause with data means UPDATE, and one without data
	 * means DELETE. These branches cover every case, so UNKNOWN is never returned and each entry
	 * lands in exactly one pass.
	 */
	private CommandType calculateQueryCommandType(ContextData data) {
		CommandType thisCommandType = CommandType.UNKNOWN;
		if (data.getWhere().isEmpty())
			thisCommandType = CommandType.INSERT;
		else if (!data.getData().isEmpty())
			thisCommandType = CommandType.UPDATE;
		else if (data.getData().isEmpty())
			thisCommandType = CommandType.DELETE;
		return thisCommandType;
	}

	/**
	 * Binds values to parameters 1, 2, … in map order, which must match the order keysString or
	 * update used. Integer binds as long and Float as double. A value of any other type is not
	 * bound, but the index still moves on.
	 */
	private void bindToContextData(SQLiteStatement thisStatement,
			ContextData fromContextData) {
		int i = 1;
		for (Map.Entry<String, Object> data : fromContextData.getData()
				.entrySet()) {
			if (data.getValue() == null) {
				thisStatement.bindNull(i);
			} else if (data.getValue() instanceof Integer) {
				thisStatement.bindLong(i, (Integer) data.getValue());
			} else if (data.getValue() instanceof String) {
				thisStatement.bindString(i, (String) data.getValue());
			} else if (data.getValue() instanceof Float) {
				thisStatement.bindDouble(i, (Float) data.getValue());
			} else if (data.getValue() instanceof byte[]) {
				thisStatement.bindBlob(i, (byte[]) data.getValue());
			}
			i++;
		}
	}

	/**
	 * Binds the five relationship parameters. A null id is resolved by finding this commit's
	 * insert with the matching context id and binding its generated row id, and explicit ids are
	 * bound as given. If no insert matches, that parameter is not bound.
	 */
	private void bindToContextDataRelationship(SQLiteStatement thisStatement,
			ContextData fromContextData,
			List<Map<InsertKey, Object>> fromInsertInfo) {
		Map<String, Object> dataMap = fromContextData.getData();
		int i = 1;
		thisStatement.bindString(i, (String) dataMap.get(RelationshipEntity.RELATION_TABLE));
		i++;
		if (dataMap.get(RelationshipEntity.RELATION_ID) == null) {
			for (Map<InsertKey, Object> info : fromInsertInfo) {
				if (info.get(InsertKey.CONTEXT_ID).equals(
						dataMap.get(RelationshipEntity.RELATION_CONTEXT_ID))) {
					thisStatement.bindLong(i,
							(Long) info.get(InsertKey.ROW_ID));
					break;
				}
			}
		} else {
			thisStatement.bindLong(i, (Integer) dataMap.get(RelationshipEntity.RELATION_ID));
		}
		i++;
		thisStatement.bindString(i, (String) dataMap.get(RelationshipEntity.INVOLVED_TABLE));
		i++;
		if (dataMap.get(RelationshipEntity.INVOLVED_ID) == null) {
			for (Map<InsertKey, Object> info : fromInsertInfo) {
				if (info.get(InsertKey.CONTEXT_ID).equals(
						dataMap.get(RelationshipEntity.INVOLVED_CONTEXT_ID))) {
					thisStatement.bindLong(i,
							(Long) info.get(InsertKey.ROW_ID));
					break;
				}
			}
		} else {
			thisStatement.bindLong(i, (Integer) dataMap.get(RelationshipEntity.INVOLVED_ID));
		}
		i++;
		thisStatement.bindString(i, (String) dataMap.get(RelationshipEntity.KEY));
	}

	/**
	 * Keys within one map are joined with AND and the maps with OR. For example, [{A=1, B='x'},
	 * {C=2}] gives " WHERE A = 1 AND B = 'x' OR C = 2", and since AND binds tighter, each map is
	 * one alternative. An empty list yields an empty string.
	 */
	private String whereToString(List<Map<String, Object>> where) {
		StringBuffer queryBuffer = new StringBuffer();
		if (where.size() > 0)
			queryBuffer.append(" WHERE ");
		for (Map<String, Object> condition : where) {
			Iterator<String> keys = condition.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				queryBuffer.append(key);
				queryBuffer.append(" = ");
				if (condition.get(key) instanceof String) {
					// quotes inside the value are doubled so the literal stays closed
					queryBuffer.append(tuckString(((String) condition.get(key)).replace("'", "''"), "\'"));
				} else {
					queryBuffer.append(condition.get(key));
				}
				if (keys.hasNext())
					queryBuffer.append(" AND ");
			}
			if (where.lastIndexOf(condition) < where.size() - 1) // 比較により、 lastIndexOf(condition)が調べられる
				queryBuffer.append(" OR ");
		}
		return queryBuffer.toString();
	}

	enum CommandType {
		UNKNOWN, INSERT, UPDATE, DELETE
	}

	/**
	 * Keys of the per-insert records commit keeps for the relationship pass.
	 */
	enum InsertKey {
		TABLE, ROW_ID, CONTEXT_ID
	}

	/**
	 * Reports the static flag that onUpgrade sets at its start and clears at its end.
	 */
	public boolean isUpgrading() {
		return upgrading;
	}

}
