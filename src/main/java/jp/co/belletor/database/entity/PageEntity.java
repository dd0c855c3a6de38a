/*
 * Maps a row of the PAGE table, plus a relationship back to the owning diary. Its columns are the
 * page index, writer id and name, content, unread value, image name and write date. Each column
 * setter stores the value and passes the column object to addDBContext. reflectApiResponse fills
 * the columns from an API response. The diary link is set with setDiaryEntity and loaded lazily by
 * getDiaryEntity.
 */
package jp.co.belletor.database.entity;

import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.AbstractSQLEntity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.object.DBInteger;
import jp.co.belletor.database.object.DBString;
import jp.co.belletor.util.Log;

public class PageEntity extends AbstractSQLEntity {
	
	public static final String TABLE_NAME 		= "PAGE";
	public static final String PAGE_WRITER_ID 	= "PAGE_WRITER_ID";
	public static final String PAGE_WRITER_NAME = "PAGE_WRITER_NAME";
	public static final String PAGE_CONTENT 	= "PAGE_CONTENT";
	public static final String PAGE_UNREAD 		= "PAGE_UNREAD";
	public static final String WRITE_DATE 		= "WRITE_DATE";
	public static final String PAGE_INDEX 		= "PAGE_INDEX";
	public static final String PAGE_IMAGE_NAME  = "PAGE_IMAGE_NAME";
	
	/**
	 * Relationship name for the diary link, used both when setting the link and when loading it.
	 */
	private static final String relationKeyDiary = "diary";
	
	private DBInteger pageIndex;
	private DBString writerId;
	private DBString writerName;
	private DBString content;
	private DBInteger unread;
	private DBString imageName;
	/**
	 * The write date is kept as text, stored as given with no parsing.
	 */
	private DBString writeDate;
	
	private DiaryEntity diaryEntity;
	
	public PageEntity(DatabaseContext dbContext, Integer indexId) {
		super(dbContext, TABLE_NAME, indexId);

		pageIndex  	= newDBInteger(PAGE_INDEX, null, null);
		writerId	= newDBString(PAGE_WRITER_ID, null, null);
		writerName	= newDBString(PAGE_WRITER_NAME, null, null);
		content 	= newDBString(PAGE_CONTENT, null, null);
		unread 		= newDBInteger(PAGE_UNREAD, null, null);
		imageName	= newDBString(PAGE_IMAGE_NAME, null, null);
		writeDate	= newDBString(WRITE_DATE, null, null);
	}

	/**
	 * Copies every column except unread. The write date comes from the response's createDate
	 * field.
	 */
	public void reflectApiResponse(ApiResponseBody responseBody){
		setPageIndex(responseBody.pageIndex);
		setWriterId(responseBody.writerId);
		setWriterName(responseBody.writerName);
		setContent(responseBody.content);
		setImageName(responseBody.imageName);
		setWriteDate(responseBody.createDate);
	}
	public void setPageIndex(Integer pageIndex) {
		this.pageIndex.set(pageIndex);
		addDBContext(this.pageIndex);
	}
	
	public Integer getPageIndex() {
		return this.pageIndex.get();
	}
	
	public void setWriterId(String writerId) {
		this.writerId.set(writerId);
		addDBContext(this.writerId);
	}
	
	public String getWriterId() {
		return writerId.get();
	}
	
	public void setWriterName(String writerName) {
		this.writerName.set(writerName);
		addDBContext(this.writerName);
	}
	
	public String getWriterName() {
		return writerName.get();
	}
	
	public void setContent(String content) {
		this.content.set(content);
		addDBContext(this.content);
	}
	
	public String getContent() {
		return content.get();
	}
	
	public void setUnread(Integer unread) {
		this.unread.set(unread);
		addDBContext(this.unread);
	}
	
	public Integer getUnread() {
		return unread.get();
	}
	
	/**
	 * Registers only this page's link to the diary and leaves the diary's own page list untouched.
	 * The field is set before the call, so it keeps the diary even when the call fails and the
	 * failure is only logged.
	 */
	public void setDiaryEntity(DiaryEntity entity) {
		diaryEntity = entity;
		
		try {
			this.setRelationshipEntity(entity, relationKeyDiary);
		}catch (DBContextException exception) {
			Log.e(this, exception.message);
			exception.printStackTrace();
		}
	}
	
	/**
	 * Asks the base class only while the field is null, so a null result is retried on the next
	 * call.
	 */
	public DiaryEntity getDiaryEntity() {
		
		if(diaryEntity == null) {
			diaryEntity = (DiaryEntity)super.getEntity(DiaryEntity.class, DiaryEntity.TABLE_NAME, relationKeyDiary);
		}
		
		return diaryEntity;
	}
	
	public void setImageName(String imageName) {
		this.imageName.set(imageName);
		addDBContext(this.imageName);
	}
	
	public String getImageName() {
		return imageName.get();
	}

	public void setWriteDate(String inDate){
		this.writeDate.set(inDate);
		addDBContext(this.writeDate);
	}
	public String getWriteDate(){
		return writeDate.get();
	}
	
}
