/*
 * Stores diary state in the "DiaryInfo" shared preferences behind one lazily built instance. It
 * holds the list of possessed diary ids as JSON in a wrapper object, plus two page-order flags.
 * The constructor reads every value straight into fields, and each setter commits its key; the
 * flag setters write only on change.
 */
package jp.co.belletor.ExchangeDiary.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.preference.AbstractPreference;

import net.arnx.jsonic.JSON;

/**
 * PreferenceDiaryInfo
 * DiaryInfoの設定情報の値を扱います。
 * 
 */
public class PreferenceDiaryInfo extends AbstractPreference{
    
    /**
     * 設定ファイル名
     */
    static public final String PREFERENCES_FILE_NAME = "DiaryInfo";
    
    /**
     * Activity操作モード
     */
    static public final int OPERATING_MODE = Context.MODE_PRIVATE;
    
    /**
     * 設定値名：所持日記ID
     */
    private static final String PREFERENCES_KEY_POSSESSION_DIARY_ID = "possessionDiaryId";
    private List<Integer> possessionDiaryIds;
    /**
     * Wrapper that gives the stored JSON an object shape, such as {"possessionDiaryIds":[1,2]} for
     * ids 1 and 2.
     */
    private class PossessionDiary{
    	public List<Integer> possessionDiaryIds;
    }

    /**
     * 設定値名：ページオーダー処理有効化
     */
    private static final String PREFERENCES_KEY_PAGE_ORDER_VALID = "pageOrderValid";
    /**
     * False when the key has never been written.
     */
    private boolean pageOrderValid;
    
    /**
     * 設定値名：ページオーダー受付状態
     */
    private static final String PREFERENCES_KEY_PAGE_ORDER_CLOSED = "pageOrderClosed";
    private boolean pageOrderClosed;

    /**
     * singletonインスタンス
     */
    private static PreferenceDiaryInfo instance = null;
    
    /**
     * Constructor
     * 
     * @param context
     */
    private PreferenceDiaryInfo(Context context) {
        // Values are assigned directly rather than through the setters, so loading never writes
        // back to preferences.
        super(context, PREFERENCES_FILE_NAME, OPERATING_MODE );
        // 第一回の初期化は未設定のみ初期化とする
        pageOrderValid = preferences.getBoolean(PREFERENCES_KEY_PAGE_ORDER_VALID, false);
        // 初期値は制限中
        pageOrderClosed = preferences.getBoolean(PREFERENCES_KEY_PAGE_ORDER_CLOSED, true);
        // With no stored JSON the list starts empty rather than null.
        if ( preferences.getString(PREFERENCES_KEY_POSSESSION_DIARY_ID, null) != null ) {
        	PossessionDiary tempBean = JSON.decode( preferences.getString(PREFERENCES_KEY_POSSESSION_DIARY_ID, null), PossessionDiary.class);
        	possessionDiaryIds = tempBean.possessionDiaryIds;
        } else {
            possessionDiaryIds = new ArrayList<Integer>();
        }
        
    }

    /**
     * このクラスのSingletonインスタンスを取得します。
     * @param context コンテキスト
     * @return PreferenceDiaryInfoインスタンス
     */
    static public PreferenceDiaryInfo getInstance(Context context) {
        // Lazy and unsynchronized; only the first context passed is handed to the constructor.
        if (instance == null) {
            instance = new PreferenceDiaryInfo(context);
        }
        return instance;
    }
    
    /**
     * 所持日記IDを設定します。
     * @param possessionDiaryIds
     */
    public void setPossessionDiaryIds(List<Integer> possessionDiaryIds) {
    	// No change check: every call keeps the list by reference, encodes it through the wrapper
    	// and commits it.
    	this.possessionDiaryIds = possessionDiaryIds;
    	PossessionDiary temp = new PossessionDiary();
    	temp.possessionDiaryIds = possessionDiaryIds;
    	preferences.edit().putString(PREFERENCES_KEY_POSSESSION_DIARY_ID, JSON.encode(temp)).commit();
    }

    /**
     * 所持日記IDを取得します。
     * @return
     */
    public List<Integer> getPossessionDiaryIds() {
        // Returns the held list itself; edits to it reach preferences only through
        // setPossessionDiaryIds.
        return possessionDiaryIds;
    }
    
    /**
     * ページオーダー処理有効化を設定します。
     * @param valid 有効フラグ
     */
    public void setPageOrderValid(boolean valid) {
        // Equal values skip the commit.
        if (pageOrderValid != valid) {
            pageOrderValid = valid;
            preferences.edit().putBoolean(PREFERENCES_KEY_PAGE_ORDER_VALID, pageOrderValid).commit();
        }
    }

    /**
     * ページオーダー処理有効化を取得します。
     * @return
     */
    public boolean isPageOrderValid() {
        return pageOrderValid;
    }
    
    /**
     * ページオーダー受付状態を設定します。
     * @param closed 状態フラグ
     */
    public void setPageOrderClosed(boolean closed) {
        // A commit happens only when the flag actually changes, for example from true to false.
        if (pageOrderClosed != closed) {
            pageOrderClosed = closed;
            preferences.edit().putBoolean(PREFERENCES_KEY_PAGE_ORDER_CLOSED, pageOrderClosed).commit();
        }
    }

    /**
     * ページオーダー受付状態を取得します。
     * @return
     */
    public boolean isPageOrderClosed() {
        return pageOrderClosed;
    }

}
