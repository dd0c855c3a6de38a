/*
 * Tracks usage counters (launches, diary writes, tweets, points) in a private preference file and
 * turns them into rewards. The constructor loads every counter and then records today's date. On
 * the first construction of a new day, that counts a launch and resets the daily counters. When a
 * user id exists, it also awards a point and checks for unlocked items. Counter setters award a
 * capped number of points per day and call addConditionMatchItem, which registers newly unlocked
 * interior items in the database and starts a background download of their images. That task
 * reports progress to an optional listener or, without one, broadcasts a change notification and
 * shows toasts.
 */
package jp.co.belletor.ExchangeDiary.preference;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.ItemNameEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.preference.AbstractPreference;
import jp.co.belletor.util.AppInfo;
import jp.co.belletor.util.Log;
import jp.co.belletor.util.PlistParser;

import net.arnx.jsonic.JSON;

/**
 * ユーザの利用状況を示す情報
 *   各種カウントによりポイントの獲得やインテリアアイテムの取得機能にも対応する。
 *
 */
public class PreferenceUsage extends AbstractPreference {
	
	/**
	 * Preference file name passed to AbstractPreference; every counter below is persisted there
	 * under its PREFERENCES_KEY_ key.
	 */
	public static final String PREFERENCES_FILE_NAME = "Usage";
	public static final int OPERATING_MODE = Context.MODE_PRIVATE;

	/**
	 * Keys read from each item map of the interior item plist; the values are cast to String,
	 * Integer or Map without checks, so the plist must supply those types.
	 */
	private static final String ATTRIBUTE_ITEM_NAME = "itemName";
	private static final String ATTRIBUTE_ITEM_NAME_EN = "itemName_en";
	private static final String ATTRIBUTE_FILE_NAME = "fileName";
	private static final String ATTRIBUTE_METADATA = "metaInfo";
	private static final String ATTRIBUTE_CONDITION_COUNT = "conditionCount";
	private static final String ATTRIBUTE_CONDITION_KIND = "conditionKind";

	/**
	 * Condition kinds matched against an item's conditionKind; showGetItemInfomation turns 1 to 3
	 * into display labels and gives DEFAULT no label.
	 */
	public static final int INTERIOR_ITEM_CONDITIONKIND_DEFAULT = 0;
	public static final int INTERIOR_ITEM_CONDITIONKIND_STARTING = 1;
	public static final int INTERIOR_ITEM_CONDITIONKIND_WRITE_DIARY = 2;
	public static final int INTERIOR_ITEM_CONDITIONKIND_TWEET = 3;
	
	private static final String PREFERENCES_KEY_STARTING_COUNT = "startingCount";
	private static final String PREFERENCES_KEY_WRITE_COUNT = "writeCount";
	private static final String PREFERENCES_KEY_TWEET_COUNT = "tweetCount";
	private static final String PREFERENCES_KEY_FUNDAGE = "fundage";
	private static final String PREFERENCES_KEY_TODAY_WRITE_COUNT = "todayWriteCount";
	private static final String PREFERENCES_KEY_TODAY_TWEET_COUNT = "tweetWriteCount";
	private static final String PREFERENCES_KEY_LAST_STARTING_DATE = "lastStartingDate";
	private static final String PREFERENCES_KEY_LAST_STARTING_VERSION = "lastStartingVersion";
	private static final String PREFERENCES_KEY_DEFAULT_PASSWORD = "defaultPassword";

	/**
	 * Prefix joined to an item's file name to name its thumbnail, both in the database record and
	 * in the download.
	 */
	private static final String THUMBNAIL_PREFIX = "thumb_";
	
	/**
	 * Daily caps. todayWriteCount is incremented before the check, so the first three writes of a
	 * day earn a point and the fourth does not; only the first tweet of a day earns one.
	 */
	private static final int WRITE_COUNT_LIMIT = 3;
	private static final int TWEET_COUNT_LIMIT = 1;

	private static PreferenceUsage instance = null;
	
	private Integer startingCount;  /* 起動回数 */
	private Integer writeCount;     /* 日記執筆回数 */
	private Integer tweetCount;     /* ツイート回数 */
	private Integer fundage;        /* 集めたポイント数 */
	private Integer todayWriteCount;        /* 本日の日記執筆回数 */
	private Integer todayTweetCount;        /* 本日のツイート回数 */
	private String  lastStartingDate;/* 最後の起動日付(yyyyMMdd) */
	private String  lastStartingVersion;/* 最後に起動したバージョン */
	private Boolean defaultPassword;/* デフォルトパスワードでログインしたか */

	/**
	 * Context from the first getInstance call, used for strings, toasts, plist parsing and
	 * database access.
	 */
	private Context	context;

	/**
	 * Optional listener; when set, the download task reports progress to it and clears it on
	 * completion instead of posting the notification and toasts.
	 */
	private ProgressListener downloadProgressListener;
	/**
	 * Running totals added to by every addConditionMatchItem call. Nothing here resets them;
	 * fileCountDown drops by one per downloaded item, so fileCount minus fileCountDown is the
	 * number finished so far.
	 */
	private int fileCount;
	private int fileCountDown;
	/**
	 * Items whose images were fetched. A new list is created at each addConditionMatchItem call,
	 * the background task appends to it, and onPostExecute shows it.
	 */
	List<Map<String, Object>> addItems;

	/**
	 * コンストラクタ
	 * @param pContext コンテクスト
	 */
	private PreferenceUsage(Context pContext) {
		super(pContext, PREFERENCES_FILE_NAME, OPERATING_MODE);
		context = pContext;
		startingCount = preferences.getInt(PREFERENCES_KEY_STARTING_COUNT, 0);
		writeCount = preferences.getInt(PREFERENCES_KEY_WRITE_COUNT, 0);
		tweetCount = preferences.getInt(PREFERENCES_KEY_TWEET_COUNT, 0);
		fundage = preferences.getInt(PREFERENCES_KEY_FUNDAGE, 0);
		todayWriteCount = preferences.getInt(PREFERENCES_KEY_TODAY_WRITE_COUNT, 0);
		todayTweetCount = preferences.getInt(PREFERENCES_KEY_TODAY_TWEET_COUNT, 0);
		lastStartingDate = preferences.getString(PREFERENCES_KEY_LAST_STARTING_DATE, "");
		lastStartingVersion = preferences.getString(PREFERENCES_KEY_LAST_STARTING_VERSION, "");
		defaultPassword = preferences.getBoolean(PREFERENCES_KEY_DEFAULT_PASSWORD, false);
		
		// These run after all fields are loaded because setLastStartingDate reads startingCount,
		// fundage and the daily counters. A restart on the same day finds the stored date equal
		// and changes nothing.
		setLastStartingVersion(AppInfo.getVersionName(context));
		setLastStartingDate(nowDate());
	}
	
	/**
	 * Preferenceインスタンスの取得
	 * @param pContext コンテクスト
	 * @return インスタンス
	 */
	public static PreferenceUsage getInstance(Context pContext) {
		// The context is only used on the first call; later calls return the existing instance
		// whatever context they pass.
		if (instance == null) {
			instance = new PreferenceUsage(pContext);
		}
		return instance;
	}
	
	/**
	 * 条件にマッチするアイテムがあるかチェック
	 * @param conditionKind 条件の種類
	 * @param count 条件の回数
	 * @return 取得対象のファイルがあればtrue
	 */
	public boolean addConditionMatchItem(final Integer conditionKind, final Integer count)
	{
		Log.i(this, "addConditionMatchItem");
		addItems = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> matchedItems = new ArrayList<Map<String,Object>>();
		// If either argument is null, everything is skipped and false is returned without starting
		// a download.
		if (conditionKind != null && count != null)
		{
			//DBMへ登録
			Map<String, Object> mapInteriorInfo = new PlistParser(context, R.xml.interior_item_list).parseMap();
			
			DatabaseManager dbMgr = SharedApplication.getInstance().getDbManager();
			DatabaseContext dbContext = new DatabaseContext();
			SQLSelectOption option = new SQLSelectOption();
			
			for (Map.Entry<String, Object> interior : mapInteriorInfo.entrySet()) {
				int kindIndex = InteriorInfo.getKindIndex(interior.getKey());
				List<Map<String, Object>> values = (List<Map<String, Object>>)interior.getValue();
				
				for (Map<String, Object> value : values) {
					Integer itemConditionKind = (Integer) value.get(ATTRIBUTE_CONDITION_KIND);
					if (conditionKind.equals(itemConditionKind))
					{
						Integer itemConditionCount = (Integer) value.get(ATTRIBUTE_CONDITION_COUNT);
						//条件が一致
						if (count.compareTo(itemConditionCount) >= 0)
						{
							String fileName = (String) value.get(ATTRIBUTE_FILE_NAME);
							String thumbName = THUMBNAIL_PREFIX + fileName;
							
							option.clear();
							option.setWhere("INTERIOR_FILE_NAME", "=", fileName);
							
							// すでにダウンロードしているインテリアは取得しない
							if (dbMgr.select(InteriorEntity.class, option, dbContext).size() <= 0) {
								// Two image records: the main image, tagged "interiorItem" with
								// its metaInfo as JSON or an empty object, and the thumbnail,
								// tagged "interiorThumb". Both are committed and the context
								// cleared before the name and interior records are built in it.
								ImageEntity image = new ImageEntity(dbContext, null);
								image.setImageName(fileName);
								image.setTag("interiorItem");
								Map<String, Object> metaInfo = (Map<String, Object>) value.get(ATTRIBUTE_METADATA);
								if (metaInfo != null) {
									image.setMetaData(JSON.encode(metaInfo));
								} else {
									image.setMetaData("{}");
								}
								
								ImageEntity thumb = new ImageEntity(dbContext, null);
								thumb.setImageName(thumbName);
								thumb.setTag("interiorThumb");
								
								DatabaseManager.getInstance(context).commit(dbContext);
								dbContext.clear();
								
								// The item name comes from the Japanese field when the user
								// language is "ja", otherwise from the English field.
								String lang = SharedApplication.getInstance().getUserInfo().getLanguage();
								String name = null;
								if (lang.equals("ja")) {
									name = (String)value.get(ATTRIBUTE_ITEM_NAME);
								} else {
									name = (String)value.get(ATTRIBUTE_ITEM_NAME_EN);
								}
	
								ItemNameEntity itemName = new ItemNameEntity(dbContext, null);
								itemName.setFileName(fileName);
								itemName.setItemName(name);
								itemName.setLanguage(SharedApplication.getInstance().getUserInfo().getLanguage());
								
								InteriorEntity interiorEntity = new InteriorEntity(dbContext, null);
								interiorEntity.setFileName(fileName);
								interiorEntity.setItemKind(kindIndex);
								// New interior records start unsynced (0).
								interiorEntity.setSynced(0);
								
								interiorEntity.addItemNameEntity(itemName);
								
								dbMgr.commit(dbContext);
								dbContext.clear();
		
								matchedItems.add(value);
							}
						}
					}
				}
			}
			
			// Totals accumulate across calls, so the return value is true if any item has been
			// matched since this instance was created, not only in this call.
			fileCount += matchedItems.size();
			fileCountDown += matchedItems.size();
			
			Log.i(this, "fileCount:" + fileCount);
			
			// Started even when nothing matched; the task then does no downloads and goes straight
			// to onPostExecute.
			new DownloadImageListTask().execute(matchedItems);
			
			return (fileCount > 0) ;
		}
		
		return false;
	}
	
		
	/**
	 * 起動回数カウント
	 * @param pStartingCount 起動回数カウント
	 */
	private void setStartingCount(Integer pStartingCount) {
		// An unchanged value does nothing. A new value also zeroes both daily counters, the only
		// place in this class they are reset.
		if (!pStartingCount.equals(startingCount))
		{
			startingCount = pStartingCount;
			preferences.edit().putInt(PREFERENCES_KEY_STARTING_COUNT, pStartingCount).commit();

			// 起動回数が変化した場合にはWriteCount, TweetCountも初期化する
			todayWriteCount = 0;
			todayTweetCount = 0;
			preferences.edit().putInt(PREFERENCES_KEY_TODAY_WRITE_COUNT, 0).commit();			
			preferences.edit().putInt(PREFERENCES_KEY_TODAY_TWEET_COUNT, 0).commit();
		}
	}

	public Integer getStartingCount() {
		return startingCount;
	}
	
	/**
	 * 執筆回数カウント
	 * @param pWriteCount 執筆回数カウント
	 */
	public void setWriteCount(Integer pWriteCount) {
		if (!pWriteCount.equals(writeCount))
		{
			writeCount = pWriteCount;
			preferences.edit().putInt(PREFERENCES_KEY_WRITE_COUNT, pWriteCount).commit();
			
			// todayWriteCount is pre-incremented and stored before the cap is checked.
			preferences.edit().putInt(PREFERENCES_KEY_TODAY_WRITE_COUNT, ++todayWriteCount).commit();
			
			// Within the daily cap, one point is added, a toast shown and write-condition items
			// checked against the total write count; beyond it only the counters change.
			if (todayWriteCount <= WRITE_COUNT_LIMIT) {
				setFundage(fundage + 1);
				String pointInfo = String.format(context.getString(R.string.get_coins_message), 1);
				Toast.makeText(context, pointInfo, Toast.LENGTH_SHORT).show();

				// アイテム条件チェック
				addConditionMatchItem(INTERIOR_ITEM_CONDITIONKIND_WRITE_DIARY, pWriteCount);
			}
		}
	}
	
	public Integer getWriteCount() {
		return writeCount;
	}
	
	/**
	 * ツイート回数カウント
	 * @param pTweetCount ツイート回数カウント
	 */
	public void setTweetCount(Integer pTweetCount) {
		if (!pTweetCount.equals(tweetCount))
		{
			tweetCount = pTweetCount;
			preferences.edit().putInt(PREFERENCES_KEY_TWEET_COUNT, pTweetCount).commit();
			
			// Same pattern as writes, with a cap of one tweet per day.
			preferences.edit().putInt(PREFERENCES_KEY_TODAY_TWEET_COUNT, ++todayTweetCount).commit();			
			
			// Only the first tweet of the day earns the point and the tweet-condition item check.
			if (todayTweetCount <= TWEET_COUNT_LIMIT) {
				setFundage(fundage + 1);
				String pointInfo = String.format(context.getString(R.string.get_coins_message), 1);
				Toast.makeText(context, pointInfo, Toast.LENGTH_SHORT).show();

				// アイテム条件チェック
				addConditionMatchItem(INTERIOR_ITEM_CONDITIONKIND_TWEET, pTweetCount);
			}
		}
	}
	
	public Integer getTweetCount() {
		return tweetCount;
	}
	
	/**
	 * ポイント数
	 * @param pFundage ポイント数
	 */
	public void setFundage(Integer pFundage) {
		// Writes the new point total through to preferences.
		if (fundage != pFundage) {
			fundage = pFundage;
			preferences.edit().putInt(PREFERENCES_KEY_FUNDAGE, pFundage).commit();
		}
	}
	
	public Integer getFundage() {
		return fundage;
	}


	/**
	 * 最後に起動した日付(YYYYMMDD)
	 * 本日はじめての起動なら、ポイントを付与する
	 * @param pLastStartingDate 最後に起動した日付(YYYYMMDD)
	 */
	public void setLastStartingDate(String pLastStartingDate) {
		// Only a change of date counts a launch; setStartingCount then also resets the daily write
		// and tweet counters.
		if (lastStartingDate.equals(pLastStartingDate) == false) {
			lastStartingDate = pLastStartingDate;
			preferences.edit().putString(PREFERENCES_KEY_LAST_STARTING_DATE, pLastStartingDate).commit();

			setStartingCount(startingCount + 1);
			
			// The point, toast and launch-item check need a user id; without one, the launch is
			// still counted.
			if (SharedApplication.getInstance().getUserInfo().getUserId() != null) {
				setFundage(fundage + 1);
				String pointInfo = String.format(context.getString(R.string.get_coins_message), 1);
				Toast.makeText(context, pointInfo, Toast.LENGTH_SHORT).show();

				// アイテム条件チェック
				addConditionMatchItem(INTERIOR_ITEM_CONDITIONKIND_STARTING, startingCount);
			}
		}
	}

	public String getLastStartingDate() {
		return lastStartingDate;
	}
	

	/**
	 * 最後に起動したバージョン
	 * @param pLastStartingVersion 最後に起動したバージョン
	 */

	public void setLastStartingVersion(String pLastStartingVersion) {
		if (lastStartingVersion.equals(pLastStartingVersion) == false) {
			lastStartingVersion = pLastStartingVersion;
			preferences.edit().putString(PREFERENCES_KEY_LAST_STARTING_VERSION, pLastStartingVersion).commit();
		}
	}

	public String getLastStartingVersion() {
		return lastStartingVersion;
	}
	
	/**
	 * 現在日時(YYYYMMDD)を取得
	 * @return 現在日時(YYYYMMDD)
	 */
	private String nowDate() {
		// Calendar.MONTH is zero-based, hence the +1; the format pads to a four-digit year and
		// two-digit month and day, eight digits with no separators.
		Calendar calendar = Calendar.getInstance();
		String date = String.format("%04d%02d%02d",
				calendar.get(Calendar.YEAR) ,
				calendar.get(Calendar.MONTH) + 1, 
				calendar.get(Calendar.DATE));
		return date;
	}

	/**
	 * Toast用文字列を構築して表示する
	 */
	private void showGetItemInfomation(List<Map<String, Object>> resultInfos) {
		// Builds one message per item from its condition label and localized name.
		for (Map<String, Object> resultInfo : resultInfos)
		{
			Integer kind = (Integer) resultInfo.get(ATTRIBUTE_CONDITION_KIND);
			String conditionKind = null;
			// A kind outside 1 to 3 leaves the label null, which String.format renders as "null".
			switch(kind){
				case INTERIOR_ITEM_CONDITIONKIND_STARTING:
					conditionKind = context.getString(R.string.starting_count);
					break;
				case INTERIOR_ITEM_CONDITIONKIND_WRITE_DIARY:
					conditionKind = context.getString(R.string.write_diary_count);
					break;
				case INTERIOR_ITEM_CONDITIONKIND_TWEET:
					conditionKind = context.getString(R.string.tweet_count);
					break;
				default:
					break;
			}
	
			String name;
			String language = SharedApplication.getInstance().getUserInfo().getLanguage();
	
			if (language.equals("ja"))
				name = (String) resultInfo.get(ATTRIBUTE_ITEM_NAME);
			else
				name = (String) resultInfo.get(ATTRIBUTE_ITEM_NAME_EN);
	
			String toastMessage = String.format(context.getString(R.string.get_item_message), conditionKind, name);
			// Each message is saved through LocalFileInfomation as well as shown as a toast.
			LocalFileInfomation.getInstance(context).add(toastMessage);
			Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
		}
	}

	public void setDefaultPassword(Boolean pDefaultPassword) {
		// Writes the new flag through to preferences.
		if (defaultPassword != pDefaultPassword) {
			defaultPassword = pDefaultPassword;
			preferences.edit().putBoolean(PREFERENCES_KEY_DEFAULT_PASSWORD, pDefaultPassword).commit();
		}
	}

	public Boolean getDefaultPassword() {
		return defaultPassword;
	}

	/**
	 * Must be set before the task finishes to receive updates; the task drops it after completion.
	 */
	public void setDownloadProgressListener(ProgressListener pProgressListener) {
		downloadProgressListener = pProgressListener;
	}

	/**
	 * 画像ダウンロード専用AsyncTask
	 *
	 */
	private class DownloadImageListTask extends AsyncTask<List<Map<String, Object>>, Integer, Long>
	{
		/**
		 * Runs off the main thread. For each item it fetches the image and thumbnail through
		 * RetentionDrawable, using the database records' tags, then adds the item to addItems and
		 * publishes the number finished. E.g. fileCount 3, fileCountDown 3 gives progress 1, 2, 3.
		 */
		@Override
		protected Long doInBackground(List<Map<String, Object>>... items)
		{
			Log.i(this, "doInBackground: " + fileCountDown);
			for (Map<String, Object> item_value : items[0])
			{
				String fileName = (String) item_value.get(ATTRIBUTE_FILE_NAME);
				String thumbName = THUMBNAIL_PREFIX + fileName;
				RetentionDrawable.createFromExternalStorage(context, fileName, true, "interiorItem");
				RetentionDrawable.createFromExternalStorage(context, thumbName, true, "interiorThumb");
				addItems.add(item_value);
				fileCountDown--;
				publishProgress(fileCount - fileCountDown);
			}
			return 0L;
		}

		/**
		 * Runs on the main thread and forwards progress with fileCount minus 1 as the total;
		 * without a listener nothing happens.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (downloadProgressListener != null) {
				// ここに進捗状況をUIに表示する処理を記述
				Log.i(this, "onProgressUpdate: " + values[0] + "/" + (fileCount-1));
				downloadProgressListener.setProgressState(values[0], fileCount-1);
			}
		}

		/**
		 * 処理完了を通知
		 */
		@Override
		protected void onPostExecute(Long result)
		{
			// With a listener, it reports 100 of 100 and drops the listener, skipping the
			// notification and toasts. Without one, it posts INTERIOR_ITEM_CHANGED and toasts each
			// item in addItems.
			Log.i(this, "onPostExecute");
			if (downloadProgressListener != null) {
				downloadProgressListener.setProgressState(100, 100);
				downloadProgressListener = null;
			} else {
				Log.i(this, "onPostExecute sending INTERIOR ITEM CHANGED notification");
				InternalNotification.getInstance().postNotification(
						"INTERIOR_ITEM_CHANGED", this, null);
				showGetItemInfomation(addItems);
			}
		}
	}
}
