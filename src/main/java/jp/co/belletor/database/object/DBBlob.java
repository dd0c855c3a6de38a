/*
 * Column holding byte arrays, declared with the database type BLOB.
 */
package jp.co.belletor.database.object;

public class DBBlob extends AbstractDBObject<byte[]> {
	
	public DBBlob(String name, byte[] defaultObject, String check, DBObject.Option... option) {
		super(name, "BLOB", defaultObject, check, option);
	}
}
