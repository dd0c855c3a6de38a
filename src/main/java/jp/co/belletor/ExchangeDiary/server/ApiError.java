/*
 * Integer error codes the server can return in a response body's errorCode field. The codes fall
 * into bands by their thousands digit: 1000s concern user IDs, 2000s and 3000s groups and
 * invitations, 6000s diaries and knocks, 7000s passwords and missing data, and 9000 maintenance.
 * UNKNOWN_ERROR (-1) is the value ApiRequest.onPostExecute writes when a response arrives with no
 * body at all.
 */
package jp.co.belletor.ExchangeDiary.server;

public interface ApiError {

    /** 不明なエラー */
    public static final int UNKNOWN_ERROR = -1;

    /** ユーザーID重複 */
    public static final int USER_ID_IS_ALREADY_USED = 1000;

    /** ユーザーIDが不正 */
    public static final int USER_ID_IS_INVALID = 1001;

    /** 該当するユーザーIDがない */
    public static final int USER_DOSE_NOT_EXIST = 1004;

    /** グループが存在しない */
    public static final int GROUP_DOSE_NOT_EXIST = 2003;

    /** 既に招待済みのグループメンバー */
    public static final int INVITED_GROUP_MEMBER = 3003;

    /** グループに招待したユーザーIDが重複している */
    public static final int DUPLICATE_INVITE = 3004;

    /** ユーザーは既にグループメンバー*/
    public static final int YOU_ARE_ALREADY_MEMBER = 3005;

    /** グループのメンバーが制限数を超えた*/
    public static final int MEMBER_OVER_LIMIT = 3006;

    /** 既にグループ参加申請済み */
    public static final int YOU_ARE_ALREADY_REQUEST = 3100;

    /** パスワードが合わない */
    public static final int PASSWORD_IS_INVALID = 7004;

    /** データが存在しない */
    public static final int DATA_DOES_NOT_EXIST = 7005;

    /** ダイアリーの保持者ではない */
    public static final int DOSE_NOT_DIARY_HOLDER = 6004;

    /** ダイアリーを持っていない　*/
    public static final int NOT_HAS_DIARY = 6009;

    /** 既にノック済み */
    public static final int ALREADY_KNOCK = 6006;

    /** 自分宛にノックを送ろうとした */
    public static final int CAN_NOT_KNOCK_MYSELF = 6008;

    /** サーバーメンテ中 */
    public static final int SERVER_MAINTENANCE = 9000;
}
