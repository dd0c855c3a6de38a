package jp.co.belletor.ExchangeDiary.Activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.billing2.AbstractBillingObserver;
import jp.co.belletor.billing2.BillingController;
import jp.co.belletor.billing2.BillingRequest.ResponseCode;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.billing2.model.Transaction.PurchaseState;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.ItemNameEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

public abstract class AbstractBillingActivity extends AbstractApiRequestActivity implements BillingController.IConfiguration {

	protected final boolean SKIP_MARKET = false;
	protected final boolean TEST_IN_APP_PURCHASE = false;

	ProgressDialog restoreDialog;
	protected boolean keepDialog;
	private String purchaseRequestItemId;
	private float verificationProgress;
	protected int purchasesToVerify;
	protected int totalPurchases;
	protected boolean restoring;
	private boolean setRestored;

	private static final String TEST_ITEM = "android.test.purchased";
	private boolean purchaseInProgress;

	/** Spinner dialog shown by {@link #showProgressDialog(String, String)}. */
	private ProgressDialog progressDialog;
	
	/** When the user requests purchase an item, the BillingController needs to check
	 * the billing status first. So we first send a check billing request and store the
	 * user purchase request for later. If the result is supported we then send the
	 * purchase request for the item.
	 */
	private BillingController.BillingStatus billingSupported;
	
	/** A custom observer forwarding in-app purchase events to this activity.
	 * See {@link #startMarket()} for more details.
	 */
	protected AbstractBillingObserver mBillingObserver;

	protected String productId;

	public DatabaseContext asyncDBContext;

	/**
	 * Commits single items off the main thread and then posts INTERIOR_ITEM_CHANGED from
	 * onPostExecute.
	 */
	protected class commitItemAsync extends AsyncTask<ApiResponseBody, Void, Integer> {
		@Override
		protected Integer doInBackground(ApiResponseBody... selectedItemResponseBodies) {

			for (ApiResponseBody selectedItemResponseBody : selectedItemResponseBodies) {
				commitItemToDataBase(selectedItemResponseBody);
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer i) {
			Log.i(this, "DB stuff done!");
			InternalNotification.getInstance().postNotification("INTERIOR_ITEM_CHANGED", this, null);
			onCommitItemAsyncFinished();
		}
	}

	protected class commitItemSetAsync extends AsyncTask<ApiResponseBody, Void, Integer> {
		@Override
		protected Integer doInBackground(ApiResponseBody... selectedSetResponseBodies) {
			for (ApiResponseBody selectedSetResponseBody : selectedSetResponseBodies) {
				// Commits every interior in the set first, then records the set itself as an
				// ItemNameEntity named by its productId. onPurchaseStateChangedList looks for that
				// row to skip sets already restored.
				for (ApiResponseBody item : selectedSetResponseBody.items) {
					Log.i(this, "commitItemToDataBase: item.productId:" + item.productId);
					Log.i(this, "commitItemToDataBase: selectedSetResponseBody.productId:" + selectedSetResponseBody.productId);
					commitItemToDataBase(item);
					incrementVerificationProgress(.125f);
				}
				Log.i(this, "productId:" + selectedSetResponseBody.productId);
				DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
				DatabaseContext dbContext = new DatabaseContext();
				ItemNameEntity itemNameObject = new ItemNameEntity(dbContext, null);
				itemNameObject.setFileName(selectedSetResponseBody.productId);
				itemNameObject.setLanguage(sharedApp.getUserInfo().getLanguage());
				dbManager.commit(dbContext);
			}
			
			// Posted from the background thread, before onPostExecute counts the purchase as
			// verified.
			InternalNotification.getInstance().postNotification("INTERIOR_ITEM_CHANGED", this, null);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer i) {
			onCommitItemSetAsyncFinished();
		}
	}

	public AbstractBillingActivity(int layoutResourceId) {
		super(layoutResourceId);
	}
	
	/** Checks whether in-app purchases are supported on the device and stores the status
	 * in this activity.
	 * 
	 * @return The {@link BillingController.BillingStatus} on whether in-app purchases are supported on
	 * the device.
	 */
	public BillingController.BillingStatus checkBillingSupported() {
		// Caches the status so onBillingChecked can tell whether a request is still waiting for
		// this check.
		billingSupported = BillingController.checkBillingSupported(this);
		return billingSupported;
	}
	
	/** Fired when the response to checkBillingSupported is received. If the status was unknown
	 * and billing is supported, the pending restore or purchase request is sent.
	 */
	public void onBillingChecked(boolean supported) {
		dismissConnectingDialog();
		Log.i(this, "onBillingChecked(" + supported + ")");
		Log.i(this, "onBillingChecked status was: " + billingSupported);
		
		if (billingSupported == BillingController.BillingStatus.UNKNOWN) {
			if (supported) {
				// Whether this check was started for a restore or for a purchase depends on the
				// restoring flag set by performPurchaseVerification.
				if (restoring) {
					if (restoreDialog != null) {
						restoreDialog.show();
					}
					BillingController.restoreTransactions(this);
				}
				else {
					//Make purchase...
					BillingController.requestPurchase(this, purchaseRequestItemId);
				}
			}
		}
		billingSupported = supported ? BillingController.BillingStatus.SUPPORTED : BillingController.BillingStatus.UNSUPPORTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Registers the billing observer and sets this activity as the billing configuration.
	 */
	protected void startMarket() {
		Log.i(this, "startMarket");
		if (mBillingObserver == null) {
			mBillingObserver = new AbstractBillingObserver(this) {

				@Override
				public void onBillingChecked(boolean supported) {
					AbstractBillingActivity.this.onBillingChecked(supported);
				}

				@Override
				public void onPurchaseStateChanged(String itemId, PurchaseState state) {
					AbstractBillingActivity.this.onPurchaseStateChanged(itemId, state);
				}

				@Override
				public void onPurchaseStateChangedList(List<Transaction> purchases) {
					AbstractBillingActivity.this.onPurchaseStateChangedList(purchases);
				}

				@Override
				public void onRequestPurchaseResponse(String itemId, ResponseCode response) {
					AbstractBillingActivity.this.onRequestPurchaseResponse(itemId, response);
				}

				@Override
				public void onResponseCode(ResponseCode response) {
					AbstractBillingActivity.this.onResponseCode(response);
				}
			};

			// register the observer to get callbacks from BillingController
			BillingController.registerObserver(mBillingObserver);
			Log.i(this, "setting this activity as configuration");
			BillingController.setConfiguration(this);
		}
	}

	protected void onResponseCode(ResponseCode response) {
		if (restoring) {
			// During a restore, OK and user cancellation need no action here. Any other code ends
			// the verification as failed.
			if (response == ResponseCode.RESULT_OK || response == ResponseCode.RESULT_USER_CANCELED) {
				
			} else {
				if (!keepDialog) {
					dismissConnectingDialog();
				}
				Toast.makeText(this, getString(R.string.error_contact_market), Toast.LENGTH_LONG).show();
				Toast.makeText(this, "response: " + response, Toast.LENGTH_LONG).show();
				purchaseVerificationFinished(false);
			}
		} else {
			if (response == ResponseCode.RESULT_OK || response == ResponseCode.RESULT_USER_CANCELED) {

			} else {
				dismissConnectingDialog();
				Toast.makeText(this, getString(R.string.error_contact_market), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Unregisters the billing observer and clears the billing configuration.
	 */
	protected void stopMarket() {
		Log.i(this, "stopMarket()");
		if (mBillingObserver != null) {
			// unregister the observer to stop getting callbacks from
			// BillingContoller
			BillingController.unregisterObserver(mBillingObserver);
			// Clears the configuration along with the observer, so both stay paired with a later
			// startMarket.
			BillingController.setConfiguration(null);
			mBillingObserver = null;
		}
	}

	@Override
	protected void onStop() {
		// Keeps the observer registered while a purchase is being verified, so the Market's result
		// still reaches this activity.
		if (!purchaseInProgress) {
			stopMarket();
		}
		super.onStop();
	}

	public void onPurchaseStateChanged(String itemId, PurchaseState state) {
	}

	/** Requests a purchase of the item specified from the Market, checking the billing
	 * support status first.
	 * @param productId The productId of your purchasable product
	 */
	public void requestPurchase(String productId) {
		startMarket();
		switch (this.checkBillingSupported()) {
		case UNKNOWN:
			Log.i(this, "billingSupportStatus UNKNOWN");
			// The product id is kept until onBillingChecked reports support, and the purchase is
			// requested then.
			showConnectingDialog(null, getString(R.string.contacting_market));
			purchaseRequestItemId = productId;
			break;
		case SUPPORTED:
			Log.i(this, "billingSupportStatus SUPPORTED");
			setPurchaseVerification(true);
			BillingController.requestPurchase(this, productId);
			break;
		case UNSUPPORTED:
			Log.i(this, "billingSupportStatus UNSUPPORTED");
			Toast.makeText(this, getString(R.string.billing_not_supported), Toast.LENGTH_LONG).show();
			break;
		}
	}

	/** Requests the complete list of purchased items from the Market. */
	public void restoreTransactions() {
		Log.i(this, "restoreTransactions");
		startMarket();
		switch (this.checkBillingSupported()) {
		case UNKNOWN:
			Log.i(this, "billingSupportStatus UNKNOWN");
			// The connecting dialog is shown only for a restore started with verifyItems set,
			// which is when restoreDialog exists.
			if (restoreDialog != null) {
				showConnectingDialog(null, getString(R.string.contacting_market));
			}
			break;
		case SUPPORTED:
			Log.i(this, "billingSupportStatus SUPPORTED");
			if (restoreDialog != null) {
				restoreDialog.show();
			}
			BillingController.restoreTransactions(this);
			break;
		case UNSUPPORTED:
			Log.i(this, "billingSupportStatus UNSUPPORTED");
			Toast.makeText(this, getString(R.string.billing_not_supported), Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public String getPublicKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	/**
	 * Marks the purchase as no longer being verified. Subclasses may override this method.
	 */
	protected void onPurchaseFinished() {
		setPurchaseVerification(false);
	}

	/**
	 * Stores whether a purchase is in the verification process, both in the
	 * shared application flags and in this activity.
	 * 
	 * @param value
	 *            true while a purchase is being verified. Default false.
	 * 
	 */
	protected void setPurchaseVerification(boolean value) {
		// Stored in the shared application flags as well as this activity, so "verification" is
		// visible outside this activity; purchaseInProgress only decides whether onStop stops the
		// market.
		sharedApp.setFlagStatus("verification", value);
		purchaseInProgress = value;
	}

	/**
	 * Get the value whether we are in the verification process.
	 * 
	 * @return true for verification. Default false.
	 */
	protected boolean getPurchaseVerification() {
		return sharedApp.getFlagStatus("verification");
	}

	protected void showProgressDialog(String title, String message) {
		// One spinner is created lazily and reused. A null message falls back to the network
		// connecting text.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(this);
		}
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(getString(R.string.connecting_network));
		}
		// Does not show a dialog for an activity that is already finishing.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public byte[] getObfuscationSalt() {
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	/**
	 * Image and thumbnail load failures are only logged; the database row is still written. The
	 * thumbnail file name is the item's file name with a "thumb_" prefix.
	 */
	protected void commitItemToDataBase(ApiResponseBody selectedItemResponseBody) {
		Log.i(this, "fileName:" + selectedItemResponseBody.fileName);
		Log.i(this, "itemName:" + selectedItemResponseBody.itemName);
		/* create image */
		Drawable resultImage = RetentionDrawable.createFromExternalStorage(this, selectedItemResponseBody.fileName, true, "interiorItem");
		if (resultImage == null) {
			Log.i(this, "failed to create image: " + selectedItemResponseBody.fileName);
		}

		/* create thumbnail */
		Drawable resultThumb = RetentionDrawable.createFromExternalStorage(this, "thumb_" + selectedItemResponseBody.fileName, true, "interiorThumb");
		if (resultThumb == null) {
			Log.i(this, "failed to create thumbnail: " + "thumb_" + selectedItemResponseBody.fileName);
		}

		/* database work */
		DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
		DatabaseContext dbContext = new DatabaseContext();
		Log.i(this, "looking for: " + selectedItemResponseBody.fileName);
		SQLSelectOption option = new SQLSelectOption();
		option.setWhere("INTERIOR_FILE_NAME", "=", selectedItemResponseBody.fileName);
		List<SQLEntity> imageObjects = dbManager.select(InteriorEntity.class, option, dbContext);
		// Inserts only when no InteriorEntity has this file name, so an item delivered twice is
		// stored once.
		if (imageObjects.size() == 0) {
			/* insert image */
			ItemNameEntity itemNameObject = new ItemNameEntity(dbContext, null);
			itemNameObject.setFileName(selectedItemResponseBody.fileName);
			itemNameObject.setItemName(selectedItemResponseBody.itemName);
			itemNameObject.setLanguage(sharedApp.getUserInfo().getLanguage());
			InteriorEntity interiorObject = new InteriorEntity(dbContext, null);
			interiorObject.setFileName(selectedItemResponseBody.fileName);
			interiorObject.setItemKind(selectedItemResponseBody.itemKind);
			// New rows start as not synced (0).
			interiorObject.setSynced(0);
			interiorObject.addItemNameEntity(itemNameObject);
			dbManager.commit(dbContext);
		}
	}

	protected void onCommitItemAsyncFinished() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("purchaseInProgress", purchaseInProgress);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the flag so that onStop after recreation still keeps the market registered
		// during a purchase.
		purchaseInProgress = savedInstanceState.getBoolean("purchaseInProgress");
	}

	protected void onCommitItemSetAsyncFinished() {
		if (restoring) {
			onePurchaseVerified();
		}
	}

	/**
	 * Synchronized because commitItemSetAsync calls this from its background thread while the main
	 * thread can call it too.
	 */
	protected synchronized void incrementVerificationProgress(float progressFraction) {
		if (restoreDialog != null) {
			// progressFraction is a share of one purchase. For example, with 4 purchases a
			// fraction of 1 adds 25 points and 0.125 adds 3.125. Progress is tracked only while
			// restoreDialog exists.
			verificationProgress += (100.0f * progressFraction / totalPurchases);
			restoreDialog.setProgress((int) verificationProgress);
		}
		Log.i(this, "progress: " + verificationProgress);
	}

	/**
	 * Verifies the ownership of previously purchased items: asks the Market for the
	 * purchased transactions and, for every purchased item set that is not yet in the
	 * database, requests it from the server and stores it.
	 * @param verifyItems whether a progress dialog is created for the verification
	 */
	protected void performPurchaseVerification(boolean verifyItems) {
		//Show progress and connect to market
		restoring = true;
		// With verifyItems false no dialog is created, so neither progress nor the connecting
		// dialog is shown.
		if (verifyItems) {
			restoreDialog = new ProgressDialog(this);
			restoreDialog.setTitle(getString(R.string.verification_dialog_title));
			restoreDialog.setMessage(getString(R.string.contacting_market_for_verification));
			restoreDialog.setIndeterminate(false);
			restoreDialog.setMax(100);
			restoreDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		Log.i(this, "restoring paid items...");
		restoreTransactions();
	}

	public void onRequestPurchaseResponse(String productId, ResponseCode response) {
		if (restoring && (response == ResponseCode.RESULT_SERVICE_UNAVAILABLE || response == ResponseCode.RESULT_BILLING_UNAVAILABLE
				|| response == ResponseCode.RESULT_ITEM_UNAVAILABLE || response == ResponseCode.RESULT_DEVELOPER_ERROR || response == ResponseCode.RESULT_ERROR)) {
			purchaseVerificationFinished(false);
		} else {
			if (response == ResponseCode.RESULT_OK || response == ResponseCode.RESULT_USER_CANCELED) {

			} else {
				if (!keepDialog) {
					dismissConnectingDialog();
				}
				Toast.makeText(this, getString(R.string.error_contact_market), Toast.LENGTH_LONG).show();
			}
		}
		// A cancelled purchase always clears the verification flag, whether or not a restore is
		// running.
		if (response == ResponseCode.RESULT_USER_CANCELED) {
			Log.i(this, "purchase cancelled");
			if (!keepDialog) {
				dismissConnectingDialog();
			}
			setPurchaseVerification(false);
		}
	}

	public void onPurchaseStateChangedList(List<Transaction> transactions) {
		if (restoring) {
			Log.i(this, "onPurchaseStateChangedList");
			// An empty or null list finishes the verification at once as a success.
			if (transactions == null || transactions.size() == 0) {
				Log.i(this, "nothing to verify...");
				setPurchaseVerification(false);
				purchaseVerificationFinished(true);
			} else {
				//We got at least one transaction - begin verification process
				
				//Initially set purchasesToVerify to the total
				purchasesToVerify = transactions.size();
				totalPurchases = transactions.size();
				for (Transaction transaction : transactions) {
					if (transaction.purchaseState == PurchaseState.PURCHASED) {
						// Add-ons are recorded as a status flag rather than database rows, and
						// they count as one full step of progress.
						if ("icon_image_and_post_image".equals(transaction.productId)) {
							sharedApp.setAddOnStatus(transaction.productId, true);
							onePurchaseVerified();
							incrementVerificationProgress(1);
						}
						else if ("ad_removal".equals(transaction.productId)) {
							sharedApp.setAddOnStatus(transaction.productId, true);
							onePurchaseVerified();
							incrementVerificationProgress(1);
						} else {
							//Check the DB for this purchased package
							DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
							Class<ItemNameEntity> itemNameClass = ItemNameEntity.class;
							DatabaseContext dbContext = new DatabaseContext();
							List<SQLEntity> items = dbManager.select(itemNameClass, null, dbContext);
							boolean itemExistsInDataBase = false;
							for (SQLEntity item : items) {
								ItemNameEntity nameObj = (ItemNameEntity) item;
								// A stored set is recognised by an ItemNameEntity whose file name
								// equals the set's productId, which is the row commitItemSetAsync
								// writes.
								if (transaction.productId.equals(nameObj.getFileName())) {
									itemExistsInDataBase = true;
									Log.i(this, "item set [" + transaction.productId + "] found in database");
									break;
								}
							}
							//If it doesn't exist, use a server request to find out what interiors belong to it
							if (!itemExistsInDataBase) {
								// Remembers that new items were fetched, so
								// purchaseVerificationFinished posts the change notification.
								setRestored = true;
								Log.i(this, "item set [" + transaction.productId + "] not found in database, requesting...");
								ApiRequest apiRequest = new ApiRequest("get_item_set", this);
								apiRequest.addBody("productId", transaction.productId);
								// This purchase is counted as verified only after its items are
								// committed, in onCommitItemSetAsyncFinished.
								apiRequest.execute();
							}
							else {
								onePurchaseVerified();
							}
						}
					}
				}
			}
		}
	}
	
	private void onePurchaseVerified() {
		purchasesToVerify--;
		Log.i(this, "left to verify: " + purchasesToVerify);
		if (purchasesToVerify == 0) {
			Log.i(this, "purchase verification completed");
			setPurchaseVerification(false);
			purchaseVerificationFinished(true);
		}
	}
	
	protected void setVerificationProgress(int numberDone, int totalToBeDone) {
	}
	
	protected void purchaseVerificationFinished(boolean success) {
		// The item change notification is posted at most once per restore, and only if a set was
		// fetched from the server.
		if (setRestored) {
			InternalNotification.getInstance().postNotification("INTERIOR_ITEM_CHANGED", this, null);
			setRestored = false;
			
		}
		
		restoring = false;
		if (restoreDialog != null) {
			restoreDialog.dismiss();
			// Progress is reset so a later verification starts from 0.
			restoreDialog.setProgress(0);
		}
	}
	
	@Override
	public void serverRequestDidFinish(ServerResponse serverResponse) {
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		ApiResponseBody selectedItemResponseBody = apiResponse.getBody();
		if (apiResponse.getApiName().equals("get_item_set")) {
			//Count the received server response as a step of progress
			incrementVerificationProgress(.125f);
			new commitItemSetAsync().execute(selectedItemResponseBody);
		}
	}

	@Override
	public void serverRequestError(ServerResponse serverResponse) {
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		if (!keepDialog) {
			// The base dismisses the connecting dialog and opens the maintenance notice (9000).
			super.serverRequestError(serverResponse);
		}
		// Only a failed get_item_set ends the verification. Other API errors only reach the base,
		// unless keepDialog is set.
		if ("get_item_set".equals(apiResponse.getApiName())) {
			Toast.makeText(this, getString(R.string.purchase_restore_error), Toast.LENGTH_LONG).show();
			purchaseVerificationFinished(false);
		}
	}
}
