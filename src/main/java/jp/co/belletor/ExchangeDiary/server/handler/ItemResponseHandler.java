/*
 * Applies server replies for item requests to the local database: image metadata, the synced flag
 * and interior rows, and item names. Each handler selects rows into a fresh DatabaseContext, edits
 * or creates entities bound to that context, and then passes the same context to commit.
 * synchronizeItems reuses one context across three phases and clears it between them. New name
 * rows take their language from the shared user info.
 */
package jp.co.belletor.ExchangeDiary.server.handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.ItemNameEntity;
import jp.co.belletor.util.Log;

public class ItemResponseHandler extends AbstractResponseHandler {
    /**
     * Each row pairs an API name with the name of a method in this class and is passed to the base
     * constructor; ItemErrorResponseHandler passes this same table to its own base constructor.
     */
    public final static String[][] handlerMethods = {
            { "get_item_metadata", "getItemMetadata" },
            { "synchronize_items", "synchronizeItems" },
            { "get_item_names", "getItemNames" }
    };

    public ItemResponseHandler() {
        super(handlerMethods);
    }
    
    /**
     * Stores the reply's metadata on the image row whose IMAGE_NAME equals the fileName sent in
     * the request.
     */
    public void getItemMetadata(ApiResponse response) {
        ApiResponseBody item = response.getBody();
        DatabaseContext context = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("IMAGE_NAME", "=", response.getRequestBody().get("fileName"));
        List<SQLEntity> images = sharedApp.getDbManager().select(ImageEntity.class, option, context);
        // Expects at least one matching row: an empty result makes get(0) throw
        // IndexOutOfBoundsException, and with several rows only the first is updated.
        ImageEntity image = (ImageEntity)images.get(0);
        if (item.metadata != null) {
            image.setMetaData(item.metadata.toString());
        } else {
            image.setMetaData("{}");
        }
        sharedApp.getDbManager().commit(context);
    }
    
    /**
     * Reconciles local interior rows with the server's item list in three phases, each ending in a
     * commit. Example: a.png is stored but unsynced, and the server lists a.png and b.png, so
     * a.png gets synced set to 1 and b.png gets a new interior row and name row.
     */
    public void synchronizeItems(ApiResponse response) {
        Log.i(this, "synchronizeItems");
        ApiResponseBody body = response.getBody();
        DatabaseManager db = SharedApplication.getInstance().getDbManager();
        DatabaseContext context = new DatabaseContext();
        
        SQLSelectOption option = new SQLSelectOption();
        // Phase one looks only at rows not yet flagged as synced and sets the flag to 1 on any
        // whose file name matches a server item.
        option.setWhere("INTERIOR_CYNCED", "!=", 1);
        List<SQLEntity> interiors = db.select(InteriorEntity.class, option, context);
        for (SQLEntity entity : interiors) {
            for (ApiResponseBody item : body.items) {
                InteriorEntity interior = (InteriorEntity)entity;
                if (interior.getFileName().equals(item.fileName)) {
                    interior.setSynced(1);
                }
            }
        }
        sharedApp.getDbManager().commit(context);
        
        List<ApiResponseBody> needAddItems = new ArrayList<ApiResponseBody>();
        // Phase two reloads every interior, including rows committed just above, and keeps the
        // server items whose file name matches no stored row.
        interiors = db.select(InteriorEntity.class, null, context.clear());
        for (ApiResponseBody item : body.items) {
            boolean find = false;
            for (SQLEntity entity : interiors) {
                InteriorEntity interior = (InteriorEntity)entity;
                if (interior.getFileName().equals(item.fileName)) {
                    find = true;
                    break;
                }
            }
            if (find == false) { // 指定fileNameのオブジェクトが存在しない
                needAddItems.add(item);
            }
        }
        context.clear();
        for (ApiResponseBody item : needAddItems) {
            // Each missing item yields a name row in the user's language, linked to a new interior
            // row that is already flagged as synced, so the next call's phase one skips it.
            ItemNameEntity itemName = new ItemNameEntity(context, null);
            itemName.setFileName(item.fileName);
            itemName.setItemName(item.itemName);
            itemName.setLanguage(sharedApp.getUserInfo().getLanguage());
            InteriorEntity interior = new InteriorEntity(context, null);
            interior.setFileName(item.fileName);
            interior.setItemKind(item.itemKind);
            interior.setSynced(1);
            interior.addItemNameEntity(itemName);
        }
        sharedApp.getDbManager().commit(context);
    }
    
    /**
     * Adds a name row in the user's language to each stored interior whose file name appears among
     * the reply's items; items with no stored interior are ignored. Example: items a and b with
     * only a stored give one new name row, for a.
     */
    public void getItemNames(ApiResponse response) {
        ApiResponseBody body = response.getBody();
        DatabaseManager db = SharedApplication.getInstance().getDbManager();
        DatabaseContext context = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        List<String> fileNames = new ArrayList<String>();
        for (ApiResponseBody item : body.items) {
            fileNames.add(item.fileName);
        }
        option.setInPhrase("INTERIOR_FILE_NAME", fileNames);
        List<SQLEntity> interiors = db.select(InteriorEntity.class, option, context);
        for (SQLEntity entity : interiors) {
            InteriorEntity interior = (InteriorEntity)entity;
            // If two items share a file name, the first one's itemName is used.
            String name = null;
            for (ApiResponseBody item : body.items) {
                if (item.fileName.equals(interior.getFileName())) {
                    name = item.itemName;
                    break;
                }
            }
            ItemNameEntity itemNameEntity = new ItemNameEntity(context, null);
            itemNameEntity.setFileName(interior.getFileName());
            itemNameEntity.setItemName(name);
            itemNameEntity.setLanguage(sharedApp.getUserInfo().getLanguage());
            interior.addItemNameEntity(itemNameEntity);
        }
        // With no matching interior, commit is skipped and nothing is written.
        if (interiors.size() > 0) {
            sharedApp.getDbManager().commit(context);
        }
    }
}
