/*
 * Column holding String values, declared with the database type TEXT.
 */
package jp.co.belletor.database.object;

public class DBString extends AbstractDBObject<String> {

	public DBString(String name, String defaultObject, String check, DBObject.Option... option) {
		super(name, "TEXT", defaultObject, check, option);
	}
}
