/*
 * Describes a row linking a row in one table to a row in another, with an optional key string.
 * Each column setter stores the value and registers the column with the entity's DatabaseContext,
 * so a later commit writes it. The context-id setters instead add RELATION_CONTEXT_ID or
 * INVOLVED_CONTEXT_ID to the pending data. When the matching real id is null, commit uses that
 * context id to bind the row id generated by an insert in the same commit.
 */
package jp.co.belletor.database;

import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public class RelationshipEntity extends AbstractSQLEntity {

	/** テーブル名 */
	public static final String TABLE_NAME = "RELATIONSHIP";
	public static final String RELATION_TABLE = "REL_RELATION_TABLE";
	public static final String RELATION_ID = "REL_RELATION_ID";
	public static final String INVOLVED_TABLE = "REL_INVOLVED_TABLE";
	public static final String INVOLVED_ID = "REL_INVOLVED_ID";
	/**
	 * No column objects are declared for these two; commit reads them from the pending data only
	 * to resolve ids and never writes them as columns.
	 */
	public static final String RELATION_CONTEXT_ID = "RELATION_CONTEXT_ID";
	public static final String INVOLVED_CONTEXT_ID = "INVOLVED_CONTEXT_ID";
	public static final String KEY = "REL_KEY";

	/**
	 * Both ends of the link are NOT NULL columns; only the key column may be null.
	 */
	private DBString table = newDBString(RelationshipEntity.RELATION_TABLE, null, null, DBObject.Option.NOT_NULL);
	private DBInteger id = newDBInteger(RelationshipEntity.RELATION_ID, null, null, DBObject.Option.NOT_NULL);

	private DBString involvedTable = newDBString(RelationshipEntity.INVOLVED_TABLE, null, null, DBObject.Option.NOT_NULL);
	private DBInteger involvedId = newDBInteger(RelationshipEntity.INVOLVED_ID, null, null, DBObject.Option.NOT_NULL);

	/**
	 * Plain fields, not columns; they keep the values passed to the context-id setters.
	 */
	private Integer relationContextId;
	private Integer involvedContextId;

	private DBString key = newDBString(RelationshipEntity.KEY, null, null);

	public RelationshipEntity(DatabaseContext thisContext, Integer rowId) {
		super(thisContext, TABLE_NAME, rowId);
	}

	public void setTable(String thatTable) {
		table.set(thatTable);
		addDBContext(table);
	}

	public String getTable() {
		return table.get();
	}

	public void setId(Integer thatId) {
		id.set(thatId);
		addDBContext(id);
	}

	public Integer getId() {
		return id.get();
	}

	public void setInvolvedTable(String thatInvolvedTable) {
		involvedTable.set(thatInvolvedTable);
		addDBContext(involvedTable);
	}

	public String getInvolvedTable() {
		return involvedTable.get();
	}

	public void setInvolvedId(Integer thatInvolvedId) {
		involvedId.set(thatInvolvedId);
		addDBContext(involvedId);
	}

	public Integer getInvolvedId() {
		return involvedId.get();
	}

	/**
	 * Replaces this entity's contextId with the value dbContext.add returns.
	 */
	public void setRelationContextId(Integer thatContextId) {
		relationContextId = thatContextId;
		contextId  = dbContext.add(this, TABLE_NAME, RELATION_CONTEXT_ID, thatContextId);
	}

	public Integer getRelationContextId() {
		return relationContextId;
	}

	public void setInvolvedContextId(Integer thatContextId) {
		involvedContextId = thatContextId;
		contextId  = dbContext.add(this, TABLE_NAME, INVOLVED_CONTEXT_ID, thatContextId);
	}

	public Integer getInvolvedContextId() {
		return involvedContextId;
	}

	public void setKey(String thatKey) {
		key.set(thatKey);
		addDBContext(key);
	}

	public String getKey() {
		return key.get();
	}

}
