/*
 * Maps a row of the IMAGE table. It holds a unique, not-null image name, the raw image bytes in a
 * blob column, and text columns for metadata, a tag and a hash. Every setter stores its value in
 * the column object and then passes that object to addDBContext; each getter returns the stored
 * value.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBBlob;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public class ImageEntity extends AbstractSQLEntity {
	public static final String TABLE_NAME = "IMAGE";
	public static final String IMAGE_NAME = "IMAGE_NAME";
	/**
	 * The Java name IMAGE maps to the column IMAGE_DATA, just as METADATA, TAG and HASH map to
	 * columns with the IMAGE_ prefix.
	 */
	public static final String IMAGE = "IMAGE_DATA";
	public static final String METADATA = "IMAGE_METADATA";
	public static final String TAG = "IMAGE_TAG";
	public static final String HASH = "IMAGE_HASH";


	public static final String TAG_SET_PREVIEW = "pageAttach";

	public static final String TAG_PAGE_ATTACH = "pageAttach";
	public static final String TAG_INTERIOR_ITEM = "interiorItem";
	public static final String TAG_INTERIOR_THUMB = "interiorThumb";

	
	private DBString imageName;
	private DBBlob image;
	private DBString metaData;
	private DBString tag;
	private DBString hash;

	public ImageEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		imageName = newDBString(IMAGE_NAME, null, null, DBObject.Option.UNIQUE, DBObject.Option.NOT_NULL);
		image = newDBBlob(IMAGE, null, null);
		metaData = newDBString(METADATA, null, null);
		tag = newDBString(TAG, null, null);
		hash = newDBString(HASH, null, null);
	}
	
	public void setImageName(String imageName) {
		this.imageName.set(imageName);
		addDBContext(this.imageName);
	}
	
	public String getImageName() {
		return this.imageName.get();
	}
	
	public void setImage(byte[] image) {
		this.image.set(image);
		addDBContext(this.image);
	}
	
	public byte[] getImage() {
		return this.image.get();
	}

	/**
	 * Takes the hash as text; nothing in this class computes or checks it.
	 */
	public void setHash(String inHash){
		this.hash.set(inHash);
		addDBContext(this.hash);
	}
	public String getHash(){
		return hash.get();
	}
	
	public void setMetaData(String metaData) {
		this.metaData.set(metaData);
		addDBContext(this.metaData);
	}
	
	public String getMetaData() {
		return this.metaData.get();
	}
	
	public void setTag(String tag) {
		this.tag.set(tag);
		addDBContext(this.tag);
	}
	
	public String getTag() {
		return this.tag.get();
	}
	
	
}
