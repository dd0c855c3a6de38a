/*
 * Subscribes itself to four internal notification names and answers each with a server request
 * built through ApiRequest, drawing on the database manager and user info in SharedApplication. A
 * received registration ID is sent to the server once a user ID exists. A newly stored interior
 * image without metadata triggers a metadata fetch. Unsynced interior items are batched into one
 * synchronize request. A language change asks for the names of items that lack one in the new
 * language. Exactly one branch runs per notification, chosen by its name.
 */
package jp.co.belletor.ExchangeDiary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.notification.InternalNotificationCallback;
import jp.co.belletor.notification.NotificationInfo;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

public class InternalNotificationMonitor implements InternalNotificationCallback
{
	/**
	 * Constructing an instance is all it takes to start receiving the four notifications below.
	 */
	public InternalNotificationMonitor()
	{
		InternalNotification.getInstance().addCallback(this, "REGISTRATION_ID_RECEIVED");
		InternalNotification.getInstance().addCallback(this, "ADDED_IMAGE");
		InternalNotification.getInstance().addCallback(this, "INTERIOR_ITEM_CHANGED");
		InternalNotification.getInstance().addCallback(this, "LANGUAGE_CHANGED");
	}
	
	@Override
	public void internalNotificationReceived(NotificationInfo info)
	{
		if (info.getName().equals("REGISTRATION_ID_RECEIVED"))
		{
	    	// Without a logged-in user the token is dropped here; nothing in this handler retries
	    	// it.
	    	if (SharedApplication.getInstance().getUserInfo().getUserId() != null)
	    	{
	    		if (info.getObject() != null)
	    		{
	    			ApiRequest task = new ApiRequest("update_device_token", null);
	    			task.addBody("deviceToken", info.getObject());
	    			task.execute();
	    		}
	    	}
		}
		else if (info.getName().equals("ADDED_IMAGE"))
		{
			// The object is the file name posted by RetentionDrawable.createFromFile after it
			// saves a downloaded image.
			if (info.getObject() != null)
			{
				DatabaseManager manager = SharedApplication.getInstance().getDbManager();
				DatabaseContext context = new DatabaseContext();
				SQLSelectOption option = new SQLSelectOption();
				// Only records tagged "interiorItem" qualify, so images cached under other tags
				// never lead to a metadata fetch.
				option.setWhere("IMAGE_NAME", "=", info.getObject(),
							"AND", "IMAGE_TAG", "=", "interiorItem");
				List<SQLEntity> objects = manager.select(ImageEntity.class, option, context);
				if (objects.size() > 0)
				{
					// Only the first matching record is checked for metadata.
					ImageEntity entity = (ImageEntity)objects.get(0);
					if (entity.getMetaData() == null)
					{
						Map<String, Object> userInfo = new HashMap<String, Object>();
						ApiRequest task = new ApiRequest("get_item_metadata", null);
						task.addBody("fileName", entity.getImageName());
						task.setUserInfo(userInfo);
						task.execute();
					}
				}
			}
		}
		else if (info.getName().equals("INTERIOR_ITEM_CHANGED"))
		{
			Log.i(this, "INTERIOR_ITEM_CHANGED");
			DatabaseManager manager = SharedApplication.getInstance().getDbManager();
			DatabaseContext context = new DatabaseContext();
			SQLSelectOption option = new SQLSelectOption();
			// Selects every interior row whose INTERIOR_CYNCED value is anything other than 1.
			option.setWhere("INTERIOR_CYNCED", "!=", 1);
			List<SQLEntity> entityList = manager.select(InteriorEntity.class, option, context);
			
			// Both conditions must hold; with no unsynced rows or no user ID, no request is made.
			if (entityList.size() > 0 && SharedApplication.getInstance().getUserInfo().getUserId() != null)
			{
				List<Map<String,String>> unsyncedItems = new ArrayList<Map<String,String>>();
				for (SQLEntity item : entityList)
				{
					Map<String,String> unsyncedItem = new HashMap<String,String>();
					Log.i(this,"not synced: " +((InteriorEntity)item).getFileName());
					unsyncedItem.put("fileName", ((InteriorEntity)item).getFileName());
					unsyncedItems.add(unsyncedItem);
				}
				ServerResponseCallback callback = null;
				// If the poster is itself a ServerResponseCallback, it receives the synchronize
				// response; otherwise the request runs without a callback.
				if (info.getNotifying() instanceof ServerResponseCallback)
				{
					callback = (ServerResponseCallback)info.getNotifying();
				}
				Log.i(this, "automatic launch of SYNCHRONIZE ITEMS");
				ApiRequest task = new ApiRequest("synchronize_items", callback);
				
				// The body is a list of one-key maps; for example, two unsynced files a.png and
				// b.png give [{fileName=a.png}, {fileName=b.png}].
				task.addBody("items", unsyncedItems);
				task.execute();
			}
		}
		else if (info.getName().equals("LANGUAGE_CHANGED"))
		{
			String lang = SharedApplication.getInstance().getUserInfo().getLanguage();
			List<Map<String,String>> fileNames = new ArrayList<Map<String,String>>();
			
			DatabaseManager manager = SharedApplication.getInstance().getDbManager();
			// A null option selects all interior rows.
			List<SQLEntity> items = manager.select(InteriorEntity.class, null, new DatabaseContext());
			for (SQLEntity item: items)
			{
				InteriorEntity entity = (InteriorEntity)item;
				if (entity.getItemName(lang) == null)
				{
					Map<String,String> map = new HashMap<String,String>();
					map.put("fileName", entity.getFileName());
					fileNames.add(map);
				}
			}
			// When every item already has a name in the current language, no request is sent.
			if (fileNames.size() > 0)
			{
				// 内装アイテムの名前を取得するリクエストを実行
				ApiRequest task = new ApiRequest("get_item_names", null);
				task.addBody("items", fileNames);
				task.execute();
			}
		}
	}
}
