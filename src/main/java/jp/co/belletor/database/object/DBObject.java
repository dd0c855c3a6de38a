package jp.co.belletor.database.object;

/**
 * One column's definition and its current value. The type parameter is the Java type held in the
 * column.
 */
public interface DBObject<TYPE> {
	
	/**
	 * オプション
	 */
	public enum Option {
		/* プライマリーキー */         PRIMARY_KEY,
		/* ユニーク制約 */            UNIQUE,
		/* いつも値がある */          NOT_NULL,
		/* 自動インクリメント */       AUTOINCREMENT
	}
	
	/**
	 * カラム名を取得するメソッド
	 * @return カラム名
	 */
	public String getColumnName();
	
	/**
	 * 値を設定するメソッド
	 * @param object 設定するオブジェクト
	 */
	public void set(TYPE object);

	/**
	 * 値を取得するメソッド
	 * @return オブジェクト
	 */
	public TYPE get();
	
	/**
	 * デフォルトの値を取得するメソッド
	 * @return デフォルトのオブジェクト
	 */
	public TYPE getDefaultObject();
	
	/**
	 * 条件文を取得するメソッド
	 * @return 条件文
	 */
	public String getCheck();
	
	/**
	 * プライマリーキーかどうかを判別するメソッド
	 * @return プライマリーキーか否か
	 */
	public boolean isPrimaryKey();
	
	/**
	 * 一意かどうかを判別するメソッド
	 * @return 一意か否か
	 */
	public boolean isUnique();
	
	/**
	 * NOT NULL制約かどうかを返すメソッド
	 * @return NOT NULL制約か否か
	 */
	public boolean isNotNull();
	
	/**
	 * 自動インクリメントするかどうかを返すメソッド
	 * @return 自動インクリメントするかしないか
	 */
	public boolean isAutoIncrement();
	
	/**
	 * 型を取得するメソッド
	 * @return カラムの型
	 */
	public String getType();
}
