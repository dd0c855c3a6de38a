/*
 * Represents one row of the DIARY table, with columns for its id, name, page count, cover, closed
 * state and index. It links that row to page rows, and to one rough row, through named
 * relationships. Each column setter stores the value and passes the column object to addDBContext.
 * Pages and the rough entry are held in local fields as well as through the base class:
 * addPageEntity and setRoughEntity register the relationships, while getPageEntitys and
 * getRoughEntity load them back. reflectApiResponse copies an API response into the columns, and
 * delete also removes the diary's pages.
 */
package jp.co.belletor.database.entity;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBObject;
import jp.co.belletor.database.object.DBString;
import jp.co.belletor.util.Log;

public class DiaryEntity extends AbstractSQLEntity {

	public static final String TABLE_NAME = "DIARY";
	public static final String DIARY_ID = "DIARY_ID";
	public static final String DIARY_NAME = "DIARY_NAME";
	public static final String DIARY_TOTAL_PAGE = "DIARY_TOTAL_PAGE";
	public static final String DIARY_COVER = "DIARY_COVER";
	public static final String DIARY_CLOSED = "DIARY_CLOSED";
	public static final String DIARY_INDEX = "DIARY_INDEX";
	
	/**
	 * Relationship names given to the base class; the same name is used when storing and when
	 * loading each link.
	 */
	private static final String relationKeyPage = "page";
	private static final String relationKeyRough = "rough";
	
	private DBInteger diaryId;
	private DBString diaryName;
	private DBInteger totalPage;
	private DBInteger cover;
	private DBInteger closed;
	private DBInteger index;
	
	/**
	 * The same list object that getPageEntitys returns, refilled on each of its calls.
	 */
	private List<PageEntity> pageEntityList;
	private RoughEntity roughEntity;

	public DiaryEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);
		
		diaryId 		= newDBInteger(DIARY_ID, null, null, DBObject.Option.UNIQUE, DBObject.Option.NOT_NULL);
		diaryName 		= newDBString(DIARY_NAME, null, null);
		totalPage 		= newDBInteger(DIARY_TOTAL_PAGE, null, null);
		cover 			= newDBInteger(DIARY_COVER, null, null);
		closed 			= newDBInteger(DIARY_CLOSED, null, null);
		index 			= newDBInteger(DIARY_INDEX, null, null);
		pageEntityList 	= new ArrayList<>();
		roughEntity 	= null;
	}

	/**
	 * Sets every column except the index, each through its setter so each value reaches
	 * addDBContext.
	 */
	public void reflectApiResponse(ApiResponseBody responseBody){
		setDiaryId(responseBody.diaryId);
		setDiaryName(responseBody.diaryName);
		setTotalPage(responseBody.totalPage);
		setCover(responseBody.cover);
		setClosed(responseBody.closed);
	}
	
	public void setDiaryId(Integer diaryId) {
		this.diaryId.set(diaryId);
		addDBContext(this.diaryId);
	}
	
	public Integer getDiaryId() {
		return this.diaryId.get();
	}
	
	public void setDiaryName(String diaryName) {
		this.diaryName.set(diaryName);
		addDBContext(this.diaryName);
	}
	
	public String getDiaryName() {
		return this.diaryName.get();
	}
	
	public void setTotalPage(Integer totalPage) {
		this.totalPage.set(totalPage);
		addDBContext(this.totalPage);
	}
	
	public Integer getTotalPage() {
		return this.totalPage.get();
	}
	
	public void setCover(Integer cover) {
		this.cover.set(cover);
		addDBContext(this.cover);
	}
	
	public Integer getCover() {
		return this.cover.get();
	}
	
	public void setClosed(Integer closed) {
		this.closed.set(closed);
		addDBContext(this.closed);
	}
	
	public Integer getClosed() {
		return this.closed.get();
	}
	
	public void setIndex(Integer index) {
		this.index.set(index);
		addDBContext(this.index);
	}
	
	public Integer getIndex() {
		return this.index.get();
	}
	
	/**
	 * The contains check runs against the list as last loaded or added to, and it keeps a page
	 * from being related twice. A failed relationship is logged and not rethrown, so the page
	 * stays in the local list.
	 */
	public void addPageEntity(PageEntity entity) {
		if(!pageEntityList.contains(entity)) {
			pageEntityList.add(entity);
			try {
				this.addRelationshipEntity(entity, relationKeyPage);
			}catch (DBContextException exception) {
				Log.e(this, exception.message);
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads the related pages and refills the shared list, so a list returned by an earlier call
	 * changes too.
	 */
	public List<PageEntity> getPageEntitys() {
		List<SQLEntity> pageEntitys = super.getEntityList(PageEntity.class, PageEntity.TABLE_NAME, relationKeyPage);
		pageEntityList.clear();
		for(SQLEntity entity : pageEntitys) {
			pageEntityList.add((PageEntity)entity);
		}
		
		return pageEntityList;
	}
	
	/**
	 * The field is set before the relationship call, so it keeps the entity even when that call
	 * fails and the failure is only logged.
	 */
	public void setRoughEntity(RoughEntity entity) {
		this.roughEntity = entity;
		try {
			this.setRelationshipEntity(entity, relationKeyRough);
		}catch(DBContextException exception) {
			Log.e(this, exception.message);
			exception.printStackTrace();
		}
	}
	
	/**
	 * Loads from the base class only while the field is null; after that, a loaded or set entity
	 * is reused. A null result leaves the field null, so the next call tries again.
	 */
	public RoughEntity getRoughEntity() {
		if(roughEntity == null) {
			roughEntity = (RoughEntity)super.getEntity(RoughEntity.class, RoughEntity.TABLE_NAME, relationKeyRough);
		}
		
		return roughEntity;
	}

	/**
	 * Sets the name, and a cover of 0, on the column objects without calling addDBContext, unlike
	 * the setters.
	 */
	public void setDummyDiary(String diaryName){
		this.diaryName.set(diaryName);
		this.cover.set(0);
	}
	
	@Override
	public void delete() {
		// !! 注意 !!
		// ページ内容も全て削除する！
		super.delete();
		
		// getPageEntitys reloads the related pages here, after the diary row's own delete has run.
		for(PageEntity pageObject : getPageEntitys()) {
			pageObject.delete();
		}
	}
	
}
