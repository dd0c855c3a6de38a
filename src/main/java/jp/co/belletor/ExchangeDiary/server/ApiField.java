/*
 * Names the JSON keys used in request and response messages, along with small integer codes
 * carried inside those messages. ApiRequest.makeAuthField uses USER_ID, PASS, VERSION, DEVICE, OS,
 * OS_VERSION and LANGUAGE as the keys of the auth part, and the remaining strings are key names
 * for other message fields. The BIT_STATSU_* values describe a user's relation to a group as bit
 * flags. The nested EventType and InviteMode classes hold the numeric codes for event kinds and
 * invitation modes.
 */
package jp.co.belletor.ExchangeDiary.server;

/**
 * Holds only static constants and two nested constant classes. The two password keys differ: PASS
 * ("pass") is the key under which makeAuthField sends the stored password on every request, while
 * PASSWORD ("password") is a separate key, so using one in place of the other sends the value
 * under a different field name. These strings are what goes on the wire, so changing a value
 * changes the field name the server receives.
 */
public final class ApiField {

    /** ユーザーID */
    public static final String USER_ID = "userId";

    /** ユーザー名 */
    public static final String USER_NAME = "userName";

    /** パスワード */
    public static final String PASSWORD = "password";

    /** 認証用パスワード */
    public static final String PASS = "pass";

    /** バージョン */
    public static final String VERSION = "version";

    /** 使用しているデバイス */
    public static final String DEVICE = "device";

    /** 使用しているOS */
    public static final String OS = "os";

    /** 使用しているOSのバージョン */
    public static final String OS_VERSION = "osVersion";

    /** グループID */
    public static final String GROUP_ID = "groupId";

    /** グループ名 */
    public static final String GROUP_NAME = "groupName";

    /** グループ詳細 */
    public static final String GROUP_DETAIL = "groupDetail";

    /** グループオーナーのユーザーID */
    public static final String OWNER_ID = "ownerId";

    /** グループオーナーのユーザー名 */
    public static final String OWNER_NAME = "ownerName";

    /** グループ情報 */
    public static final String GROUPS = "groups";

    /** アイテム一覧 */
    public static final String ITEMS = "items";

    /** ステータスビット */
    public static final String BIT_STATSU = "bitStatus";

    /** イベントID */
    public static final String EVENT_ID = "eventId";

    /** イベントタイプ */
    public static final String EVENT_TYPE = "eventType";

    /** イベント一覧 */
    public static final String EVENTS = "events";

    /** イベントに埋め込まれるアイテム */
    public static final String EVENT_BODY = "eventBody";

    /** ダイアリーID */
    public static final String DIARY_ID = "diaryId";

    /** ページインデックス */
    public static final String PAGE_INDEX = "pageIndex";

    /** ページの内容 */
    public static final String CONTENT = "content";

    /** 取得開始インデックス */
    public static final String START_INDEX = "startIndex";

    /** 表紙 */
    public static final String COVER = "cover";

    /** カテゴリID　*/
    public static final String CATEGORY_ID = "categoryId";

    /**	取得件数　*/
    public static final String INDEX_COUNT = "indexCount";

    /** ページ画像のファイル名 */
    public static final String FILE_NAME = "fileName";

	/** 日記の件名 */
	public static final String SUBJECT = "subject";

	/** 日記を書いた場所 */
	public static final String PLACE = "place";

	/** ノックしたユーザーのコメント*/
	public static final String COMMENT = "comment";



	/** 通貨コード */
	public static final String CURRENCY_CODE = "currencyCode";

	/** 署名 */
	public static final String SIGNATURE = "signature";

	/** 署名対象データ */
	public static final String SIGNED_DATA = "signedData";

	/** プロダクト一覧 */
	public static final String PRODUCTS = "products";

	/** プロダクトID */
	public static final String PRODUCT_ID = "productId";

	/** 画像名 */
	public static final String IMAGE_NAME = "imageName";

    /** 総ページ数 */
    public static final String TOTAL_PAGE = "totalPage";

    /** サーバーに登録したデバイストークン */
    public static final String DEVICE_TOKEN = "deviceToken";

    /** ユーザーの生年月日 */
    public static final String BIRTHDATE = "birthDate";

    /** ユーザーの性別 */
    public static final String GENDER = "gender";

    /** 言語　*/
    public static final String LANGUAGE = "language";

    /** 招待方法 */
    public static final String MODE = "mode";

    /** 招待・推薦アカウントのユーザーID or メールアドレス */
    public static final String INVITE_ID = "inviteId";


    /********************
     *       定数       *
     ********************/
    public static final int BIT_STATSU_NONE = 0;
    /**
     * These are distinct powers of two, so several flags fit in one bitStatus integer and each is
     * tested with a bitwise AND; for example OWNER | MEMBER = 1 | 2 = 3, and 3 & BIT_STATSU_INVITE
     * = 0 shows the invite flag is not set. BIT_STATSU_NONE (0) has no bit set, so it cannot be
     * detected with AND and must be compared with ==.
     */
    public static final int BIT_STATSU_OWNER = 1;
    public static final int BIT_STATSU_MEMBER = 2;
    public static final int BIT_STATSU_INVITE = 4;



    /** アプリ内イベントの種別。C2DMでも使用 */
    public class EventType {
        /** 交換日記受信 */
        public static final int RECIEVE_DIARY = 0;
        /** グループへの招待 */
        public static final int INVITE_GROUP = 1;
        /** 交換日記完了 */
        public static final int FINISH_DIARY = 2;
        /** 新しい日記を始めた */
        public static final int START_DIARY = 3;
        /** お知らせ */
        public static final int INFOMATION = 4;
        /** ダイアリーを開放 */
        public static final int RELEASE_DIARY = 5;
        /** 日記をノック */
        public static final int KNOCK_DIARY = 6;
        /** グループ参加募集 */
        public static final int RECRUITMENT_GROUP = 7;
        /** グループへの参加 */
        public static final int PERTICIPATE_GROUP = 8;
    }


    /** 招待方法 */
    public class InviteMode {
        /** ユーザーID */
        public static final int USER_ID = 1;
        /** メールアドレス */
        public static final int MAIL = 0;
    }

}
