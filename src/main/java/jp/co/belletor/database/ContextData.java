package jp.co.belletor.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//データプールの一件分（テーブル名・列データ・WHERE条件）
public class ContextData {
	private int contextId;
	private String tableName;
	private Map<String,Object> data = new LinkedHashMap<String,Object>();
	private List<Map<String,Object>> where = new ArrayList<Map<String,Object>>();

	//コンストラクタ
	public ContextData(int contextId) {
		this.contextId = contextId;
	}

	public int getContextId() {
		return contextId;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	//列データの設定（同じ列は置き換え）
	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Map<String,Object> getData() {
		return data;
	}

	public List<Map<String,Object>> getWhere() {
		return where;
	}

	public void addWhere(Map<String,Object> condition) {
		where.add(condition);
	}
}
