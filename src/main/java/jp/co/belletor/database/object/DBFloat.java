/*
 * Column holding Float values, declared with the database type REAL.
 */
package jp.co.belletor.database.object;

public class DBFloat extends AbstractDBObject<Float> {
	public DBFloat(String name, Float defaultObject, String check, DBObject.Option... option) {
		super(name, "REAL", defaultObject, check, option);
	}
}
