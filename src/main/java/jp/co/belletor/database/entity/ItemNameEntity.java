/*
 * Maps a row of the ITEM_NAME table that holds one item name for one language, together with a
 * file name. The file name and language columns are declared not null, while the item name column
 * carries no options. Setters store each value and pass its column object to addDBContext, and
 * InteriorEntity matches these rows by language.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public class ItemNameEntity extends AbstractSQLEntity {
	public static final String TABLE_NAME = "ITEM_NAME";
	public static final String FILE_NAME = "ITEMNAME_FILE_NAME";
	public static final String ITEM_NAME = "ITEMNAME_ITEM_NAME";
	public static final String LANGUAGE = "ITEMNAME_LANGUAGE";

	private DBString fileName;
	private DBString itemName;
	private DBString language;

	public ItemNameEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		fileName = newDBString(FILE_NAME, null, null, DBObject.Option.NOT_NULL);
		itemName = newDBString(ITEM_NAME, null, null);
		language = newDBString(LANGUAGE, null, null, DBObject.Option.NOT_NULL);
	}
	
	public void setFileName(String fileName) {
		this.fileName.set(fileName);
		addDBContext(this.fileName);
	}
	
	public String getFileName() {
		return this.fileName.get();
	}

	public void setItemName(String itemName) {
		this.itemName.set(itemName);
		addDBContext(this.itemName);
	}
	
	public String getItemName() {
		return this.itemName.get();
	}

	/**
	 * InteriorEntity.getItemName compares this value with equals, so it matches only a language
	 * string that is exactly the same.
	 */
	public void setLanguage(String language) {
		this.language.set(language);
		addDBContext(this.language);
	}
	
	public String getLanguage() {
		return this.language.get();
	}

}
