/*
 * Remembers which image file is chosen for each of six interior slots (wallpaper, desk, message
 * board, chest, garnish and hanging) in the "Interior" shared preferences, behind one lazily built
 * instance. The constructor loads each slot, with a public default file name as fallback. Each
 * setter commits only when the name changes, and fileNameAtKind maps an InteriorInfo kind index to
 * that slot's current file name.
 */
package jp.co.belletor.ExchangeDiary.preference;

import android.content.Context;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.preference.AbstractPreference;

/**
 * PreferenceInterior
 * Interiorの設定情報の値を扱います。
 * 
 */
public class PreferenceInterior extends AbstractPreference{
    
    /**
     * 設定ファイル名
     */
    static public final String PREFERENCES_FILE_NAME = "Interior";
    
    /**
     * Activity操作モード
     */
    static public final int OPERATING_MODE = Context.MODE_PRIVATE;
    
    /**
     * 設定値名：背景
     */
    private static final String PREFERENCES_KEY_WALLPAPER = "wallpaper";
    /**
     * Returned by getWallpaper when the key has never been written.
     */
    public static final String DEFAULT_WALLPAPER = "wall00.png";
    /**
     * Current wallpaper file name, loaded in the constructor and kept in step with preferences by
     * setWallpaper.
     */
    private String wallpaper;

    /**
     * 設定値名：机・本棚
     */
    private static final String PREFERENCES_KEY_DESK = "desk";
    /**
     * Fallback for the desk slot when no value is stored.
     */
    public static final String DEFAULT_DESK = "desk01.png";
    private String desk;

    /**
     * 設定値名：伝言板
     */
    private static final String PREFERENCES_KEY_MESSAGE_BOARD = "messageBoard";
    public static final String DEFAULT_MESSAGE_BOARD = "board01.png";
    private String messageBoard;

    /**
     * 設定値名：チェスト
     */
    private static final String PREFERENCES_KEY_CHEST = "chest";
    public static final String DEFAULT_CHEST = "chest01.png";
    private String chest;

    /**
     * 設定値名：置物
     */
    private static final String PREFERENCES_KEY_GARNISH = "garnish";
    public static final String DEFAULT_GARNISH = "vase01.png";
    private String garnish;

    /**
     * 設定値名：壁掛け・額縁
     */
    private static final String PREFERENCES_KEY_HANGING = "handing";
    /**
     * The stored key string is "handing" while the names say hanging. Changing the string would
     * lose saved values.
     */
    public static final String DEFAULT_HANGING = "poster01.png";
    private String hanging;
    
    /**
     * singletonインスタンス
     */
    private static PreferenceInterior instance = null;
    
    /**
     * Constructor
     * 
     * @param context
     */
    private PreferenceInterior(Context context) {
        // Each slot is read directly with its default, so nothing is written at load and an unset
        // slot reports its default file name.
        super(context, PREFERENCES_FILE_NAME, OPERATING_MODE );
        wallpaper = preferences.getString(PREFERENCES_KEY_WALLPAPER, DEFAULT_WALLPAPER);
        desk = preferences.getString(PREFERENCES_KEY_DESK, DEFAULT_DESK);
        messageBoard = preferences.getString(PREFERENCES_KEY_MESSAGE_BOARD, DEFAULT_MESSAGE_BOARD);
        chest = preferences.getString(PREFERENCES_KEY_CHEST, DEFAULT_CHEST);
        garnish = preferences.getString(PREFERENCES_KEY_GARNISH, DEFAULT_GARNISH);
        hanging = preferences.getString(PREFERENCES_KEY_HANGING, DEFAULT_HANGING);
    }

    /**
     * このクラスのSingletonインスタンスを取得します。
     * @param context コンテキスト
     * @return PreferenceInteriorインスタンス
     */
    static public PreferenceInterior getInstance(Context context) {
        // Lazy and unsynchronized; only the first context passed is handed to the constructor.
        if (instance == null) {
            instance = new PreferenceInterior(context);
        }
        return instance;
    }

    /**
     * 背景を設定します。
     * @param wallpaper
     */
    public void setWallpaper(String wallpaper) {
        // A null current value always counts as a change. Passing null while a name is set also
        // counts, since equals(null) is false. Android treats putString with a null value as
        // removing the key, so getWallpaper returns null until the next load, which falls back to
        // DEFAULT_WALLPAPER.
        if ( (this.wallpaper == null) || ( this.wallpaper.equals(wallpaper) == false ) ) {
            this.wallpaper = wallpaper;
            preferences.edit().putString(PREFERENCES_KEY_WALLPAPER, wallpaper).commit();
        }
    }

    /**
     * 背景を取得します。
     * @return
     */
    public String getWallpaper() {
        return wallpaper;
    }

    /**
     * 机・本棚を設定します。
     * @param desk
     */
    public void setDesk(String desk) {
        // Same change test as setWallpaper: a null argument removes the stored desk, and the next
        // load yields DEFAULT_DESK.
        if ( (this.desk == null) ||( this.desk.equals(desk) == false ) ) {
            this.desk = desk;
            preferences.edit().putString(PREFERENCES_KEY_DESK, desk).commit();
        }
    }

    /**
     * 机・本棚を取得します。
     * @return
     */
    public String getDesk() {
        return desk;
    }

    /**
     * 伝言板を設定します。
     * @param messageBoard
     */
    public void setMessageBoard(String messageBoard) {
        if ( (this.messageBoard == null) || ( this.messageBoard.equals(messageBoard) == false ) ) {
            this.messageBoard = messageBoard;
            preferences.edit().putString(PREFERENCES_KEY_MESSAGE_BOARD, messageBoard).commit();
        }
    }

    /**
     * 伝言板を取得します。
     * @return
     */
    public String getMessageBoard() {
        return messageBoard;
    }

    /**
     * チェストを設定します。
     * @param chest
     */
    public void setChest(String chest) {
        // Commits only on change, as the other slot setters do.
        if ( (this.chest == null) || ( this.chest.equals(chest) == false ) ) {
            this.chest = chest;
            preferences.edit().putString(PREFERENCES_KEY_CHEST, chest).commit();
        }
    }

    /**
     * チェストを取得します。
     * @return
     */
    public String getChest() {
        return chest;
    }

    /**
     * 置物を設定します。
     * @param garnish
     */
    public void setGarnish(String garnish) {
        if ( (this.garnish == null) || ( this.garnish.equals(garnish) == false ) ) {
            this.garnish = garnish;
            preferences.edit().putString(PREFERENCES_KEY_GARNISH, garnish).commit();
        }
    }

    /**
     * 置物を取得します。
     * @return
     */
    public String getGarnish() {
        return garnish;
    }

    /**
     * 壁掛け・額縁を設定します。
     * @param hanging
     */
    public void setHanging(String hanging) {
        if ( (this.hanging == null) || ( this.hanging.equals(hanging) == false ) ) {
            this.hanging = hanging;
            preferences.edit().putString(PREFERENCES_KEY_HANGING, hanging).commit();
        }
    }

    /**
     * 壁掛け・額縁を取得します。
     * @return
     */
    public String getHanging() {
        return hanging;
    }
    
    /**
     * 種別からファイル名を取得します。
     * @param kind 種別
     * @return ファイル名
     */
    public String fileNameAtKind( int kind ) {
        // Maps an InteriorInfo kind index to the current file name of that slot; for example,
        // KIND_INDEX_DESK with nothing stored returns "desk01.png".
        String result = null;
        switch (kind) {
        case InteriorInfo.KIND_INDEX_WALLPAPER: // 背景
            result = wallpaper;
            break;
        case InteriorInfo.KIND_INDEX_DESK: // 机・本棚
            result = desk;
            break;
        case InteriorInfo.KIND_INDEX_MESSAGE_BOARD: // 伝言板
            result = messageBoard;
            break;
        case InteriorInfo.KIND_INDEX_CHEST: // チェスト
            result = chest;
            break;
        case InteriorInfo.KIND_INDEX_GARNISH: // 置物
            result = garnish;
            break;
        case InteriorInfo.KIND_INDEX_HANGING: // 壁掛け・額縁
            result = hanging;
            break;
        // Any other kind leaves result null, so callers receive a null file name.
        default:
        }
        return result;
    }

}
