/*
 * Holds four badge counters and a list of recruiting group ids in the "Badge" shared preferences,
 * behind one lazily built instance. Each counter setter writes and commits only when the value
 * changes, then posts INTERNAL_BADGE_CHANGED. The id list is stored as JSON inside a wrapper
 * object. Listeners see a change to any of the four counters under that one notification name.
 */
package jp.co.belletor.ExchangeDiary.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.preference.AbstractPreference;

import net.arnx.jsonic.JSON;

/**
 * PreferenceBadge
 * バッジの設定情報を扱います。
 * 
 */
public class PreferenceBadge extends AbstractPreference{
    
    /**
     * 設定ファイル名
     */
    static public final String PREFERENCES_FILE_NAME = "Badge";
    
    /**
     * Activity操作モード
     */
    static public final int OPERATING_MODE = Context.MODE_PRIVATE;
    
    /**
     * 設定値：グループ
     */
    private static final String PREFERENCES_KEY_GROUP = "group";
    /**
     * Group badge count; it is 0 until the constructor loads the stored value.
     */
    private int group;

    /**
     * 設定値：招待
     */
    private static final String PREFERENCES_KEY_INVITE = "invite";
    private int invite;

    /**
     * 設定値：本棚
     */
    private static final String PREFERENCES_KEY_BOOKSHELF = "bookshelf";
    private int bookshelf;

    /**
     * 設定値：インテリア
     */
    private static final String PREFERENCES_KEY_INTERIOR = "interior";
    private int interior;

    /**
     * 設定値：募集中のグループID
     * JSON形式で格納
     */
    private static final String PREFERENCES_KEY_RECRUITMENT = "recruitmentGroups";
    private List<Integer> recruitmentGroupIds;
    /**
     * Wrapper that gives the stored JSON an object shape, so ids 3 and 7 are stored as
     * {"recruitmentGroupIds":[3,7]}.
     */
    private class RecruitmentGroup{
    	public List<Integer> recruitmentGroupIds;
    }

    /**
     * singletonインスタンス
     */
    private static PreferenceBadge instance = null;
    
    /**
     * Constructor
     * 
     * @param context
     */
    private PreferenceBadge(Context context) {
        // The counters load through their setters while the fields start at 0. Any stored nonzero
        // value therefore differs, so it is committed again and INTERNAL_BADGE_CHANGED is posted
        // while the instance is being built: a stored 2 for group writes 2 and posts 2, while a
        // stored 0 does nothing.
        super(context, PREFERENCES_FILE_NAME, OPERATING_MODE );
        setGroup( preferences.getInt(PREFERENCES_KEY_GROUP, 0));
        setInvite(preferences.getInt(PREFERENCES_KEY_INVITE, 0));
        setBookshelf(preferences.getInt(PREFERENCES_KEY_BOOKSHELF, 0));
        setInterior(preferences.getInt(PREFERENCES_KEY_INTERIOR, 0));
        // With no stored JSON the id list starts empty rather than null.
        if ( preferences.getString(PREFERENCES_KEY_RECRUITMENT, null) != null ) {
        	RecruitmentGroup tempBean = JSON.decode( preferences.getString(PREFERENCES_KEY_RECRUITMENT, null), RecruitmentGroup.class);
        	recruitmentGroupIds = tempBean.recruitmentGroupIds;
        } else {
            recruitmentGroupIds = new ArrayList<Integer>();
        }
    }

    /**
     * このクラスのSingletonインスタンスを取得します。
     * @param context コンテキスト
     * @return PreferenceBadgeインスタンス
     */
    static public PreferenceBadge getInstance(Context context) {
        // Lazy and unsynchronized; only the first context passed is handed to the constructor.
        if (instance == null) {
            instance = new PreferenceBadge(context);
        }
        return instance;
    }

    /**
     * グループバッジ数を設定します。
     * @param group
     */
    public void setGroup(int group) {
        // Equal values skip both the commit and the post. The notification payload is the new
        // count alone, under the same name the other three counters use.
        if (this.group != group) {
            this.group = group;
            preferences.edit().putInt(PREFERENCES_KEY_GROUP, group).commit();
            InternalNotification.getInstance().postNotification("INTERNAL_BADGE_CHANGED", this, group);
        }
    }

    /**
     * グループバッジ数を取得します。
     * @return
     */
    public int getGroup() {
        return group;
    }

    /**
     * 招待バッジ数を設定します。
     * @param invite
     */
    public void setInvite(int invite) {
        if (this.invite != invite) {
            this.invite = invite;
            preferences.edit().putInt(PREFERENCES_KEY_INVITE, invite).commit();
            InternalNotification.getInstance().postNotification("INTERNAL_BADGE_CHANGED", this, invite);
        }
    }

    /**
     * 招待バッジ数を取得します。
     * @return
     */
    public int getInvite() {
        return invite;
    }

    /**
     * 本棚バッジ数を設定します。
     * @param bookshelf
     */
    public void setBookshelf(int bookshelf) {
        if (this.bookshelf != bookshelf) {
            this.bookshelf = bookshelf;
            preferences.edit().putInt(PREFERENCES_KEY_BOOKSHELF, bookshelf).commit();
            InternalNotification.getInstance().postNotification("INTERNAL_BADGE_CHANGED", this, bookshelf);
        }
    }

    /**
     * 本棚バッジ数を取得します。
     * @return
     */
    public int getBookshelf() {
        return bookshelf;
    }

    /**
     * インテリアバッジ数を設定します。
     * @param interior
     */
    public void setInterior(int interior) {
        if (this.interior != interior) {
            this.interior = interior;
            preferences.edit().putInt(PREFERENCES_KEY_INTERIOR, interior).commit();
            InternalNotification.getInstance().postNotification("INTERNAL_BADGE_CHANGED", this, interior);
        }
    }

    /**
     * インテリアバッジ数を取得します。
     * @return
     */
    public int getInterior() {
        return interior;
    }
    
    /**
     * 募集中のグループIDを設定します。
     * @param recruitmentGroupIds
     */
    public void setRecruitmentGroupIds(List<Integer> recruitmentGroupIds) {
    	// Unlike the counter setters there is no change check: every call keeps the list by
    	// reference, encodes it through the wrapper, commits it and posts a notification.
    	this.recruitmentGroupIds = recruitmentGroupIds;
    	RecruitmentGroup temp = new RecruitmentGroup();
    	temp.recruitmentGroupIds = recruitmentGroupIds;
    	preferences.edit().putString(PREFERENCES_KEY_RECRUITMENT, JSON.encode(temp)).commit();
    	InternalNotification.getInstance().postNotification("INTERNAL_BADGE_CHANGED", this, interior);
    }

    /**
     * 募集中のグループIDを取得します。
     * @return
     */
    public List<Integer> getRecruitmentGroupIds() {
        // Returns the held list itself, so a caller's edits to it are not written to preferences
        // until setRecruitmentGroupIds is called.
        return recruitmentGroupIds;
    }

    
}
