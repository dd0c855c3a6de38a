/*
 * Holds the user's profile (id, name, gender, birth date, place, comment, icon number, password,
 * language) in a private preference file through one shared instance. The constructor loads every
 * field, using null for strings, GENDER_UNKNOWN for gender and 0 for the icon. Each setter updates
 * its field and commits it straight to preferences. String setters always write while the current
 * value is null, and otherwise only when it differs. Changing the language also posts a
 * LANGUAGE_CHANGED notification carrying the new code.
 */
package jp.co.belletor.ExchangeDiary.preference;

import android.content.Context;

import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.preference.AbstractPreference;

/**
 * ユーザ情報
 *
 */
public class PreferenceUserInfo extends AbstractPreference {

	public static final String PREFERENCES_FILE_NAME = "UserInfo";
	public static final int OPERATING_MODE = Context.MODE_PRIVATE;

	/**
	 * Gender codes stored as an int; GENDER_UNKNOWN is used when none has been saved.
	 */
	public static final int GENDER_MAN = 0;
	public static final int GENDER_WOMAN = 1;
	public static final int GENDER_UNKNOWN = 2;
	
	private static final String PREFERENCES_KEY_USER_ID = "userId";
	private static final String PREFERENCES_KEY_USER_NAME = "userName";
	private static final String PREFERENCES_KEY_GENDER = "gender";
	private static final String PREFERENCES_KEY_BIRTHDATE = "birthDate";
	private static final String PREFERENCES_KEY_PLACE = "place";
	private static final String PREFERENCES_KEY_COMMENT = "comment";
	private static final String PREFERENCES_KEY_ICON_NUMBER = "iconNumber";
	private static final String PREFERENCES_KEY_PASSWORD = "password";
	private static final String PREFERENCES_KEY_LANGUAGE = "language";

	/**
	 * Created by getInstance on first use.
	 */
	private static PreferenceUserInfo instance = null; /* インスタンス */
	
	private String userId ;     /* ユーザID */
	private String userName;    /* ユーザ名 */
	private int gender;         /* 性別 */
	private String birthDate;   /* 誕生日(YYYYMMDD) */
	private String place;       /* 出身地 */
	private String comment;     /* コメント */
	private int iconNumber;         /* アイコンの番号 */
	private String password;    /* パスワード */
	private String language;	/* 言語 */
	
	/**
	 * コンストラクタ
	 * @param pContext コンテクスト
	 */
	private PreferenceUserInfo(Context pContext) {
		super(pContext, PreferenceUserInfo.PREFERENCES_FILE_NAME, PreferenceUserInfo.OPERATING_MODE);
		userId = preferences.getString(PREFERENCES_KEY_USER_ID, null);
		userName = preferences.getString(PREFERENCES_KEY_USER_NAME, null);
		gender = preferences.getInt(PREFERENCES_KEY_GENDER, GENDER_UNKNOWN);
		birthDate = preferences.getString(PREFERENCES_KEY_BIRTHDATE, null);
		place = preferences.getString(PREFERENCES_KEY_PLACE, null);
		comment = preferences.getString(PREFERENCES_KEY_COMMENT, null);
		iconNumber = preferences.getInt(PREFERENCES_KEY_ICON_NUMBER, 0);
		password = preferences.getString(PREFERENCES_KEY_PASSWORD, null);
		language = preferences.getString(PREFERENCES_KEY_LANGUAGE, null);
	}
	
	/**
	 * Preferenceインスタンスの取得
	 * @param pContext コンテクスト
	 * @return インスタンス
	 */
	public static PreferenceUserInfo getInstance(Context pContext) {
		// Later calls reuse the first instance and ignore their context argument.
		if (instance == null) {
			instance = new PreferenceUserInfo(pContext);
		}
		return instance;
	}
	
	/**
	 * ユーザID
	 * @param pUserId ユーザID
	 */
	public void setUserId(String pUserId) {
		// A null current id always triggers a write, even when the new value is also null; equal
		// strings skip the write.
		if (userId == null || !userId.equals(pUserId)) {
			userId = pUserId;
			preferences.edit().putString(PREFERENCES_KEY_USER_ID, pUserId).commit();
		}
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * ユーザ名
	 * @param pUserName ユーザ名
	 */
	public void setUserName(String pUserName) {
		// Same null-or-different rule as setUserId, applied to the name.
		if (userName == null || userName.equals(pUserName) == false) {
			userName = pUserName;
			preferences.edit().putString(PREFERENCES_KEY_USER_NAME, pUserName).commit();
		}
	}
	
	public String getUserName() {
		return userName;
	}
	
	/**
	 * 性別
	 * @param pGender 性別
	 */
	public void setGender(int pGender) {
		// Int fields compare by value, so setting the current gender writes nothing.
		if (gender != pGender) {
			gender = pGender;
			preferences.edit().putInt(PREFERENCES_KEY_GENDER, pGender).commit();
		}
	}
	
	public int getGender() {
		return gender;
	}
	
	/**
	 * 誕生日
	 * @param pBirthDate 誕生日
	 */
	public void setBirthDate(String pBirthDate) {
		if (birthDate == null || birthDate.equals(pBirthDate) == false) {
			birthDate = pBirthDate;
			preferences.edit().putString(PREFERENCES_KEY_BIRTHDATE, pBirthDate).commit();
		}
	}
	
	public String getBirthDate() {
		return birthDate;
	}

	/**
	 * 出身地
	 * @param pPlace 出身地
	 */
	public void setPlace(String pPlace) {
		if (place == null || place.equals(pPlace) == false) {
			place = pPlace;
			preferences.edit().putString(PREFERENCES_KEY_PLACE, pPlace).commit();
		}
	}

	public String getPlace() {
		return place;
	}

	/**
	 * コメント
	 * @param pComment コメント
	 */
	public void setComment(String pComment) {
		if (comment == null || comment.equals(pComment) == false) {
			comment = pComment;
			preferences.edit().putString(PREFERENCES_KEY_COMMENT, pComment).commit();
		}
	}

	public String getComment() {
		return comment;
	}

	/**
	 * アイコン番号
	 * @param pIconNumber アイコン番号 
	 */
	public void setIconNumber(int pIconNumber) {
		// Writes only when the number changes.
		if (iconNumber != pIconNumber) {
			iconNumber = pIconNumber;
			preferences.edit().putInt(PREFERENCES_KEY_ICON_NUMBER, pIconNumber).commit();			
		}
	}
	
	public int getIconNumber() {
		return iconNumber;
	}
	
	/**
	 * パスワード
	 * @param pPassword パスワード
	 */
	public void setPassword(String pPassword) {
		// The password is stored as given, as a string in the preference file, under the same
		// null-or-different rule.
		if (password == null || password.equals(pPassword) == false) {
			password = pPassword;
			preferences.edit().putString(PREFERENCES_KEY_PASSWORD, pPassword).commit();
		}
	}
	
	public String getPassword() {
		return password;
	}

	/**
	 * 使用言語
	 * @param pLanguage ja:日本語, en:英語, ...
	 */
	public void setLanguage(String pLanguage) {
		// Posted only when the value changes, with the new language code as the payload; since a
		// null current value always writes, listeners can also receive null.
		if (language == null || language.equals(pLanguage) == false) {
			language = pLanguage;
			preferences.edit().putString(PREFERENCES_KEY_LANGUAGE, pLanguage).commit();
			InternalNotification.getInstance().postNotification(
					"LANGUAGE_CHANGED", this, pLanguage);
		}
	}

	public String getLanguage() {
		return language;
	}
}
