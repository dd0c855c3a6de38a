/*
 * One flat shape serves every response body, whatever the endpoint: JSON decoding sets the fields
 * present in the reply and leaves the rest null. Wrapper types such as Integer and Boolean keep an
 * absent value distinct from 0 or false. Lists and nested bodies reuse this same class, so entries
 * of groups, events, pages and similar lists are read with the same field names.
 */
package jp.co.belletor.ExchangeDiary.server;

import java.io.Serializable;
import java.util.List;

public class ApiResponseBody implements Serializable{

        public Boolean correct;          // 登録可能ユーザーIDフラグ
        public Boolean valid;            // パスワードチェック結果
        public String errorReason;      // エラーの詳細
        public String password;          // パスワード
        public String pass;
        public String userId;            // ユーザーID
        public String userName;            // ユーザー名

        public String groupName;         // グループ名
        public String groupDetail;       // グループ詳細
        public Integer groupId;
        public List<Integer> groupIds;
        public List<ApiResponseBody> groups;
        public String ownerId;
        public String ownerName;
        public List<ApiResponseBody> items;

        public String inviteId;

        public List<ApiResponseBody> events;
        public String comment;
        public Integer diaryId;
        public String diaryName;

		public Integer pageIndex;
		public String place;
		public String subject;

		public String writerId;			// 書き込んだユーザーの情報
		public String writerName;
		public Integer iconNumber;
		public Integer gender;
		public String birthDate;
		public String language;

		public String content;
		public String fileName;
		public String createDate;
		public String cutoffDate;

        /** 日記一覧 */
        public List<ApiResponseBody> diaries;

		/** 総ページ数 */
		public Integer totalPage;
		public List<ApiResponseBody> pages;

		public List<ApiResponseBody> products;
		public String productId;
        public String productName;
		public Float productPrice;

		public Boolean imageIconAddOnStatus;
		public Boolean adRemovalAddOnStatus;

		/** 画像名 */
		public String imageName;

		/** アイテム名 */
		public String itemName;
		public Integer price;
		public String detail;
		public Integer cover;
		public Integer itemKind;
		public String msg;

        /** イベント情報 */
        public Integer eventId;
        /**
         * Holds one of the ApiField.EventType codes, and eventBody carries that event's data in
         * this same shape.
         */
        public Integer eventType;
        public ApiResponseBody eventBody;
        public Integer closed;

        public Integer categoryId;
        public String categoryName;
        public List<ApiResponseBody> categorys;

        public List<ApiResponseBody> bulletins;
        public Integer memberCount;
        public List<ApiResponseBody> members;
        public List<ApiResponseBody> membersPublicInfo;
        public MetadataBody metadata;

        /**
         * ApiRequest sets this to -1 only when the whole body is missing. A decoded body without
         * this key leaves it null, so check for null before unboxing.
         */
        public Integer errorCode;
        public String message;

        public String deviceToken;


}
