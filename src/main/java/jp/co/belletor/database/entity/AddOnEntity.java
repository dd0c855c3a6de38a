/*
 * Maps a row of the ADD_ON table with one column, a product id marked unique and not null.
 * setProductId stores the value in its column object and hands that object to addDBContext, and
 * getProductId reads it back.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;

public class AddOnEntity extends AbstractSQLEntity {
	public static final String TABLE_NAME = "ADD_ON";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	
	private DBString productId;

	public AddOnEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		productId = newDBString(PRODUCT_ID, null, null, DBObject.Option.UNIQUE, DBObject.Option.NOT_NULL);
	}
	
	public void setProductId(String productId) {
		this.productId.set(productId);
		addDBContext(this.productId);
	}
	
	public String getProductId() {
		return productId.get();
	}
	
}
