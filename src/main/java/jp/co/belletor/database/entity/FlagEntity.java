/*
 * Maps a row of the FLAG table holding one flag name, declared not null and unique. setFlagName
 * stores the name in its column object and passes that object to addDBContext, and getFlagName
 * returns the stored value.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public class FlagEntity extends AbstractSQLEntity {
	public static final String TABLE_NAME = "FLAG";
	public static final String FLAG_NAME = "FLAG_NAME";
	
	private DBString flagName;
	

	public FlagEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		flagName = newDBString(FLAG_NAME, null, null, DBObject.Option.NOT_NULL, DBObject.Option.UNIQUE);
	}
	
	public void setFlagName(String flagName) {
		this.flagName.set(flagName);
		addDBContext(this.flagName);
	}
	
	public String getFlagName() {
		return this.flagName.get();
	}
	
}
