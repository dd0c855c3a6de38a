/*
 * Holds staged database changes as an in-memory list of ContextData entries. Each entry belongs to
 * a table and holds column values to write and optional ROWID conditions. Entities call add to
 * stage values and delete to stage removals. An entry's id is the list size when it is created,
 * and defaults that name the current date or time are resolved at that point.
 */
package jp.co.belletor.database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.database.object.DBObject;

//格納データを仮想化して保持する為のクラス
public class DatabaseContext {
	protected List<ContextData> context; //データプールのコンテクスト

	//コンストラクタ
	public DatabaseContext() {
		clear();
	}
	
	//データプールの初期化
	public DatabaseContext clear() {
		context = new ArrayList<ContextData>();
		return this;
	}
	
	//SQLTableへのデータ追加
	public int add(SQLEntity target, String tableName, String objectName, Object data) {
		int targetContext = -1 ;
		int targetIndex = -1 ;
		// No break, so the last matching entry wins; an entity whose contextId is still -1 never
		// matches, because ids start at 0.
		for( int i = 0 ; i < context.size() ; i++ ) {
			if( context.get(i).getContextId() == target.getContextId() ) {
				targetContext = context.get(i).getContextId();
				targetIndex = i ;
			}
		}
		
		if( targetContext < 0 ) {
			ContextData co = new ContextData( context.size() );
			// Saved row: the entry gets a ROWID condition and only the update stamps. New row:
			// every column default is staged so a full row can be inserted.
			if( target.getRowId() != null ) {
				Map<String,Object> where = new HashMap<String,Object>();
				where.put( "ROWID" , target.getRowId() );
				co.addWhere(where);
				for( DBObject<?> o : target.getDBObjects() ) {
					if( o.getColumnName().equals("UPDATE_DATE") || o.getColumnName().equals("UPDATE_TIME")) {
						co.put( o.getColumnName(), parseDefaultObject(o.getDefaultObject()) );
					}
				}
			} else {
				for( DBObject<?> o : target.getDBObjects() ) {
					co.put( o.getColumnName(), parseDefaultObject(o.getDefaultObject()));
				}
			}
			co.setTableName(tableName);
			// Put after the defaults, so the given value replaces that column's default.
			co.put(objectName, data);
			targetContext = context.size();
			co.setContextId( targetContext );
			context.add(co);
		} else {
			// commit() sorts the list, so the entry is found by its position, not its id
			context.get(targetIndex).put(objectName, data);
		}
		return targetContext;
	}
	
	// SQLTableからのデータ削除
	public void delete(String tableName, int id) {
		boolean sameData = false ;
		loop1:for( ContextData co : context ) {
			for(Map<String,Object> m : co.getWhere() ) {
				// An entry for this table with this ROWID and no column data is already a pending
				// delete, so no second one is added.
				if( co.getTableName().equals(tableName) && co.getData().size() <= 0 &&
					((Integer)m.get("ROWID")).intValue() == id ) {
					sameData = true ;
					break loop1;
				}
			}
		}
		if( !sameData ) {
			ContextData co = new ContextData( context.size() );
			co.setTableName(tableName);
			Map<String,Object> where = new HashMap<String,Object>();
			where.put( "ROWID" , id );
			co.addWhere(where);
			context.add(co);
		}
	}
	
	//dbコンテキストをArrayListで取得
	public List<ContextData> getContext(){
		// Returns the live list itself, so changes made through it change this context.
		return context;
	}

	//dbコンテキストをArrayListで設定
	public void setContext( List<ContextData> context ){
		this.context = context;
	}

	//デフォルト値の日時文字列への変換
	private Object parseDefaultObject( Object defaultObject ) {
		Object object = defaultObject;
		// CURRENT_TIMESTAMP, CURRENT_DATE and CURRENT_TIME become local-time strings in the
		// formats yyyy-MM-dd HH:mm:ss, yyyy-MM-dd and HH:mm:ss; other values, including
		// non-strings, pass through unchanged.
		if( defaultObject instanceof String && defaultObject.equals("CURRENT_TIMESTAMP") ) {
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			Calendar cal = Calendar.getInstance();
			object = sdf.format(cal.getTime()); 
		}

		if( defaultObject instanceof String && defaultObject.equals("CURRENT_DATE") ) {
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
			Calendar cal = Calendar.getInstance();
			object = sdf.format(cal.getTime()); 
		} else if( defaultObject instanceof String && defaultObject.equals("CURRENT_TIME") ) {
			SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
			Calendar cal = Calendar.getInstance();
			object = sdf.format(cal.getTime()); 
		}

		return object;
	}
}
