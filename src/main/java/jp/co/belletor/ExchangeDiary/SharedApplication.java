package jp.co.belletor.ExchangeDiary;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

import jp.co.belletor.ExchangeDiary.preference.PreferenceBadge;
import jp.co.belletor.ExchangeDiary.preference.PreferenceDiaryInfo;
import jp.co.belletor.ExchangeDiary.preference.PreferenceInterior;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUsage;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.AddOnEntity;
import jp.co.belletor.database.entity.FlagEntity;
import jp.co.belletor.util.Log;

/**
 * Holds app-wide state in static fields that onCreate fills; every getter returns null until the
 * platform has run onCreate.
 */
public class SharedApplication extends Application {

    /// End user of an application
    private static PreferenceUserInfo userInfo;
    private static PreferenceUsage usage;
    private static PreferenceDiaryInfo diaryInfo;
    private static PreferenceInterior interior;
    private static PreferenceBadge badge;

    /// Send a received notification to the active activity
    public InternalNotificationMonitor notificationMonitor;

    /// Storing an instance
    private static SharedApplication instance = new SharedApplication();
    private static Context context;

    /** The DatabaseManager singleton */
    private static DatabaseManager dbManager;

	/**
	 * Initialization process.
	 */
	@Override
    public void onCreate() {
		super.onCreate();
    	try {
			// Loads and initializes the AsyncTask class on the thread running onCreate, before any
			// other code can trigger that first.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	instance = this;
    	dbManager = DatabaseManager.getInstance(getApplicationContext());
    	context = getApplicationContext();
    	this.notificationMonitor = new InternalNotificationMonitor();
    	// These writes go to static fields through this, so every instance sees the same values.
    	this.userInfo = PreferenceUserInfo.getInstance(getApplicationContext());
    	this.usage = PreferenceUsage.getInstance(getApplicationContext());
    	this.diaryInfo = PreferenceDiaryInfo.getInstance(getApplicationContext());
    	this.interior = PreferenceInterior.getInstance(getApplicationContext());
    	this.badge = PreferenceBadge.getInstance(getApplicationContext());
    }

	@Override
    public void onLowMemory() {
        super.onLowMemory();
    }

	/**
	 * End the process.
	 */
	@Override
    public void onTerminate() {
        super.onTerminate();
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * To return to an instance.
	 *
	 * @return
	 */
	public static SharedApplication getInstance() {
        // Until the platform has run onCreate this is the object built in the static initializer;
        // from then on it is the platform's instance, which holds notificationMonitor.
        return instance;
    }

	/**
	 * To get the Context.
	 *
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * To get the UserInfo.
	 *
	 * @return
	 */
	public PreferenceUserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * To get the Usage.
	 *
	 * @return
	 */
	public PreferenceUsage getUsage() {
		return usage;
	}

	/**
	 * To get the Diary.
	 *
	 * @return
	 */
	public PreferenceDiaryInfo getDiaryInfo() {
		return diaryInfo;
	}

	/**
	 * To get the Interior.
	 *
	 * @return
	 */
	public PreferenceInterior getInterior() {
		return interior;
	}

	/**
	 * To get the Badge.
	 *
	 * @return
	 */
	public PreferenceBadge getBadge() {
		return badge;
	}

	/**
	 * To get the DatabaseManager.
	 *
	 * @return
	 */
	public DatabaseManager getDbManager() {
		return dbManager;
	}

	/**
	 * Sets the status of the In-App purchase. Input true, if purchased. Input false, if purchase is canceled.
	 *
	 * @param productId
	 * @param status
	 */
	public void setAddOnStatus(String productId, boolean status) {
		// Writes only when the stored state differs, so repeated true calls add no duplicate row.
		if (this.getAddOnStatus(productId) != status) {
			if (status) {
				DatabaseContext dbContext = new DatabaseContext();
				AddOnEntity addOnEntity = new AddOnEntity(dbContext, null);
				addOnEntity.setProductId(productId);
				this.getDbManager().commit(dbContext);
			} else {
				DatabaseContext dbContext = new DatabaseContext();
				SQLSelectOption option = new SQLSelectOption();
				option.setWhere("PRODUCT_ID", "=", productId);
				List<SQLEntity> addOnObjects = this.getDbManager().select(AddOnEntity.class, option, dbContext);
				if (addOnObjects.size() > 0) {
					// Only the first match is deleted; if duplicates exist, getAddOnStatus keeps
					// returning true.
					if (addOnObjects.size() > 1) {
						Log.i(this, "ERROR: multiple instances of same add-on in database");
					}
					addOnObjects.get(0).delete();
					this.getDbManager().commit(dbContext);
				}
			}
		}
	}

	/**
	 * The boolean type returns the status of the In-App purchase.
	 *
	 * @param productId
	 * @return
	 */
	public boolean getAddOnStatus(String productId) {
		DatabaseContext dbContext = new DatabaseContext();
		SQLSelectOption option = new SQLSelectOption();
		option.setWhere("PRODUCT_ID", "=", productId);
		List<SQLEntity> addOnObjects = this.getDbManager().select(AddOnEntity.class, option, dbContext);
		// Any matching row counts as purchased.
		if (addOnObjects.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the status of the Flag.
	 *
	 * @param flagName
	 * @param status
	 */
	public void setFlagStatus(String flagName, boolean status) {
		// There is no current-state check here. Each true call adds a row and each false call
		// deletes only one, so after true, true, false the flag still reads true.
		if (status) {
			DatabaseContext dbContext = new DatabaseContext();
			FlagEntity flagEntity = new FlagEntity(dbContext, null);
			flagEntity.setFlagName(flagName);
			this.getDbManager().commit(dbContext);
		} else {
			DatabaseContext dbContext = new DatabaseContext();
			SQLSelectOption option = new SQLSelectOption();
			option.setWhere("FLAG_NAME", "=", flagName);
			List<SQLEntity> flagObjects = this.getDbManager().select(FlagEntity.class, option, dbContext);
			if (flagObjects.size() > 0) {
				if (flagObjects.size() > 1) {
					Log.i(this, "ERROR: multiple instances of same flag in database");
				}
				flagObjects.get(0).delete();
				this.getDbManager().commit(dbContext);
			}
		}
	}

	/**
	 * The boolean type returns the status of the Flag.
	 *
	 * @param flagName
	 * @return
	 */
	public boolean getFlagStatus(String flagName) {
		DatabaseContext dbContext = new DatabaseContext();
		SQLSelectOption option = new SQLSelectOption();
		option.setWhere("FLAG_NAME", "=", flagName);
		// The flag counts as set while at least one row has this name.
		List<SQLEntity> addOnObjects = this.getDbManager().select(FlagEntity.class, option, dbContext);
		if (addOnObjects.size() > 0) {
			return true;
		}
		return false;
	}

}
