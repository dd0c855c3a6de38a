/*
 * Runs a shop screen that shows a grid of items for one kind at a time and handles buying them.
 * Lists come from the server through ApiRequest and are cached per kind. Kind 7 holds item sets,
 * which are bought through billing; every other kind is paid for with the coin balance from
 * getUsage().getFundage(). onResume calls loadItemAtKind, which renders straight from the cache or
 * sends a request whose answer arrives in serverRequestDidFinish. An item-set purchase runs
 * onItemClick, then optional verification, then requestPurchase, onPurchaseStateChanged, a
 * get_item_set request, commitItemSetAsync and finally onCommitItemSetAsyncFinished, all sharing
 * displayedKind and selectedProductId.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.adapter.ShopItemAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.ServerResource;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.ItemNameEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

public class ItemShopActivity extends AbstractBillingActivity implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog; only DIALOG_BUY_CONFIRM
     * reads its Bundle argument.
     */
    private static final int DIALOG_BUY_CONFIRM = 1;
    private static final int DIALOG_SCARCITY_COIN = 2;
    private static final int DIALOG_ALREADY_BOUGHT = 3;
    private static final int DIALOG_ITEM_SET_ERROR = 4;

    /**
     * Keys into the shop.plist map: users whose language is exactly "ja" get the first key, every
     * other language gets the _en one.
     */
    private static final String SHOP_INFO_KEY_INFOMATION = "infomation";
    private static final String SHOP_INFO_KEY_INFOMATION_EN = "infomation_en";

    private TextView fundageTextView;
    private TextView annoucementTextView;

    private GridView itemGridView;
    private ShopItemAdapter shopItemAdapter;
    /**
     * Set by onItemClick and read later by buySelectedItem, so the confirm dialog's Yes button
     * must follow a grid click.
     */
    private ShopItemInfo selectedItemInfo;

    /**
     * Item lists keyed by kind, filled only from server responses; nothing here removes entries,
     * so a kind is fetched at most once per activity instance.
     */
    private Map<Integer, List<ApiResponseBody>> itemInfoCache = new HashMap<Integer, List<ApiResponseBody>>();
    private int displayedKind;
    /**
     * Product id of the item set being bought; kept in saved state so the billing and get_item_set
     * steps that follow can still read it after the activity is recreated.
     */
    private String selectedProductId;

    /**
     * One grid cell: itemInfo is the server record, productId is set only for item sets, and
     * alreadyBought comes from matching local database rows.
     */
    public class ShopItemInfo {
        public ApiResponseBody itemInfo;
        public String productId;
        public boolean alreadyBought;
        public boolean isItemSet;
    }

    public ItemShopActivity() {
        // Hands the screen's layout resource to AbstractBillingActivity rather than calling
        // setContentView here.
        super(R.layout.item_shop_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemGridView = (GridView) findViewById(R.id.item_shop_gridView);
        fundageTextView = (TextView) findViewById(R.id.item_shop_fundage_textView);
        annoucementTextView = (TextView) findViewById(R.id.item_shop_annoucement_textView);
        itemGridView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(this, "onStart()");

        // Shows the current coin balance followed by the localized coin suffix.
        fundageTextView.setText(this.sharedApp.getUsage().getFundage() + getString(R.string.coin));
        String infomation = "";
        // When shop.plist is unavailable, infomation stays empty and the announcement line shows
        // only padding spaces.
        Map<String, Object> shopInfo = ServerResource.getMap("shop.plist");
        if (shopInfo != null) {
            if (sharedApp.getUserInfo().getLanguage().equals("ja")) {
                infomation = (String) shopInfo.get(SHOP_INFO_KEY_INFOMATION);
            } else {
                infomation = (String) shopInfo.get(SHOP_INFO_KEY_INFOMATION_EN);
            }
        }
        // Selecting the view is what lets a marquee-ellipsized TextView scroll.
        annoucementTextView.setSelected(true);

        WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The padding target is the full display width, not the width of the TextView itself.
        float viewWidth = manager.getDefaultDisplay().getWidth();
        float textWidth = annoucementTextView.getPaint().measureText(infomation);
        float oneCharWidth = annoucementTextView.getPaint().measureText(" ");

        // Pads short text with spaces until it spans the display. For example, with a display 720
        // wide, text 500 wide and a space 10 wide, blankSpace is 220 and the loop runs while i <
        // 22.0, adding 22 spaces.
        if (textWidth < viewWidth) {
            float blankSpace = viewWidth - textWidth;
            for (int i = 0; i < (blankSpace / oneCharWidth); i++) {
                infomation += " ";
            }
        }

        annoucementTextView.setText(infomation);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the activity resumes; a cached kind is re-rendered without any
        // network call.
        loadItemAtKind(displayedKind);
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // The superclass result is returned only for ids this switch does not handle.
        Dialog dialog = super.onCreateDialog(id);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_BUY_CONFIRM:
                // The title and price come from the args passed to showDialog. onItemClick calls
                // removeDialog first, so this builder runs again for each selected item.
                ApiResponseBody itemInfo = (ApiResponseBody) args.getSerializable("itemInfo");
                dialogBuilder.setTitle(itemInfo.itemName);
                dialogBuilder.setMessage(String.format(getString(R.string.buy_item_confirm_message), itemInfo.price));
                dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog dia = (Dialog) dialog;
                        // Reaches the activity through the dialog's owner and calls
                        // buySelectedItem, which uses the item stored by the last grid click.
                        ItemShopActivity activity = (ItemShopActivity) dia.getOwnerActivity();
                        activity.buySelectedItem();
                    }
                });
                // A null listener just closes the dialog without buying.
                dialogBuilder.setNegativeButton(getString(R.string.no), null);
                return dialogBuilder.create();
            case DIALOG_SCARCITY_COIN:
                dialogBuilder.setTitle(getString(R.string.scarcity_coin_title));
                dialogBuilder.setMessage(getString(R.string.scarcity_coin_message));
                dialogBuilder.setPositiveButton(getString(R.string.ok), null);
                return dialogBuilder.create();
            case DIALOG_ALREADY_BOUGHT:
                dialogBuilder.setTitle(getString(R.string.already_bought));
                dialogBuilder.setMessage(getString(R.string.already_bought_message));
                dialogBuilder.setPositiveButton(getString(R.string.ok), null);
                return dialogBuilder.create();
            case DIALOG_ITEM_SET_ERROR:
                // TODO: are we really confident to use this message???
                dialogBuilder.setTitle(getString(R.string.already_bought));
                dialogBuilder.setMessage(getString(R.string.already_bought_message));
                dialogBuilder.setPositiveButton(getString(R.string.ok), null);
                return dialogBuilder.create();
            default:
                return dialog;
        }
    }

    public void onClickKind(View view) {
        // Each kind button's tag must be a numeric string, or parseInt throws
        // NumberFormatException.
        loadItemAtKind(Integer.parseInt((String)view.getTag()));
    }

    @Override
    public void serverRequestDidFinish(ServerResponse response) {
        // While a restore is in progress, responses are handled entirely by the superclass.
        if (restoring) {
            super.serverRequestDidFinish(response);
        } else {
            // When keepDialog is set, the connecting dialog stays up across this response.
            if (!keepDialog) {
                dismissConnectingDialog();
            }

            ApiResponse resp = (ApiResponse) response;
            ApiResponseBody body = resp.getBody();
            if (resp.getApiName().equals("get_shop_items")) {
                // The kind is read back from the request body, so the list is cached under the
                // kind it was asked for.
                displayedKind = (Integer) resp.getRequestBody().get("itemKind");
                itemInfoCache.put(displayedKind, body.items);
                updateItemGrid(body.items);
            } else if (resp.getApiName().equals("get_item_set_info_list")) {
                // The item-set list request carries no kind, so it is cached under displayedKind,
                // which loadItemAtKind set before sending.
                itemInfoCache.put(displayedKind, body.products);
                Log.i(this, "cache items: " + itemInfoCache.size());
                updateItemSetGrid(body.products);
            } else if (resp.getApiName().equals("get_item_set")) {
                Log.i(this, "item-set productId: " + selectedProductId);
                // Hands the downloaded set to the superclass task; when it completes,
                // onCommitItemSetAsyncFinished is called.
                new AbstractBillingActivity.commitItemSetAsync().execute(body);
            }
        }

    }

    @Override
    public void serverRequestError(ServerResponse response) {
        super.serverRequestError(response);
        ApiResponse resp = (ApiResponse) response;
        // The superclass handles the general error; a toast is shown only for item-list and
        // item-set download failures.
        if (resp.getApiName().equals("get_shop_items") || resp.getApiName().equals("get_item_set")) {
            Toast.makeText(this, getString(R.string.getItems_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GridView gridView = (GridView) parent;

        selectedItemInfo = (ShopItemInfo) gridView.getItemAtPosition(position);

        // Stamps the shown kind onto the record so the later commit knows where the item belongs.
        selectedItemInfo.itemInfo.itemKind = displayedKind;

        Bundle args = new Bundle();
        args.putSerializable("itemInfo", selectedItemInfo.itemInfo);
        // Branch order matters: owned items are blocked first, then item sets go to billing, and
        // only then are coin prices checked.
        if (selectedItemInfo.alreadyBought) {
            this.showDialog(DIALOG_ALREADY_BOUGHT, null);
        } else if (selectedItemInfo.isItemSet) {
            selectedProductId = selectedItemInfo.productId;
            // When verification is required, the purchase continues in
            // purchaseVerificationFinished instead of starting here.
            if (getPurchaseVerification()) {
                Log.i(this, " verification is necessary");
                performPurchaseVerification(true);
            } else {
                requestPurchase(selectedProductId);
            }
        } else {
            // Uses >=, so an exact balance is enough: with 100 coins, a price of 100 opens the
            // confirm dialog and a price of 120 opens the not-enough-coins dialog.
            if (this.sharedApp.getUsage().getFundage() >= selectedItemInfo.itemInfo.price) {
                // Discards any cached confirm dialog so it is rebuilt with this item's title and
                // price.
                this.removeDialog(DIALOG_BUY_CONFIRM);
                this.showDialog(DIALOG_BUY_CONFIRM, args);
            } else {
                this.showDialog(DIALOG_SCARCITY_COIN, args);
            }
        }
    }

    @Override
    protected void purchaseVerificationFinished(boolean success) {
        super.purchaseVerificationFinished(success);

        Log.i(this, "purchaseVerificationFinished. success = " + success);
        Log.i(this, "selectedProductId:" + selectedProductId);

        // Continues only after successful verification with a pending product, and re-checks
        // ownership by looking for an ItemNameEntity whose file name equals the product id, the
        // same match updateItemSetGrid uses.
        if (success && selectedProductId != null) {
            // check if the item-set is already bought
            boolean bought = false;
            DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
            List<SQLEntity> itemNameEntities = dbManager.select(ItemNameEntity.class, null, new DatabaseContext());
            for (SQLEntity entity : itemNameEntities) {
                String fileName = ((ItemNameEntity)entity).getFileName();
                if (selectedProductId.equals(fileName)) {
                    bought = true;
                    Log.i(this, "item set [" + selectedProductId + "] found in database");
                    break;
                }
            }
            if (bought) {
                Log.i(this, "making DIALOG_ALREADY_BOUGHT");
                this.showDialog(DIALOG_ALREADY_BOUGHT, null);
            } else {
                Log.i(this, "item set [" + selectedProductId + "] NOT found in database, launching purchase");
                requestPurchase(selectedProductId);
            }
        }
    }

    @Override
    public void onPurchaseStateChanged(String product, Transaction.PurchaseState purchaseState) {
        // Purchase events that arrive during a restore are left to the restore flow.
        if (restoring) {
            return;
        }

        // Only the PURCHASED state triggers the download; the set is requested by
        // selectedProductId rather than by the product argument.
        if (purchaseState == Transaction.PurchaseState.PURCHASED) {
            Log.i(this, "onPurchaseStateChanged");
            showProgressDialog(null, getString(R.string.downloading_set));
            ApiRequest request = new ApiRequest("get_item_set", this);
            request.addBody("productId", selectedProductId);
            request.execute();
        }
    }

    private void loadItemAtKind(final Integer kind) {
        // Set before any request so the grid layout and the item-set cache slot use the newly
        // chosen kind.
        displayedKind = kind;

        List<ApiResponseBody> cacheItems = itemInfoCache.get(kind);
        if (itemInfoCache != null) {
            Log.i(this, "cache items: " + itemInfoCache.size());
            if (itemInfoCache.get(kind) != null) {
                Log.i(this, "cache items of this kind: " + itemInfoCache.get(kind).size());
            }
        }
        // A null cache entry means the kind has never been fetched.
        if (cacheItems == null) {
            ApiRequest request;
            // Kind 7 fetches the item-set list with a currency code from the device locale, for
            // example "JPY" for a Japan locale.
            if (kind == 7) {
                request = new ApiRequest("get_item_set_info_list", this);
                String currencyCode = java.util.Currency.getInstance(getResources().getConfiguration().locale).getCurrencyCode();
                Log.i(this, "currency code: " + currencyCode);
                request.addBody("currencyCode", currencyCode);
                request.execute();
                // The dialog is dismissed in serverRequestDidFinish unless keepDialog is set.
                showConnectingDialog(null, getString(R.string.getItems_processing));
            } else {
                request = new ApiRequest("get_shop_items", this);
                request.addBody("itemKind", kind);
                request.execute();
                showConnectingDialog(null, getString(R.string.getItems_processing));
            }
        } else {
            // On a cache hit, the owned flags are still recomputed from the database while the
            // cell list is rebuilt.
            if (kind == 7) {
                updateItemSetGrid(cacheItems);
            } else {
                updateItemGrid(cacheItems);
            }
        }
    }

    private void updateItemGrid(List<ApiResponseBody> itemList) {
        // Desk items use two columns and other kinds use three.
        if (displayedKind == InteriorInfo.KIND_INDEX_DESK) {
            itemGridView.setNumColumns(2);
        } else {
            itemGridView.setNumColumns(3);
        }
        DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
        // Owned interiors are read once and compared by file name, so each server item's fileName
        // must be non-null.
        List<SQLEntity> interiorEntities = dbManager.select(InteriorEntity.class, null, new DatabaseContext());
        List<ShopItemInfo> infoList = new ArrayList<ShopItemInfo>();
        for (int i = 0; i < itemList.size(); i++) {
            ShopItemInfo info = new ShopItemInfo();
            info.itemInfo = itemList.get(i);
            for (SQLEntity interiorEntity : interiorEntities) {
                String fileName = itemList.get(i).fileName;
                if (fileName.equals(((InteriorEntity)interiorEntity).getFileName())) {
                    info.alreadyBought = true;
                }
            }
            infoList.add(info);
        }
        shopItemAdapter = new ShopItemAdapter(this, R.layout.item_shop_grid_content, infoList);
        itemGridView.setAdapter(shopItemAdapter);
    }

    private void updateItemSetGrid(List<ApiResponseBody> itemList) {
        itemGridView.setNumColumns(2);
        List<ShopItemInfo> infoList = new ArrayList<ShopItemInfo>();
        for (ApiResponseBody apiResponseBody : itemList) {
            ShopItemInfo info = new ShopItemInfo();
            info.productId = apiResponseBody.productId;
            info.itemInfo = apiResponseBody;
            info.isItemSet = true;
            infoList.add(info);
            // The database is queried once per item set inside this loop.
            DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
            List<SQLEntity> itemNameEntities = dbManager.select(ItemNameEntity.class, null, new DatabaseContext());
            for (SQLEntity itemNameEntity : itemNameEntities) {
                String fileName = ((ItemNameEntity) itemNameEntity).getFileName();
                // An item set counts as owned when an ItemNameEntity file name equals its product
                // id.
                if (info.productId.equals(fileName)) {
                    info.alreadyBought = true;
                }
            }
        }
        ShopItemAdapter shopItemAdapter = new ShopItemAdapter(this, R.layout.item_shop_grid_content, infoList);
        shopItemAdapter.setItemSetMode(true);
        itemGridView.setNumColumns(2);
        itemGridView.setAdapter(shopItemAdapter);
    }

    private void buySelectedItem() {
        // The commit runs in the background, but coins are deducted locally right away: 300 coins
        // and a price of 120 shows 180 at once.
        showConnectingDialog(null, getString(R.string.buy_item_processing));
        new AbstractBillingActivity.commitItemAsync().execute(selectedItemInfo.itemInfo);
        sharedApp.getUsage().setFundage(sharedApp.getUsage().getFundage() - selectedItemInfo.itemInfo.price);
        fundageTextView.setText(sharedApp.getUsage().getFundage() + getString(R.string.coin));
    }

    @Override
    protected void onCommitItemAsyncFinished() {
        // Re-renders the current kind from the cache so the new item shows as owned, then closes
        // the dialog opened by buySelectedItem.
        loadItemAtKind(displayedKind);
        dismissConnectingDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null product id is saved; displayedKind is saved every time so the same kind
        // loads after recreation.
        if (selectedProductId != null) {
            outState.putString("selectedProductId", selectedProductId);
        }
        outState.putInt("displayedKind", displayedKind);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields null for the product id and 0 for the kind.
        selectedProductId = savedInstanceState.getString("selectedProductId");
        displayedKind = savedInstanceState.getInt("displayedKind");
        Log.i(this, "onRestoreInstanceState:selectedProductId:" + selectedProductId);
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the shown kind after the superclass finish call.
        displayedKind = 0;
    }

    @Override
    protected void onCommitItemSetAsyncFinished() {
        // Refreshes the grid first. During a restore, the superclass finishes the work; otherwise
        // listeners are told interiors changed, the purchase is closed out, and the progress
        // dialog from onPurchaseStateChanged is dismissed.
        loadItemAtKind(displayedKind);
        if (restoring) {
            super.onCommitItemSetAsyncFinished();
        } else {
            InternalNotification.getInstance().postNotification("INTERIOR_ITEM_CHANGED", this, null);
            onPurchaseFinished();
            dismissProgressDialog();
            Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
        }
    }
}
