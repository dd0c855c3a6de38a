/*
 * Lists the endpoint names of the server API, one string constant per call. ApiRequest appends the
 * chosen name directly to ServerDefine.getBaseUrl() to form the request URL, so login_user is sent
 * to the base URL followed immediately by login_user. The same name is kept as the request's
 * requestApi. It selects the handler through ApiResponseHandlerFactory, is passed to
 * callHandlerMethod, and is stored in the ApiResponse as its apiName. Names are lower snake case,
 * in the same style as the check_user_id method name in ApiResponseHandler.
 */
package jp.co.belletor.ExchangeDiary.server;

/**
 * Each value becomes part of the URL path and is also the string given to the handler factory and
 * to callHandlerMethod. Renaming a value therefore changes both the endpoint that is called and
 * the key used to pick its response handling. The ApiRequest constructor joins strings without any
 * encoding, so a value must already be a valid URL path segment.
 */
public final class ApiName {

    /** ユーザーをサーバーに登録 */
    public static final String REGISTER_USER = "register_user";

    /** ログイン */
    public static final String LOGIN_USER = "login_user";

    /** ユーザー情報の取得 */
    public static final String GET_USER_INFO = "get_user_info";

    /** パスワードの変更 */
    public static final String UPDATE_PASSWORD = "update_password";

    /** ユーザーIDの正当性確認 */
    public static final String CHECK_USER_ID = "check_user_id";

    /** ユーザー情報の更新 */
    public static final String UPDATE_USER_INFO = "update_user_info";

    /** グループの作成 */
    public static final String CREATE_GROUP = "create_group";

    /** グループの削除 */
    public static final String DELETE_GROUP = "delete_group";

    /** グループの更新 */
    public static final String UPDATE_GROUP_INFO = "update_group_info";

    /** グループの取得 */
    public static final String GET_GROUP_INFO = "get_group_info";

    /** グループ一覧の取得 */
    public static final String GET_GROUP_LIST = "get_group_list";

    /** 待機メンバーの取得 */
    public static final String GET_PENDING_GROUP_MEMBER_LIST = "get_pending_group_member_list";

    /** グループメンバーの取得 */
    public static final String GET_GROUP_MEMBER_LIST = "get_group_member_list";

    /** グループメンバーの削除 */
    public static final String DELETE_GROUP_MEMBER = "delete_group_member";

    /** メンバーの招待 */
    public static final String INVITE_GROUP = "invite_group";

    /** 招待情報取得 */
    public static final String GET_INVITE_GROUP_INFO = "get_invite_group_info";

    /** 招待受け入れ */
    public static final String ACCEPT_GROUP_INVITE = "accept_group_invite";

    /** 招待拒否 */
    public static final String DECLINE_GROUP_INVITE = "decline_group_invite";

    /** 脱退 */
    public static final String DROPOUT_GROUP = "dropout_group";

    /** グループへの加入を申請 */
    public static final String REQUEST_GROUP_PARTICIPATION = "request_group_participation";

    /** グループへの加入を承認 */
    public static final String APPROVE_GROUP_PARTICIPATION = "approve_group_participation";

    /** グループへの加入を拒否 */
    public static final String DENIAL_GROUP_PARTICIPATION = "denial_group_participation";

    /** グループの受け入れ */
    public static final String ACCEPT_GROUP = "accept_group";

    /** 招待するグループメンバーの取得 */
    public static final String GET_INVITE_GROUP_MEMBER_LIST = "get_invite_group_member_list";

    /** ページの書き込み */
    public static final String WRITE_PAGE = "write_page";

    /** 過去のダイアリーリスト取得 */
    public static final String GET_PAST_DIARY_LIST = "get_past_diary_list";

    /** 交換日記の送信 */
    public static final String PASS_DIARY = "pass_diary";

    /** ダイアリーホルダー取得 */
    public static final String GET_DIARY_FOLDER = "get_diary_holder";

	/** 日記作成 */
	public static final String CREATE_DIARY = "create_diary";

	/** 日記完了 */
	public static final String CLOSE_DIARY = "close_diary";

	/** 日記情報取得 */
	public static final String GET_DIARY_INFO = "get_diary_info";

	/** 新しいページを取得 */
	public static final String GET_NEW_PAGE = "get_new_page";

	/** イベント一覧を取得 */
	public static final String GET_EVENTS = "get_events";

	/** ノックを送る */
	public static final String KNOCK_DIARY = "knock_diary";

	/** イベントが終わったことをサーバーに報告 */
	public static final String FINISH_EVENT = "finish_event";

	/** アイテム一覧を取得 */
	public static final String GET_ITEM_NAMES = "get_item_names";

	/** 複数アイテムの詳細を取得 */
	public static final String GET_ITEM_SET = "get_item_set";

	/** アイテムセット情報一覧を取得 */
	public static final String GET_ITEM_SET_INFO_LIST = "get_item_set_info_list";

	/** 単一アイテムのメタデータを取得 */
	public static final String GET_ITEM_METADATA = "get_item_metadata";

	/** ショップに並ぶアイテム一覧を取得 */
	public static final String GET_SHOP_ITEMS = "get_shop_items";

	/** Androidの購入署名を検証 */
	public static final String VERIFY_ANDROID_SIGNATURE = "verify_android_signature";

	/** 購入済みアイテムとインベントリの同期 */
	public static final String SYNCHRONIZE_ITEMS = "synchronize_items";

    /** ページ画像をダウンロードする */
    public static final String DOWNLOAD_PAGE_IMAGE = "download_page_image";

    /** アイコン画像をダウンロードする */
    public static final String DOWNLOAD_ICON_IMAGE = "download_icon_image";

    /** アイコン画像をサーバーに保存する */
    public static final String UPLOAD_ICON_IMAGE = "upload_icon_image";

    /** サーバーに登録してあるデバイストークンを変更する */
    public static final String UPDATE_DEVICE_TOKEN = "update_device_token";

    /** サーバーに登録してあるデバイストークンを検証する */
    public static final String VALIDATE_DEVICE_TOKEN = "validate_device_token";

    /** ユーザーが登録したデバイス情報を取得する　*/
    public static final String GET_DEVICE_REGISTRATION_INFO = "get_device_registration_info";

    /** 掲示板にメッセージを投稿する */
    public static final String POST_BULLETIN = "post_bulletin";

    /** 掲示板のメッセージを削除する */
    public static final String DELETE_BULLETIN = "delete_bulletin";

    /** アドオンステータスを変更する */
    public static final String SET_ADD_ON_STATUS = "set_addon_status";

    /** アドオンステータスを取得する */
    public static final String GET_ADD_ON_STATUS = "get_addon_status";

    /** 掲示板カテゴリリストを取得する */
    public static final String GET_BULLETIN_CATEGORY_LIST = "get_bulletin_category_list";

    /** カテゴリに属する掲示板一覧を取得する */
    public static final String GET_CATEGORY_BULLETIN_LIST = "get_category_bulletin_list";

    /** 掲示板へ投稿したリストを取得する */
    public static final String GET_USER_BULLETIN_LIST = "get_user_bulletin_list";

    /** 掲示板の情報を取得する */
    public static final String GET_BULLETIN_INFO = "get_bulletin_info";

}
