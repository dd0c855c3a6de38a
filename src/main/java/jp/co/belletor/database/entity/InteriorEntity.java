/*
 * Maps a row of the INTERIOR table, with a file name, an item kind and a sync value. It links that
 * row to a full image, a thumbnail image and a list of item names through named relationships.
 * Column setters store the value and pass the column object to addDBContext. The image links are
 * cached in fields and loaded lazily on first read. The item-name list is reloaded on every read,
 * and getItemName picks the name for one language from it.
 */
package jp.co.belletor.database.entity;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;
import jp.co.belletor.util.Log;

public class InteriorEntity extends AbstractSQLEntity {

	public static final String TABLE_NAME = "INTERIOR";
	public static final String FILE_NAME = "INTERIOR_FILE_NAME";
	public static final String ITEM_KIND = "INTERIOR_ITEM_KIND";
	public static final String SYNCED = "INTERIOR_CYNCED";
	public static final String ITEM_NAME = "INTERIOR_ITEM_NAME";

	/**
	 * The image and the thumbnail both point at ImageEntity rows, so only these relationship names
	 * tell them apart.
	 */
	private static final String relationKeyImage = "image";
	private static final String relationKeyThumbImage = "thumbImage";
	private static final String relationKeyItemName = "itemName";
	
	private DBString fileName;
	private DBInteger itemKind;
	private DBInteger synced;
	
	private ImageEntity image;
	private ImageEntity thumbImage;
	private List<ItemNameEntity> itemNames;
	
	public InteriorEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		fileName = newDBString(FILE_NAME, null, null, DBObject.Option.UNIQUE, DBObject.Option.NOT_NULL);
		itemKind = newDBInteger(ITEM_KIND, null, null, DBObject.Option.NOT_NULL);
		synced = newDBInteger(SYNCED, null, null);

		itemNames = new ArrayList<>();
	}

	public void setFileName(String fileName) {
		this.fileName.set(fileName);
		addDBContext(this.fileName);
	}
	
	public String getFileName() {
		return this.fileName.get();
	}

	public void setItemKind(Integer itemKind) {
		this.itemKind.set(itemKind);
		addDBContext(this.itemKind);
	}
	
	public Integer getItemKind() {
		return this.itemKind.get();
	}

	public void setSynced(Integer synced) {
		this.synced.set(synced);
		addDBContext(this.synced);
	}
	
	public Integer getSynced() {
		return this.synced.get();
	}


	/**
	 * Duplicates are skipped by the contains check on the local list. A failed relationship is
	 * logged, not rethrown, and the entry stays in the list.
	 */
	public void addItemNameEntity(ItemNameEntity entity) {
		
		if(!itemNames.contains(entity)) {
			itemNames.add(entity);
			try {
				this.addRelationshipEntity(entity, relationKeyItemName);
			}catch (DBContextException exception) {
				Log.e(this, exception.message);
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads from the base class and refills the same list object, so lists returned earlier
	 * change too.
	 */
	public List<ItemNameEntity> getItemNameEntitys() {
		List<SQLEntity> itemNameList = super.getEntityList(ItemNameEntity.class, ItemNameEntity.TABLE_NAME, relationKeyItemName);
		itemNames.clear();
		
		for(SQLEntity entity : itemNameList) {
			itemNames.add((ItemNameEntity)entity);
		}
		
		return itemNames;
	}

	/**
	 * Reloads the names, then returns the item name of the first entry whose language equals the
	 * argument exactly. Returns null when no entry matches.
	 */
	public String getItemName(String language){
		List<ItemNameEntity> itemNameList = getItemNameEntitys();
		String resultItemName = null;
		for (ItemNameEntity itemNameObject: itemNameList){
			if (itemNameObject.getLanguage().equals(language)){
				resultItemName = itemNameObject.getItemName();
				break;
			}
		}
		return resultItemName;
	}
	
	/**
	 * The field is set first, so it keeps the entity even when the relationship call fails and the
	 * failure is only logged.
	 */
	public void setImage(ImageEntity entity) {
		image = entity;
		try {
			this.setRelationshipEntity(entity, relationKeyImage);
		}catch (DBContextException exception) {
			Log.e(this, exception.message);
			exception.printStackTrace();
		}
	}
	
	/**
	 * The base class is asked only while the field is null, so a null result is retried on the
	 * next call.
	 */
	public ImageEntity getImage() {
		if(image == null) {
			image = (ImageEntity)super.getEntity(ImageEntity.class, ImageEntity.TABLE_NAME, relationKeyImage);
		}
		
		return image;
	}

	public void setThumbImage(ImageEntity entity) {
		thumbImage = entity;
		try {
			this.setRelationshipEntity(entity, relationKeyThumbImage);
		}catch (DBContextException exception) {
			Log.e(this, exception.message);
			exception.printStackTrace();
		}
	}
	
	/**
	 * Same lazy load as getImage, but under the thumbnail relationship name.
	 */
	public ImageEntity getThumbImage() {
		if(thumbImage == null) {
			thumbImage = (ImageEntity)super.getEntity(ImageEntity.class, ImageEntity.TABLE_NAME, relationKeyThumbImage);
		}
		
		return thumbImage;
	}

	
}
