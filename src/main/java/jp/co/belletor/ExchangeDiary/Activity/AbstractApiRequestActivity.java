/*
 * Base activity for screens that call the server. It owns a spinner progress dialog that
 * subclasses show through showConnectingDialog; the dialog is dismissed when a response callback
 * arrives or the activity stops, and cancelling it finishes the activity. An error response whose
 * code equals ApiError.SERVER_MAINTENANCE opens an alert. The alert's text comes from
 * maintenance.plist, and its positive button opens R.string.twitter_url.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ServerResource;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;

/**
 * Abstract class that provides the interface for API request Activity.
 */
public abstract class AbstractApiRequestActivity extends AbstractCommonActivity
		implements ServerResponseCallback, DialogInterface.OnCancelListener {

	/// ID of dialog
	private static final int DIALOG_SERVER_MAINTENANCE = -2;

	/// for server maintenance plist
	private static final String MAINTENANCE_INFO_KEY_TITLE = "title";
	private static final String MAINTENANCE_INFO_KEY_TITLE_EN = "title_en";
	private static final String MAINTENANCE_INFO_KEY_MESSAGE = "message";
	private static final String MAINTENANCE_INFO_KEY_MESSAGE_EN = "message_en";

	private ProgressDialog connectingDialog;

	/**
	 * The constructor.
	 * @param layoutResourceId
	 */
	public AbstractApiRequestActivity(int layoutResourceId) {
		super(layoutResourceId);
	}

	/**
	 * Initialization process.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog exists only from here on, so calling showConnectingDialog or
		// dismissConnectingDialog before onCreate throws NullPointerException.
		connectingDialog = new ProgressDialog(this);

        /// The initialization of dialogs
		connectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog (for example with the back key) calls onCancel, which finishes the
		// activity.
		connectingDialog.setOnCancelListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The superclass result is returned unchanged for every ID not matched below, so subclass
		// dialogs still work.
		Dialog resultDialog = super.onCreateDialog(id);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		switch (id) {
        case DIALOG_SERVER_MAINTENANCE:
        	String dialogMessage;
			String dialogTitle;
			Map<String, Object> info = ServerResource.getMap("maintenance.plist");

            // Only "ja" selects the Japanese keys; every other language reads the _en keys. A key
            // missing from the plist gives a null title or message.
            if (sharedApp.getUserInfo().getLanguage().equals("ja")) {
                dialogTitle = (String) info.get(MAINTENANCE_INFO_KEY_TITLE);
                dialogMessage = (String) info.get(MAINTENANCE_INFO_KEY_MESSAGE);
            } else {
                dialogTitle = (String) info.get(MAINTENANCE_INFO_KEY_TITLE_EN);
                dialogMessage = (String) info.get(MAINTENANCE_INFO_KEY_MESSAGE_EN);
            }

			String twitterAccount = getString(R.string.twitter_account);
			String ok = getString(R.string.ok);

        	alertDialogBuilder.setTitle(dialogTitle);
            alertDialogBuilder.setMessage(dialogMessage);

        	alertDialogBuilder.setPositiveButton(twitterAccount,
    				new DialogInterface.OnClickListener() {
    					@Override
                        public void onClick(DialogInterface dialog, int which) {
                			Intent intent = new Intent(Intent.ACTION_VIEW,
    								Uri.parse(getString(R.string.twitter_url)));
    						// Request code 0; this class does not handle the result.
    						startActivityForResult(intent, 0);
    					}
    				});
        	// A null listener means OK just closes the alert.
        	alertDialogBuilder.setNegativeButton(ok, null);
        	resultDialog = alertDialogBuilder.create();
	    	break;
    	default:
            break;
	    }

		return resultDialog;
	}

	/**
	 * Finishes the activity when the connecting dialog is cancelled.
	 *
	 * @param dialog
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * The process that starts after a successful communication.
	 *
	 * @param response
	 */
	public void serverRequestDidFinish(ServerResponse response) {
		dismissConnectingDialog();
	}

	/**
	 * The process that starts if there is an error.
	 *
	 * @param error
	 */
	public void serverRequestError(ServerResponse error) {
		// Assumes every error passed in is an ApiResponse; any other ServerResponse subtype throws
		// ClassCastException here.
		ApiResponse response = (ApiResponse) error;
		dismissConnectingDialog();

		// error code 9000: the server is under maintenance
		if(response.getBody().errorCode == ApiError.SERVER_MAINTENANCE) {
			this.showDialog(DIALOG_SERVER_MAINTENANCE);
		}
	}

	/**
	 * Shows the connecting dialog.
	 *
	 * @param title
	 * @param message
	 */
	protected void showConnectingDialog(String title, String message) {
		// A null title keeps whatever title was set before, while a null message falls back to the
		// default connecting text.
		if (title != null) {
		    connectingDialog.setTitle(title);
		}
		if (message != null) {
		    connectingDialog.setMessage(message);
		} else {
		    connectingDialog.setMessage(getString(R.string.connecting_network));
		}
		// Showing is skipped while the activity is finishing, since its window is going away.
		if (isFinishing() == false) {
		    connectingDialog.show();
		}
	}

	/**
	 * Dismisses the connecting dialog.
	 */
	protected void dismissConnectingDialog() {
		connectingDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps the dialog from staying attached once the activity leaves the
		// screen.
		dismissConnectingDialog();
	}
}
