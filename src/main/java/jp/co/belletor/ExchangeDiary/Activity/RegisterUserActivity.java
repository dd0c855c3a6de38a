/*
 * Runs new-user registration through a form with user id, name, password, birth date, place,
 * introduction, gender and a choice of icon. start_clicked checks the required fields locally and,
 * if they pass, tryStoreUserData sends a register_user request; checkAvailability can ask
 * check_user_id beforehand. Both responses come back through serverRequestDidFinish or
 * serverRequestError, which tell them apart by API name. After registration the optional purchase
 * restore runs, and purchaseVerificationFinished then closes this screen and opens the help screen
 * flagged as a first launch.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

public class RegisterUserActivity extends AbstractBillingActivity implements ServerResponseCallback {
	/**
	 * Dialog id shared by the birth-date field's click handler and onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	public static final String EXTRA_USER_INFO = "userInfo";

	private TextView birthDateTextView;

	/**
	 * Initial date offered by the picker; month is 0-based, as DatePicker reports it, so 0 means
	 * January.
	 */
	private int year = 1990;
	private int month = 0;
	private int day = 1;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int picker_year, int picker_month, int picker_day) {
			RegisterUserActivity.this.year = picker_year;
			RegisterUserActivity.this.month = picker_month;
			RegisterUserActivity.this.day = picker_day;

			// The label adds 1 to the month, so picking 1 January 1990 (month 0) shows 1990/1/1,
			// and this text is what tryStoreUserData later sends as birthDate.
			RegisterUserActivity.this.birthDateTextView.setText(new StringBuilder().append(RegisterUserActivity.this.year).append("/").append(RegisterUserActivity.this.month + 1).append("/").append(RegisterUserActivity.this.day));
		}
	};

	/**
	 * Position of the chosen icon within icon_list, sent as iconNumber; it stays 0 until an icon
	 * is tapped.
	 */
	private int icon_index = 0;

	public RegisterUserActivity() {
		super(R.layout.register_user_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.birthDateTextView = (TextView) this.findViewById(R.id.birthdate_field);
		this.birthDateTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterUserActivity.this.showDialog(DATE_DIALOG_ID);
			}
		});
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DATE_DIALOG_ID keep whatever dialog the superclass builds.
		Dialog resultDialog = super.onCreateDialog(id);
		switch (id) {
		case DATE_DIALOG_ID:
			resultDialog = new DatePickerDialog(this, this.dateSetListener, this.year, this.month, this.day);
			break;
		}
		return resultDialog;
	}

	public void setIcon(View icon_view) {
		LinearLayout icon_list = (LinearLayout) this.findViewById(R.id.icon_list);
		RegisterUserActivity.this.icon_index = icon_list.indexOfChild(icon_view);

		ImageView icon_slot = (ImageView) this.findViewById(R.id.icon_slot);

		// Positions 0 and 5 both show the orange icon. Any other index, including -1 for a view
		// that is not a direct child, leaves the slot image unchanged while icon_index still takes
		// that value.
		switch (icon_index) {
		case 0:
			icon_slot.setImageResource(R.drawable.personal_icon_orange);
			break;
		case 1:
			icon_slot.setImageResource(R.drawable.personal_icon_blue);
			break;
		case 2:
			icon_slot.setImageResource(R.drawable.personal_icon_green);
			break;
		case 3:
			icon_slot.setImageResource(R.drawable.personal_icon_pink);
			break;
		case 4:
			icon_slot.setImageResource(R.drawable.personal_icon_red);
			break;
		case 5:
			icon_slot.setImageResource(R.drawable.personal_icon_orange);
			break;
		}

		icon_slot.invalidate();
	}

	public void tos_clicked(View v) {
		Intent intent = new Intent(this, WebPageActivity.class);
		// These flags bring an existing web page activity to the top instead of stacking another
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("url", this.getString(R.string.tos_url));
		this.startActivityForResult(intent, 0);
	}

	public void start_clicked(View v) {
		boolean complete = true;

		String toast_text = "";

		TextView user_id_field = (TextView) this.findViewById(R.id.user_id_field);
		// User ids need at least 4 characters, the same limit checkAvailability applies, while
		// name and password only need to be non-empty.
		if (user_id_field.getText().length() < 4) {
			toast_text += this.getString(R.string.toast_enter_user_id);
			complete = false;
		}

		TextView name_field = (TextView) this.findViewById(R.id.name_field);
		if (name_field.getText().length() < 1) {
			// Messages are joined by two HTML line breaks and rendered by Html.fromHtml, so an
			// empty id and an empty password give the id message, a blank line, then the password
			// message.
			if (complete == false) {
				toast_text += "<br/>" + "<br/>";
			}
			toast_text += this.getString(R.string.toast_enter_name);
			complete = false;
		}

		TextView password_field = (TextView) this.findViewById(R.id.password_field);
		if (password_field.getText().length() < 1) {
			if (complete == false) {
				toast_text += "<br/>" + "<br/>";
			}
			toast_text += this.getString(R.string.toast_enter_password);
			complete = false;
		}

		if (complete == true) {
			this.tryStoreUserData();
		} else {
			Toast.makeText(this, Html.fromHtml(toast_text), Toast.LENGTH_LONG).show();
		}
	}

	private void tryStoreUserData() {
		// Call Server API
		TextView user_id_field = (TextView) this.findViewById(R.id.user_id_field);
		String user_id = user_id_field.getText().toString();

		ApiRequest apiRequest = new ApiRequest("register_user", this);
		apiRequest.addBody("userId", user_id);
		apiRequest.addBody("userName", ((TextView) this.findViewById(R.id.name_field)).getText().toString());
		apiRequest.addBody("password", ((TextView) this.findViewById(R.id.password_field)).getText().toString());
		// The C2DM registration id is sent as the device token, together with the language from
		// the shared user info.
		apiRequest.addBody("deviceToken", C2DMessaging.getRegistrationId(this));
		apiRequest.addBody("language", this.sharedApp.getUserInfo().getLanguage());
		apiRequest.addBody("iconNumber", this.icon_index);

		RadioGroup genderSelector = (RadioGroup) this.findViewById(R.id.gender_selector);
		// Gender is sent as the position of the checked radio button within the group, not as its
		// view id.
		apiRequest.addBody("gender", genderSelector.indexOfChild(this.findViewById(genderSelector.getCheckedRadioButtonId())));

		CharSequence birthDate = ((TextView) this.findViewById(R.id.birthdate_field)).getText();
		if (birthDate != null) {
			apiRequest.addBody("birthDate", birthDate.toString());
		}

		// Place and introduction are sent whenever the field text is non-null, including empty
		// text.
		CharSequence place = ((TextView) this.findViewById(R.id.place_field)).getText();
		if (place != null) {
			apiRequest.addBody("place", place.toString());
		}

		CharSequence introduction = ((TextView) this.findViewById(R.id.introduction_field)).getText();
		if (introduction != null) {
			apiRequest.addBody("comment", introduction.toString());
		}

		apiRequest.execute();
		this.showConnectingDialog(null, this.getString(R.string.connecting_register_user));
	}

	public void checkAvailability(View v) {
		CharSequence userIdInput = ((TextView) this.findViewById(R.id.user_id_field)).getText();

		// Shorter input is rejected locally without contacting the server.
		if (userIdInput.length() < 4) {
			Toast.makeText(this, this.getString(R.string.toast_id_too_short), Toast.LENGTH_LONG).show();
		} else {
			// Call Server API
			ApiRequest apiRequest = new ApiRequest("check_user_id", this);
			apiRequest.addBody("userId", ((TextView) this.findViewById(R.id.user_id_field)).getText().toString());
			apiRequest.execute();
			this.showConnectingDialog(null, this.getString(R.string.connecting_check_user_id));
		}
	}

	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);

		// The connecting dialog is dismissed for both request types before the response is read.
		this.dismissConnectingDialog();

		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody responseBody = apiResponse.getBody();

		if (apiResponse.getApiName().equals("check_user_id")) {
			if (responseBody.valid) {
				Toast.makeText(this, this.getString(R.string.check_user_id_available), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, this.getString(R.string.check_user_id_taken), Toast.LENGTH_SHORT).show();
			}
		} else if (apiResponse.getApiName().equals("register_user")) {
			CheckBox restoreCheckBox = (CheckBox) findViewById(R.id.restore_check);

			if (restoreCheckBox.isChecked()) {
				// With restore checked, keepDialog is set before purchase verification starts and
				// is cleared again in purchaseVerificationFinished before the dialog is dismissed;
				// without it, registration goes straight to that finishing step with false.
				this.keepDialog = true;
				this.performPurchaseVerification(true);
			} else {
				this.purchaseVerificationFinished(false);
			}

		}
	}

	public void purchaseVerificationFinished(boolean success) {
		// Both the restore and the no-restore paths end here: keepDialog is cleared so the
		// connecting dialog can be dismissed, this screen finishes, and the help screen opens with
		// first_launch set to true.
		Intent intent = new Intent(this, HelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("first_launch", true);
		this.keepDialog = false;
		Log.i(this, "dismissing dialog");
		this.dismissConnectingDialog();
		this.finish();
		this.startActivityForResult(intent, 0);
	}

	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);

		Toast toast;

		ApiResponse apiResponse = (ApiResponse) response;

		if (apiResponse.getApiName().equals("check_user_id")) {
			// The body's errorCode picks the message, and codes other than the ones checked fall
			// back to a generic error for that API; other API names show nothing.
			if (apiResponse.getBody().errorCode.intValue() == ApiError.USER_ID_IS_ALREADY_USED) {
				toast = Toast.makeText(this, this.getString(R.string.check_user_id_taken), Toast.LENGTH_SHORT);
			} else if (apiResponse.getBody().errorCode.intValue() == ApiError.USER_ID_IS_INVALID) {
				toast = Toast.makeText(this, this.getString(R.string.check_user_id_invalid), Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, this.getString(R.string.check_user_id_error), Toast.LENGTH_SHORT);
			}
			toast.show();
		} else if (apiResponse.getApiName().equals("register_user")) {
			if (apiResponse.getBody().errorCode.intValue() == ApiError.USER_ID_IS_INVALID) {
				toast = Toast.makeText(this, this.getString(R.string.check_user_id_invalid), Toast.LENGTH_SHORT);
			} else if (apiResponse.getBody().errorCode.intValue() == ApiError.PASSWORD_IS_INVALID) {
				toast = Toast.makeText(this, this.getString(R.string.register_password_invalid), Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, this.getString(R.string.register_user_error), Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}
}
