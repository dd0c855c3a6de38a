/*
 * Orders context entries by table name with String.compareTo, so the order is case-sensitive.
 */
package jp.co.belletor.database;

import java.util.Comparator;

//　テーブル名比較のシンプルコンパレータクラス
public class DBContextComparator implements Comparator<ContextData> {
	@Override
	public int compare(ContextData co1, ContextData co2) {
		return co1.getTableName().compareTo(co2.getTableName());
	}
}
