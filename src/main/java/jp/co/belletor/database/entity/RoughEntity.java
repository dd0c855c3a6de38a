/*
 * Maps a row of the ROUGH table holding text content and an image path, both without column
 * options. Each setter stores its value and passes the column object to addDBContext, and each
 * getter returns the stored value. DiaryEntity links one of these rows to a diary under its rough
 * relationship.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBString;

public class RoughEntity extends AbstractSQLEntity {
	public static final String TABLE_NAME = "ROUGH";
	public static final String CONTENT = "ROUGH_CONTENT";
	public static final String IMAGE_PATH = "ROUGH_IMAGE_PATH";
	
	
	private DBString content;
	private DBString imagePath;
	

	public RoughEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		content = newDBString(CONTENT, null, null);
		imagePath = newDBString(IMAGE_PATH, null, null);
	}
	
	public void setContent(String content) {
		this.content.set(content);
		addDBContext(this.content);
	}
	
	public String getContent() {
		return this.content.get();
	}

	public void setImagePath(String imagePath) {
		this.imagePath.set(imagePath);
		addDBContext(this.imagePath);
	}
	
	public String getImagePath() {
		return this.imagePath.get();
	}
	
}
