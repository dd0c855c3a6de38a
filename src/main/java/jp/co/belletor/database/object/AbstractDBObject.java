/*
 * Holds one table column's definition (name, database type string, default value, check condition
 * and four constraint flags) together with a current value of type TYPE. Subclasses fix the type
 * string and the value type. The constructor turns the Option varargs into flags, and the setters
 * can change those flags later.
 */
package jp.co.belletor.database.object;

public abstract class AbstractDBObject<TYPE> implements DBObject<TYPE> {
	
	/* カラム名 */
	private String columnName;
	/* カラムの型（データベース側で使用されるものに準拠する） */
	private String type;
	/* 変数のオブジェクト */
	private TYPE object;
	/* デフォルト値 */
	private TYPE defaultObject;
	/* 条件文 */
	private String check;
	/* プライマリーキーか否か */
	private boolean primaryKey;
	/* 一意性か否か */
	private boolean unique;
	/* NOT NULL制約か否か */
	private boolean notNull;
	/* 自動インクリメントするか否か */
	private boolean autoIncrement;
	
	/**
	 * コンストラクタ
	 * @param name　カラム名
	 * @param type カラムの型
	 * @param defaultObject デフォルト値
	 * @param check 条件文
	 * @param option オプション
	 */
	public AbstractDBObject(String name, String type, TYPE defaultObject, String check, DBObject.Option... option) {
		this.columnName = name;
		this.type = type;
		this.defaultObject = defaultObject;
		this.check = check;
		
		// Each Option turns on its own flag, so a repeated option does no harm, and flags that are
		// not named stay false. With no options the array is empty and the loop does nothing.
		for (int index = 0; index < option.length; index++) {
			switch (option[index]) {
			case PRIMARY_KEY:
				primaryKey = true;
				break;
			case UNIQUE:
				unique = true;
				break;
			case NOT_NULL:
				notNull = true;
				break;
			case AUTOINCREMENT:
				autoIncrement = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String getColumnName() { return columnName; }

	/**
	 * The current value is kept apart from defaultObject, so set never changes the default, and
	 * get returns null until set is called.
	 */
	@Override
	public void set(TYPE object) { this.object = object; }
	
	@Override
	public TYPE get() { return this.object; }

	public void setDefaultObject(TYPE defaultObject) { this.defaultObject = defaultObject; }

	@Override
	public TYPE getDefaultObject() { return defaultObject; }

	public void setCheck(String check) { this.check = check; }

	@Override
	public String getCheck() { return this.check; }

	public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }

	@Override
	public boolean isPrimaryKey() { return primaryKey; }

	public void setUnique(boolean unique) { this.unique = unique; }

	@Override
	public boolean isUnique() { return this.unique; }

	public void setNotNull(boolean notNull) { this.notNull = notNull; }

	@Override
	public boolean isNotNull() { return this.notNull; }

	public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }

	@Override
	public boolean isAutoIncrement() { return this.autoIncrement; }

	@Override
	public String getType() { return type; }
}
