/*
 * Contract each table entity meets for DatabaseManager: a table name and ordered column objects
 * for createTable, column lookup by name for select, and the DatabaseContext its changes go to for
 * commit.
 */
package jp.co.belletor.database;

import java.io.Serializable;
import java.util.List;

import jp.co.belletor.database.object.DBObject;

public interface SQLEntity extends Serializable {

	public static final String ROWID = "ROWID";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String CREATE_TIME = "CREATE_TIME";
	public static final String UPDATE_DATE = "UPDATE_DATE";
	public static final String UPDATE_TIME = "UPDATE_TIME";

	public int getContextId();

	public String getTableName();

	public List<DBObject<?>> getDBObjects();

	public DBObject<?> dbObjectAtColumn(String columnName);

	public DatabaseContext getDbContext();

	public void setDbContext(DatabaseContext dbContext);

	public Integer getRowId();

	public void addDBContext();

	public void delete();

}
