/*
 * Runs the startup sequence: getting a C2DM registration ID, asking the server whether a user
 * already owns this device, and loading default items, both running side by side. Each of these
 * two tracks reports to completeProcess(). Once both have finished, it shows either the takeover
 * prompt or the manual start buttons. Server replies all come back through
 * serverRequestDidFinish() or serverRequestError(), which switch on the API name and send the next
 * request. The chain is login or password update, then the past diary list, then optional item
 * sync, then events, then an optional purchase restore. It ends by starting HomeActivity. Progress
 * is shown as fixed steps on a 0–100 bar: 15, 30, 45, 60 and 100.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import java.util.List;
import java.util.Locale;

import jp.co.belletor.ExchangeDiary.CommonDefine;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUsage;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.ExchangeDiary.preference.ProgressListener;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiRequestQueue;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.billing2.BillingRequest;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.notification.InternalNotificationCallback;
import jp.co.belletor.notification.NotificationInfo;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

/**
 * StartupActivity.
 * i.e. the app's initialization screen.
 * The following actions occur on this screen:
 * 1. Acquire the c2dm ID and ask the server whether a
 *    user is already registered for this device.
 * 2. load the default items
 * 3. let the user take over the found account, login
 *    or register
 * 4. fetch past diaries and events, optionally restore
 *    purchases, then start the HomeActivity
 */
public class StartupActivity extends AbstractBillingActivity implements InternalNotificationCallback, ProgressListener
{
	
	/** C2DM service registration ID */
	private String registrationId;
	/**
	 * Set by completeProcess(). Both must be true before initializationFinished is set.
	 */
	private boolean isRegistrationId = false;
	private boolean isDefaultItemLoad = false;
	/**
	 * Set once completeProcess() has seen both flags. onWindowFocusChanged() only checks default
	 * items while this is false, so later focus changes do nothing.
	 */
	private boolean initializationFinished = false;
	/**
	 * Taken from the restore checkbox in the login or password dialog, and read when the
	 * get_events reply arrives to decide whether purchases are restored before HomeActivity
	 * starts.
	 */
	protected boolean runRestore;

	private LinearLayout startButtonLayout;

	private Button takeOverButton;
	private ProgressBar progressBar;
	private TextView progressText;
	private ProgressBar progressDial;
	
	/**
	 * IDs for the managed dialogs built in onCreateDialog(). The Activity caches each dialog after
	 * its first creation, so text built from fields at that moment, such as foundUserId, is not
	 * rebuilt on later showDialog() calls.
	 */
	private static final int DIALOG_TAKEOVER = 1;
	private static final int DIALOG_LOGIN = 2;
	private static final int ERROR_EXIT = 3;
	private static final int DIALOG_PASSWORD_CONFIG = 4;

	private String errorMessage;
	
	/**
	 * Becomes true once the user accepts, declines or cancels the takeover prompt, so a later
	 * completeProcess() call does not show DIALOG_TAKEOVER again.
	 */
	protected boolean takeoverResponded;
	private Object newPassword; 
	private boolean fixingPassword;
	private ProgressThread progressThread;
	/**
	 * foundUserId stays null unless validate_device_token returns a user; completeProcess()
	 * branches on that null. foundUserName is filled from a login or registration-info reply and
	 * written to the user info later.
	 */
	private String foundUserId, foundUserName;
	/**
	 * Index of the next item kind passed to addConditionMatchItem(); the handler and
	 * ProgressThread both advance it, and the thread stops once it reaches 9.
	 */
	private int loadingKind;
	/**
	 * Starts at 60 because the purchase restore step begins at 60% of the bar; the verification
	 * callbacks add to it up to 100.
	 */
	private float verificationProgress = 60.0f;
	
	/**
	 * The two independent tracks that completeProcess() must both see before initialization counts
	 * as finished.
	 */
	enum InitializeProcess {GET_REGISTRATION_ID, DEFAULT_ITEM_LOAD};

	
	/** 
	 * Receives progress messages.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The sender puts a running "total" into the message bundle; once it reaches the bar
			// maximum (100, set in onCreate) the item load is treated as complete.
			int total = msg.getData().getInt("total");
			
			// Each message loads one item kind and moves to the next, the same step ProgressThread
			// takes per loop.
			sharedApp.getUsage().addConditionMatchItem(loadingKind, 0);
			loadingKind++;
			if(errorMessage != null)
			{
				showDialog(ERROR_EXIT);
			}
			// Stops the worker thread before marking the item track done, so no further kinds are
			// loaded after completion.
			if(total >= progressBar.getMax())
			{
				progressThread.setState(ProgressThread.STATE_DONE);
				completeProcess(InitializeProcess.DEFAULT_ITEM_LOAD);
			}
		}
	};
	
	public StartupActivity()
	{
		super(R.layout.startup_screen);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i(this, "onCreate");
		
		// Registration IDs requested in onStart() arrive later as these notifications and are
		// handled in internalNotificationReceived().
		InternalNotification.getInstance().addCallback(this, "REGISTRATION_ID_RECEIVED");
		InternalNotification.getInstance().addCallback(this, "C2DM_RECEIVED_ERROR");

		startButtonLayout = (LinearLayout) findViewById(R.id.startButton_layout);
		takeOverButton = (Button) findViewById(R.id.takeOver_button);
		
		progressBar = (ProgressBar) findViewById(R.id.startup_initializing_progressBar);
		progressText = (TextView) findViewById(R.id.startup_initializing_textView);
		progressDial = (ProgressBar) findViewById(R.id.startup_initializing_progressDial);
		// Every hard-coded progress step in this class (15, 30, 45, 60, 100) assumes this maximum
		// of 100.
		progressBar.setMax(100);
		
		loadingKind = 0;
		
		// Download progress from the usage preferences is then reported through
		// setProgressState(), which completes the default item track.
		PreferenceUsage.getInstance(this).setDownloadProgressListener(this);
		
		setPurchaseVerification(true);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		Log.i(this, "onStart");
		
		// request registration ID
		registrationId = C2DMessaging.getRegistrationId(this);
		// An empty ID means this device has never registered with C2DM. onStart() also runs each
		// time the screen becomes visible again, so a stored ID causes a new validate_device_token
		// request each time.
		if(registrationId.length() <= 0)
		{
			Log.i(this, "no C2DM ID. registering...");
			// the registration ID arrives later as a notification
			// in internalNotificationReceived()
			C2DMessaging.register(getApplicationContext(), "push-sender@sender.example");
		}
		else
		{
			Log.i(this, "C2DM ID exists.");
			// get user ID for this device from the server
			sendValidateDeviceToken(registrationId);
		}
	}
	/**
	 * プログレスバーのState動作
	 */
	@Override
	public void setProgressState(int progress, int total) {
		Log.i(this, "progress: " + progress);
		// Shown as a percentage on the secondary bar, for example progress 3 of total 12 gives
		// 3*100/12 = 25.
		progressBar.setSecondaryProgress(progress*100/total);
		
		// The item track counts as done once progress reaches total. Calling completeProcess()
		// more than once only sets the same flag again.
		if (progress >= total)
		{
			completeProcess(InitializeProcess.DEFAULT_ITEM_LOAD);
		}

	}

	/**
	 * (PurchaseActivity) process progress status.
	 * Corresponds to text "Restoring Purchases"
	 */
	@Override
	protected void setVerificationProgress(int progress, int total) 
	{
		Log.i(this, "verification progress: " + progress + "/" + total);
		// Maps verification progress into the 60–100 band with integer division, for example 1 of
		// 3 gives 60 + 40/3 = 60 + 13 = 73.
		verificationProgress = 60 + progress * 40 / total;
		progressBar.setProgress((int)verificationProgress);
	}
	
	/**
	 * (PurchaseActivity) purchase progress status.
	 * Corresponds to text "Restoring Purchases"
	 */
	@Override
	protected void incrementVerificationProgress(float purchaseFraction) 
	{
		// Each purchase step adds its share of a 20-point band. totalPurchases is inherited, so a
		// fraction of 1.0 with 4 purchases adds 5.
		verificationProgress += 20.0f * purchaseFraction / totalPurchases;
		Log.i(this, "increment verification progress");
		progressBar.setProgress((int)verificationProgress);
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		Log.i(this, "onFocusChanged");
		
		// Runs on every focus gain until initialization finishes, which gives the default item
		// check another chance after a dialog or another screen closes.
		if(hasFocus && !initializationFinished)
		{
			Log.i(this, "NOT initializationFinished");
			boolean missingFiles = false;

			if(!missingFiles)
			{
				// A true result from addConditionMatchItem(0, 0) means loading is still in
				// progress, so the item track is left open for the download listener to close.
				if(sharedApp.getUsage().addConditionMatchItem(0, 0))
				{
					missingFiles = true;
				}
			}
			// images are still loading. Don't proceed
			// until the last load finishes.
			if(!missingFiles)
			{
				Log.i(this, "all images exist");
				// Reports 100 of 100, which goes through setProgressState() and so marks
				// DEFAULT_ITEM_LOAD as done.
				setProgressState(100, 100);
			}
			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Log.i(this, "onCreateDialog");
		AlertDialog.Builder alertDialogBuilder = null;
		Dialog resultDialog = super.onCreateDialog(id);
		
		// A fresh builder is used for every known ID. Unknown IDs fall to default and return
		// whatever the superclass created.
		alertDialogBuilder = new AlertDialog.Builder(this);
		switch (id) 
		{
			case DIALOG_TAKEOVER:
				alertDialogBuilder.setTitle(getString(R.string.takeover_confirm_title));
				// The found user ID is put into the confirmation text; because the dialog is
				// cached, this text is set only on first creation.
				alertDialogBuilder.setMessage(String.format(getString(R.string.takeover_confirm_message), foundUserId));
				alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Accepting goes the same way as the takeover button: it opens the
						// password dialog for the found account.
						onTakeoverClicked(null);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
	           	{
	                public void onClick(DialogInterface dialog, int id) 
	            	{
	            		takeOverButton.setVisibility(View.VISIBLE);
               		startButtonLayout.setVisibility(View.VISIBLE);
        			// Declining shows the manual start buttons. takeoverResponded stops
        			// completeProcess() from asking again.
        			takeoverResponded = true;
	                }
	        	});
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						takeOverButton.setVisibility(View.VISIBLE);
						startButtonLayout.setVisibility(View.VISIBLE);
	        			takeoverResponded = true;
					}});
				resultDialog = alertDialogBuilder.create();
				break;
			case DIALOG_LOGIN:
				LayoutInflater li2 = LayoutInflater.from(this);
				// Login dialog; the entered ID and password are stored in the user info before the
				// request is sent, and the reply copies the server's profile over them.
				final View loginDialog = li2.inflate(R.layout.login_dialog, null);
				alertDialogBuilder.setTitle(getString(R.string.input_user_id_and_password));
				alertDialogBuilder.setView(loginDialog);
				final EditText userIdEditText = (EditText)loginDialog.findViewById(R.id.userId_editText);
				final EditText passwordEditText = (EditText)loginDialog.findViewById(R.id.password_editText);
				final CheckBox restoreCheck2 = (CheckBox)loginDialog.findViewById(R.id.restore_check);
				alertDialogBuilder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						PreferenceUserInfo userInfo = sharedApp.getUserInfo();
						userInfo.setUserId(userIdEditText.getText().toString());
						userInfo.setPassword(passwordEditText.getText().toString());
						runRestore = restoreCheck2.isChecked();
						
						// The request's callback target is the dialog's owner activity, so the
						// reply comes back to serverRequestDidFinish() or serverRequestError() in
						// this class.
						ApiRequest request = new ApiRequest("login_user", (StartupActivity)(((Dialog)dialog).getOwnerActivity()));
						request.addBody("userId", userInfo.getUserId());
						request.addBody("password", userInfo.getPassword());
						request.addBody("deviceToken", registrationId);
						// Sends the default locale string, for example "ja_JP", as the language.
						String locale = Locale.getDefault().toString();
						request.addBody("language", locale);
						request.execute();

						progressDial.setVisibility(View.VISIBLE);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
				resultDialog = alertDialogBuilder.create();
				break;
			case ERROR_EXIT:
				Log.i(this, "launching ERROR_EXIT dialog");
				alertDialogBuilder.setTitle(getString(R.string.startup_error_title));
				alertDialogBuilder.setMessage(getString(R.string.startup_error_message) + ":\n" + errorMessage);
				alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				});
				resultDialog = alertDialogBuilder.create();
				break;
			case DIALOG_PASSWORD_CONFIG:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View passwordChangeView = layoutInflater.inflate(R.layout.dialog_password_config, null);
				alertDialogBuilder.setTitle(getString(R.string.set_login_password));
				alertDialogBuilder.setView(passwordChangeView);

				final TextView userId = (TextView)passwordChangeView.findViewById(R.id.userId);
				userId.setText(":  " + foundUserId);
				final EditText passwordEditTextA = (EditText)passwordChangeView.findViewById(R.id.password_editText_a);
				final EditText passwordEditTextB = (EditText)passwordChangeView.findViewById(R.id.password_editText_b);
				
				final Button changeButton = (Button)passwordChangeView.findViewById(R.id.password_change_button);
				final CheckBox restoreCheck = (CheckBox)passwordChangeView.findViewById(R.id.restore_check);
				// A plain button inside the custom view is used instead of a dialog positive
				// button, so the dialog stays open when validation fails; it is closed explicitly
				// with dismissDialog() below.
				changeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure: length at least
						// MIN_PASSWORD_LENGTH, both fields equal, then only ASCII letters, digits,
						// underscore and hyphen.
						String passwordA = passwordEditTextA.getText().toString();
						
						//passwordのlength, 使用文字をcheckする
						if(passwordA.length() < CommonDefine.MIN_PASSWORD_LENGTH)
						{
							Toast.makeText(StartupActivity.this, String.format(getString(R.string.shortage_password), CommonDefine.MIN_PASSWORD_LENGTH), Toast.LENGTH_SHORT).show();
							return;
						}
						else if(!passwordA.equals(passwordEditTextB.getText().toString()))
						{
							Toast.makeText(StartupActivity.this, getString(R.string.new_password_not_correct), Toast.LENGTH_SHORT).show();
							return;
						}
						else if(!passwordA.matches("[a-zA-Z0-9_-]*") )
						{
							Toast.makeText(StartupActivity.this, getString(R.string.new_password_illegal), Toast.LENGTH_LONG).show();
							return;
						}
						// The restore choice is read here, before the requests go out, so the
						// later get_events reply can use it.
						runRestore = restoreCheck.isChecked();
            	    	InputMethodManager inputMethodManager = (InputMethodManager)StartupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            	    	inputMethodManager.hideSoftInputFromWindow(passwordEditTextA.getWindowToken(), 0);

						Log.i(this, "password dialog click");
						newPassword = passwordEditTextA.getText().toString();
						PreferenceUserInfo userInfo = sharedApp.getUserInfo();
						userInfo.setUserId(foundUserId);
						// Two requests are queued: get_device_registration_info loads the found
						// account's profile, then update_password sets the new password. Only the
						// update_password reply moves on to data retrieval.
						ApiRequestQueue requestQueue = new ApiRequestQueue();

						ApiRequest apiRequestReg = new ApiRequest("get_device_registration_info", StartupActivity.this);
						apiRequestReg.addBody("deviceToken", registrationId);
						requestQueue.add(apiRequestReg);
						
						ApiRequest apiRequestPas = new ApiRequest("update_password", StartupActivity.this);
						apiRequestPas.addBody("password", newPassword);
						requestQueue.add(apiRequestPas);

						// A connecting dialog covers the wait; the update_password reply or error
						// path dismisses it or reopens this dialog.
						showConnectingDialog(null, getString(R.string.update_password_processing));
						dismissDialog(DIALOG_PASSWORD_CONFIG);
						progressDial.setVisibility(View.VISIBLE);
						requestQueue.execute();
					}
				});
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						takeOverButton.setVisibility(View.VISIBLE);
						startButtonLayout.setVisibility(View.VISIBLE);
					}});
				resultDialog = alertDialogBuilder.create();
				// Touching outside cannot close it; only the back key cancels, which brings back
				// the manual start buttons.
				resultDialog.setCanceledOnTouchOutside(false);
				break;
				
			default:
				break;
		}
		
		// Any dialog creation hides the spinner, including the first creation of the login or
		// password dialog.
		progressDial.setVisibility(View.INVISIBLE);
		
		return resultDialog;
	}

	public void onTakeoverClicked(View view) 
	{		
		// Opens the password dialog, which the found account needs before it is taken over.
		showDialog(DIALOG_PASSWORD_CONFIG);
		// Marks the prompt as answered so completeProcess() never shows DIALOG_TAKEOVER again.
		takeoverResponded = true;
	}
	

	@Override
	public void serverRequestDidFinish(ServerResponse response)
	{
		super.serverRequestDidFinish(response);
		// Every request sent from this class is an ApiRequest, so each reply is handled as an
		// ApiResponse and dispatched by its API name.
		ApiResponse apiResponse = (ApiResponse)response;
		ApiResponseBody body = apiResponse.getBody();
		if(apiResponse.getApiName().equals("validate_device_token"))
		{
			Log.i(this, "VALIDATE_DEVICE_TOKEN");
			// モバイル機器に対してすでに登録されたユーザーがあります。
			if (body.userId != null)
			{
				// the takeover dialog is shown by completeProcess()
				// once both initialization processes are done
				foundUserId = body.userId;
			}
			// A missing user ID still completes the registration track; completeProcess() then
			// shows the start buttons instead of the takeover prompt.
			completeProcess(InitializeProcess.GET_REGISTRATION_ID);
		}
		else if( apiResponse.getApiName().equals("get_device_registration_info")
				|| apiResponse.getApiName().equals("login_user"))
		{
			Log.i(this, "REGISTRATION/LOGIN");
			
			// Shared by login and registration-info replies: the server's profile, including its
			// password, replaces the local user info.
			PreferenceUserInfo userInfo = sharedApp.getUserInfo();
			ApiResponseBody userInfoBody = apiResponse.getBody(); 
			userInfo.setUserId(userInfoBody.userId);
			foundUserName = userInfoBody.userName;
			userInfo.setIconNumber(userInfoBody.iconNumber);
			userInfo.setGender(userInfoBody.gender);
			userInfo.setBirthDate(userInfoBody.birthDate);
			userInfo.setPlace(userInfoBody.place);
			userInfo.setComment(userInfoBody.comment); 
			userInfo.setPassword(userInfoBody.password);
			
			// Only a login continues straight to data retrieval here. A registration-info reply is
			// followed by the queued update_password, whose reply starts retrieval.
			if( !apiResponse.getApiName().equals("get_device_registration_info"))
			{
				sharedApp.getUserInfo().setUserName(foundUserName);
				
				/*
				 * retrieve a list of the user's just-synch'ed
				 * past diaries for local storage
				 */
				ApiRequest apiRequest = new ApiRequest("get_past_diary_list", this);
				apiRequest.execute();
			
				progressText.setText(getString(R.string.getPastDiaryList_processing));
				progressBar.setProgress(15);
			}
		}
		else if(apiResponse.getApiName().equals("get_past_diary_list"))
		{
			Log.i(this, "GET_PAST_DIARY_LIST");
			List<ApiResponseBody> pastDiaryList = body.diaries;
			// Each diary is built with its pages in its own DatabaseContext and committed on its
			// own, so pages are linked both ways to their diary before the commit.
			for(ApiResponseBody serverDiary : pastDiaryList)
			{
				DatabaseContext context = new DatabaseContext();
				DiaryEntity diaryEntity = new DiaryEntity(context, null);
				// Copy server values into the local database
				// entity object.
				diaryEntity.reflectApiResponse(serverDiary);
				for(ApiResponseBody serverPage : serverDiary.pages)
				{
					PageEntity pageEntity = new PageEntity(context, null);
					pageEntity.reflectApiResponse(serverPage);
					pageEntity.setDiaryEntity(diaryEntity);
					diaryEntity.addPageEntity(pageEntity);
				}
				sharedApp.getDbManager().commit(context);
			}
			
			/*
			 * fetch events once no interior item is left
			 * unsynced.
			 */
			DatabaseManager dbManager = SharedApplication.getInstance().getDbManager();
			DatabaseContext context = new DatabaseContext();
			SQLSelectOption option = new SQLSelectOption();
			// Looks for interior items not yet marked as synced (the flag is anything but 1); any
			// such row delays the event fetch.
			option.setWhere("INTERIOR_CYNCED", "!=", 1);
			List<SQLEntity> items = dbManager.select(InteriorEntity.class, option, context);
			// With nothing left to sync, events are fetched at once. Otherwise the
			// INTERIOR_ITEM_CHANGED notification starts a sync, and its synchronize_items reply
			// fetches the events.
			if(items.size() == 0)
			{
				ApiRequest apiRequest = new ApiRequest("get_events", this);
				apiRequest.execute();
			
				// item sync is finished. Proceed with event fetch.
				progressText.setText(getString(R.string.getEvents_processing));
				progressBar.setProgress(45);
			}
			else
			{
				// notify internally that interior items
				// still have to be synchronized
				InternalNotification.getInstance().postNotification("INTERIOR_ITEM_CHANGED", this, null);
				// 30% marks the item sync step between the diary list at 15% and events at 45%.
				progressText.setText(getString(R.string.get_item_processing));
				progressBar.setProgress(30);
			}
		}
		else if(apiResponse.getApiName().equals("synchronize_items"))
		{
			Log.i(this, "SYNCHRONIZE_ITEMS");
			// Follows the item sync that was started from the past diary list step.
			ApiRequest apiRequest = new ApiRequest("get_events", this);
			apiRequest.execute();
			
			// item sync is finished. Proceed with event fetch.
			progressText.setText(getString(R.string.getEvents_processing));
			progressBar.setProgress(45);
		}
		else if(apiResponse.getApiName().equals("get_events"))
		{
			Log.i(this, "GET_EVENTS");
			// With restore chosen, the flow continues in the verification callbacks and ends in
			// purchaseVerificationFinished().
			if(runRestore)
			{

				// restore purchases; continues in
				// purchaseVerificationFinished()
				progressText.setText(getString(R.string.restoring_purchases));
				progressBar.setProgress(60);
				performPurchaseVerification(false);
				return;
			}
			// Without restore, the bar jumps straight to 100 and the final step runs at once.
			progressBar.setProgress(100);
			purchaseVerificationFinished(false);		
		}
		else if(apiResponse.getApiName().equals("update_password"))
		{
			dismissConnectingDialog();
			// The password echoed back by the server is stored as the user's password.
			sharedApp.getUserInfo().setPassword(body.password);

			// Clears the default-password flag once a real password has been set.
			if(sharedApp.getUsage().getDefaultPassword())
			{
				sharedApp.getUsage().setDefaultPassword(false);
			}
			
			// The name came from the registration-info reply that ran just before in the same
			// queue.
			sharedApp.getUserInfo().setUserName(foundUserName);
			
			startDataRetrieval();
		}
	}

	/**
	 * successful registration, back end login, 
	 * or takeover. Continue data retrieval.
	 */
	private void startDataRetrieval()
	{
		/*
		 * retrieve a list of the user's just-synch'ed
		 * past diaries for local storage
		 */
		ApiRequest apiRequest = new ApiRequest("get_past_diary_list", this);
		// Same request and progress step as the login branch in serverRequestDidFinish().
		apiRequest.execute();
	
		progressText.setText(getString(R.string.getPastDiaryList_processing));
		progressBar.setProgress(15);
	}
	
	/***
	 * The last step of the work flow.
	 */
	@Override
	protected void purchaseVerificationFinished(boolean errorStatus)
	{
		Log.i(this, "purchaseVerificationFinished");

		// errorStatus is ignored: success or failure, the flow moves on to HomeActivity.
		progressBar.setProgress(100);
		// switch to the appropriate activity
		Intent intent = new Intent(this, HomeActivity.class);
		startActivityForResult(intent, 0);
		
	}

	/***
	 * Handles an error response code from billing.
	 *
	 * @param response - billing response code
	 */
	@Override
	protected void onResponseCode(BillingRequest.ResponseCode response)
	{
		// Success and user cancel need no handling here; only other codes end the restore early.
		if (response == BillingRequest.ResponseCode.RESULT_OK  || 
    			  response == BillingRequest.ResponseCode.RESULT_USER_CANCELED)
    	{
    		// パーチェス成功
    	}
		else
		{
    		dismissConnectingDialog();
    		Log.i(this, "onResponseCode: " + response);
    		// A bar already at 100 means HomeActivity has been started, so this check keeps it
    		// from being launched twice.
    		if(progressBar.getProgress() < 100)
    		{
    			progressBar.setProgress(100);
				Toast.makeText(this, getString(R.string.purchase_restore_error), Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(this, HomeActivity.class);
				startActivityForResult(loginIntent, 0);
    		}
		}
	}
	
	@Override
	public void serverRequestError(ServerResponse response)
	{
		super.serverRequestError(response);
		ApiResponse apiResponse = (ApiResponse)response;
		// A failed registration-info lookup only shows a toast; the password dialog is reopened by
		// the update_password check below.
		if( apiResponse.getApiName().equals("get_device_registration_info"))
		{
			Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
		}
		else if(apiResponse.getApiName().equals("login_user"))
		{
			Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			// A failed login reopens the cached login dialog so the user can try again.
			showDialog(DIALOG_LOGIN);
		}
		else if(apiResponse.getApiName().equals("get_past_diary_list"))
		{
			Toast.makeText(this, getString(R.string.getPastDiaryList_error), Toast.LENGTH_SHORT).show();
			// Without the past diary list or the item sync, startup cannot finish, so the screen
			// closes.
			finish();
		}
		else if(apiResponse.getApiName().equals("synchronize_items"))
		{
			Toast.makeText(this, getString(R.string.get_item_error), Toast.LENGTH_SHORT).show();
			finish();
		}
		// Without the device check or the events startup cannot go on. A maintenance answer
		// already shows its own notice.
		else if((apiResponse.getApiName().equals("validate_device_token") || apiResponse.getApiName().equals("get_events"))
				&& apiResponse.getBody().errorCode != ApiError.SERVER_MAINTENANCE)
		{
			errorMessage = getString(R.string.server_connection_error);
			showDialog(ERROR_EXIT);
		}
		
		// A separate check, not part of the chain above: a failed password update reopens the
		// password dialog with an error toast.
		if(apiResponse.getApiName().equals("update_password"))
		{
			showDialog(DIALOG_PASSWORD_CONFIG);
			Toast.makeText(this, getString(R.string.update_password_error) , Toast.LENGTH_SHORT).show();
		}
	}
    
	/***
	 * リスナー。
	 * @param view
	 */
	public void newRegistrationClicked(View view)
	{
      	// Opens user registration as a sub-screen; onStart() runs again when it returns.
      	Intent intent = new Intent(this, RegisterUserActivity.class);
        startActivityForResult(intent, 0);
	}
	
	public void loginRegistrationClicked(View view)
	{
		showDialog(DIALOG_LOGIN);
	}

	@Override
	public void internalNotificationReceived(NotificationInfo notificationInfo)
	{
		Log.i(this, "internalNotificationReceived");
		
		// C2DM_IDを受け取った時
		if(notificationInfo.getName().equals("REGISTRATION_ID_RECEIVED"))
		{
			// The ID delivered after C2DMessaging.register() continues the same path onStart()
			// takes when an ID is already stored.
			registrationId = (String)(notificationInfo.getObject());
			sendValidateDeviceToken(registrationId);
		}
		else if(notificationInfo.getName().equals("C2DM_RECEIVED_ERROR"))
		{
			Log.i(this, "C2DM_RECEIVED_ERROR: " + notificationInfo.getObject().toString());
			// Startup cannot go on without a registration ID, so the error dialog offers only to
			// close.
			errorMessage = notificationInfo.getObject().toString();
			showDialog(ERROR_EXIT);
		}
	}
	

	/***
	 * Checks the server for a valid userId on the
	 * local device.
	 * @param registrationId
	 */
	private void sendValidateDeviceToken(String registrationId)
	{
		// Sends the C2DM registration ID as the device token; the reply carries the user ID
		// registered for it, if any.
		ApiRequest apiRequest = new ApiRequest("validate_device_token", this);
		apiRequest.addBody("deviceToken", registrationId);
		apiRequest.execute();
		// wait here for response processing by
		// serverRequestDidFinish()
	}
	
	/***
	 * Moves to the next step in checking status of one of
	 * the initialization processes.
	 * @param callFrom
	 */
	private void completeProcess(InitializeProcess callFrom)
	{
		Log.i(this, "completeProcess:" + callFrom);
		
		// Marks the calling track done. Either track may finish first, and repeated calls leave
		// the flags unchanged.
		if(callFrom == InitializeProcess.GET_REGISTRATION_ID)
		{
			isRegistrationId = true;
		}
		else if(callFrom == InitializeProcess.DEFAULT_ITEM_LOAD)
		{
			isDefaultItemLoad = true;
		}
		
		// Only when both tracks are done does the screen leave the loading state.
		if(isRegistrationId && isDefaultItemLoad)
		{
			initializationFinished = true;
			progressText.setText(getString(R.string.initialization_complete));
			
			// a user is already registered for this device
			if(foundUserId != null)
			{
				// Once answered, the prompt is not shown again, and nothing else is shown from
				// here.
				if(!takeoverResponded)
				{
					showDialog(DIALOG_TAKEOVER);
				}
			}
			else
			{
				// With no user found, the manual register and login buttons appear and the spinner
				// stops.
				startButtonLayout.setVisibility(View.VISIBLE);
				progressDial.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Worker that loads default item kinds one per loop, sharing loadingKind and errorMessage with
	 * the activity; setState() lets the handler stop it.
	 */
	private class ProgressThread extends Thread
	{
		final static int STATE_DONE = 0;
	   	final static int STATE_RUNNING = 1;
        int mState;
        int total;

       	@Override
       	public void run()
       	{
        	mState = STATE_RUNNING;   

       		total = 0;

          	// The loop ends once an error message is set or setState() changes the state from
          	// outside.
          	while (mState == STATE_RUNNING)
           	{
           		Log.i(this, "thread loops in state: " + mState + "total:" + total);
	        	// The thread must give up CPU once in a while
	        	Thread.yield();

	        	// Load one item kind per cycle.
					sharedApp.getUsage().addConditionMatchItem(loadingKind, 0);
					// loadingKind is advanced here as well as in the handler, so both move the
					// same shared counter.
					loadingKind++;
					if(errorMessage != null)
	           		{
	           			mState = STATE_DONE;
	           		}
					// Nine kinds are loaded, indexes 0 to 8. Reaching 9 ends the loop and
					// completes the item track.
					if(loadingKind >= 9)
					{
						mState = STATE_DONE;
						completeProcess(InitializeProcess.DEFAULT_ITEM_LOAD);
					}
        	}
      	}

        /**
         * Called from the handler with STATE_DONE to stop the loop; the loop sees the new state on
         * its next check.
         */
        public void setState(int state)
        {
            mState = state;
            Log.i(this, "thread state set to: " + mState);
        }
    }
}
