/*
 * Maps one table row to a list of typed column objects and stages its changes in a shared
 * DatabaseContext instead of writing directly. Subclasses build their columns with the newDB
 * factory methods, which record them in dbObjects so the context can read each default.
 * addDBContext registers the entity and keeps the returned context id. The relationship helpers
 * read and write RelationshipEntity rows that link this row, by table, id and key, to rows of
 * other tables, and use context ids when a side has no row id yet.
 */
package jp.co.belletor.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.belletor.database.object.DBBlob;
import jp.co.belletor.database.object.DBFloat;
import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public abstract class AbstractSQLEntity implements SQLEntity {
	/**
	 * -1 until addDBContext stores the index DatabaseContext.add returns; the relationship code
	 * links unsaved rows through it.
	 */
	protected int contextId = -1; //データベースコンテクストのID
	/**
	 * Must stay declared before the column fields: field initializers run in textual order, and
	 * createDate and the others add themselves to this list as they are built.
	 */
	private List<DBObject<?>> dbObjects = new ArrayList<DBObject<?>>(); //DBObjectリスト
	/**
	 * Built directly, not through newDBInteger, so ROWID stays out of dbObjects and gets no
	 * default in the context.
	 */
	protected DBInteger rowId = new DBInteger("ROWID",null,null); //ID最適変数

	/**
	 * DatabaseContext.add turns the CURRENT_DATE and CURRENT_TIME defaults into the current local
	 * date or time.
	 */
	protected DBString createDate = newDBString("CREATE_DATE","CURRENT_DATE",null); //作成日時最適変数
	protected DBString createTime = newDBString("CREATE_TIME","CURRENT_TIME",null); 
	
	/**
	 * For a row that already has an id, these are the only defaults DatabaseContext.add stages, so
	 * every staged update refreshes them.
	 */
	protected DBString updateDate = newDBString("UPDATE_DATE","CURRENT_DATE",null); // 更新日時最適変数
	protected DBString updateTime = newDBString("UPDATE_TIME","CURRENT_TIME",null); 
	private String tableName; //テーブル名
	protected DatabaseContext dbContext; //データベースコンテキスト
	
	private enum RelationMode {
		SINGLE,PLURAL
	}
	
	//Context例外クラス
	public class DBContextException extends Exception {
		private static final long serialVersionUID = 1L;
		public String message;
		DBContextException( String message ) {
			this.message = message;
		}
	}
	
	//AbstractSQLEntity コンストラクタ
	public AbstractSQLEntity(DatabaseContext dbContext, String tableName, Integer id ) {
		this.tableName = tableName;
		this.dbContext = dbContext;
		rowId.set(id);
	}

	//Entity内の変数を子クラスから生成
	protected DBInteger newDBInteger(String columnName, Integer defaultObject, String check, DBObject.Option... options) {
		DBInteger object = new DBInteger( columnName , defaultObject , check , options );
		dbObjects.add(object);
		return object; 
	}

	protected DBString newDBString(String columnName, String defaultObject, String check, DBObject.Option... options) {
		DBString object = new DBString( columnName , defaultObject , check , options );
		dbObjects.add(object);
		return object;
	}

	protected DBFloat newDBFloat(String columnName, Float defaultObject, String check, DBObject.Option... options) {
		DBFloat object = new DBFloat( columnName, defaultObject, check, options );
		dbObjects.add(object);
		return object;
	}

	protected DBBlob newDBBlob(String columnName, byte[] defaultObject, String check, DBObject.Option... options) {
		DBBlob object = new DBBlob( columnName, defaultObject, check, options );
		dbObjects.add(object);
		return object;
	}
	
	//SQLEntity インターフェースの実装
	@Override
	public void delete(){
		dbContext.delete(tableName, rowId.get() );
	}
	@Override
	public DatabaseContext getDbContext(){
		return dbContext;
	}
	@Override
	public void setDbContext(DatabaseContext context){
		dbContext = context;
	}
	@Override
	public String getTableName(){
		return tableName;
	}
	@Override
	public Integer getRowId(){
		return rowId.get();
	}
	//作成日時関係
	public String getCreateDate(){
		return createDate.get();
	}
	public String getCreateTime(){
		return createTime.get();
	}

	//更新日時関係
	public String getUpdateDate(){	
		return updateDate.get();
	}
	public String getUpdateTime(){
		return updateTime.get();
	}
	@Override
	public List<DBObject<?>> getDBObjects(){
		return dbObjects;
	}


	@Override
	public DBObject<?> dbObjectAtColumn(String columnName){
		DBObject<?> result = null;
		for(DBObject<?> d : dbObjects ) {
			if( d.getColumnName().equals(columnName) ) {
				result = d;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void addDBContext() {
		addDBContext( rowId );
	}
	/**
	 * Subclasses pass a column to stage its current value; once contextId is set, later calls
	 * reuse the same context entry.
	 */
	protected void addDBContext( DBObject<?> object )  {
		contextId = dbContext.add( this, tableName, object.getColumnName(), object.get() );
	}

	//Entity関係調査メソッド
	
	protected SQLEntity getEntity( Class<? extends SQLEntity> target , String tableName , String key ) {
		SQLEntity entity = null;
		List<SQLEntity> entities = operationGetEntity( target, tableName, key, RelationMode.SINGLE );
		if( entities.size() > 0 ) {
			entity = entities.get( 0 );
		}
		return entity;
	}
	
	protected List<SQLEntity> getEntityList( Class<? extends SQLEntity> target , String tableName , String key ) {
		return operationGetEntity( target, tableName, key, RelationMode.PLURAL );
	}
	
	/**
	 * The tableName parameter names the related table and shadows the field, so this.tableName
	 * marks the entity's own table.
	 */
	private List<SQLEntity> operationGetEntity( Class<? extends SQLEntity> target , String tableName , String key, RelationMode mode ) {
	
		List<SQLEntity> entityList;
		DatabaseManager manager = DatabaseManager.getInstance(null);
	
		SQLSelectOption option = new SQLSelectOption();
	
		option.setWhere("REL_RELATION_ID","=",getRowId(),"AND","REL_RELATION_TABLE","=",this.tableName,
						"AND","REL_KEY","=",key);
		option.addInnerJoin("RELATIONSHIP", "REL_RELATION_ID", this.tableName , "ROWID" );
		option.addInnerJoin("RELATIONSHIP", "REL_INVOLVED_ID", tableName , "ROWID" );
	
		//対応するRelationShipEntityの取得
		List<SQLEntity> rels = manager.select( RelationshipEntity.class , option , dbContext );

		// The set drops duplicate links, so each related row id appears once in the IN phrase.
		Set<Object> ids = new HashSet<Object>();
		for( SQLEntity e : rels ) {
			ids.add( ((RelationshipEntity)e).getInvolvedId() );
		}
	
		// The option object is reused for the second query, so the relationship filters and joins
		// must be cleared first.
		option.clear();
	
		// With no links the second select is skipped and an empty list is returned.
		if( ids.size() > 0 ) {
			option.setInPhrase("ROWID", ids );
			entityList = manager.select( target , option , dbContext );
		} else {
			entityList = new ArrayList<SQLEntity>();
		}
		return entityList;
	}
	
	protected void setRelationshipEntity( SQLEntity involve , String key ) throws DBContextException {
		operationRelationship( involve, key, RelationMode.SINGLE );
	}

	protected void addRelationshipEntity( SQLEntity involve , String key ) throws DBContextException {
		operationRelationship( involve, key, RelationMode.PLURAL );
	}
	
	/**
	 * With both row ids known, an existing RelationshipEntity is looked up and reused, or a new
	 * one is made, and its fields are overwritten with this pair. Otherwise a new one refers to
	 * each unsaved side by its context id.
	 */
	private void operationRelationship( SQLEntity involve , String key , RelationMode mode ) throws DBContextException {
		RelationshipEntity entity = null ;
		if( getRowId() != null && involve.getRowId() != null ) {
			DatabaseManager manager = DatabaseManager.getInstance(null);
	
			SQLSelectOption option = new SQLSelectOption();
	
			List<Object> where = new ArrayList<Object>();
			where.add("REL_RELATION_ID");
			where.add("=");
			where.add(getRowId());
			// Only this table's rows under this key, as in getRelationshipEntity.
			where.add("AND");
			where.add("REL_RELATION_TABLE");
			where.add("=");
			where.add(tableName);
			where.add("AND");
			where.add("REL_KEY");
			where.add("=");
			where.add(key);
			// SINGLE matches any link under this key, so it is repointed: link 5→7 under key k
			// becomes 5→9. PLURAL also matches the involved id, so adding 9 finds nothing and
			// creates a second link.
			if( mode == RelationMode.PLURAL ) {
				where.add("AND");
				where.add("REL_INVOLVED_ID");
				where.add("=");
				where.add(involve.getRowId());
			}
			option.setWhere( where.toArray() );
	
			List<SQLEntity> involves = manager.select( RelationshipEntity.class, option , dbContext );
			
			if( involves.size() > 0 ) {
				entity = ( (RelationshipEntity)involves.get(0) );
			} else {
				entity = new RelationshipEntity( dbContext , null );
			}
			entity.setTable( tableName );
			entity.setId( getRowId() );
			entity.setInvolvedTable( involve.getTableName() );
			entity.setInvolvedId( involve.getRowId() );
			entity.setKey( key );
		} else {
			entity = new RelationshipEntity( dbContext , null );
			if( getRowId() != null ) {
				entity.setTable( tableName );
				entity.setId( getRowId() );
			} else {
				// An entity with neither a row id nor a context id cannot be referenced, so it is
				// rejected.
				if( contextId >= 0 ) {
					entity.setTable( tableName );
					entity.setRelationContextId( contextId );
				} else {
					throw new DBContextException("Entity is not add to database context.");
				}
			}
			if( involve.getRowId() != null ) {
				entity.setInvolvedTable( involve.getTableName() );
				entity.setInvolvedId( involve.getRowId() );
			} else {
				if( involve.getContextId() >= 0 ) {
					entity.setInvolvedTable( involve.getTableName() );
					entity.setInvolvedContextId( involve.getContextId() );
				} else {
					throw new DBContextException("Entity is not add to database context.");
				}
			}
			entity.setKey( key );
		}
	}

	@Override
	public int getContextId(){
		return contextId;
	}
}
