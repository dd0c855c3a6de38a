/*
 * Column holding Integer values, declared with the database type INTEGER.
 */
package jp.co.belletor.database.object;

public class DBInteger extends AbstractDBObject<Integer> {
	public DBInteger(String name, Integer defaultObject, String check, DBObject.Option... option) {
		super(name, "INTEGER", defaultObject, check, option);
	}
}
