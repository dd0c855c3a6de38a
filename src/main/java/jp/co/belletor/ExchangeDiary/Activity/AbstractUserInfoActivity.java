/*
 * Shows a user profile and submits edits to it, as a base for profile screens that supply the
 * layout and the gender display. onCreate picks the user id, and onStart binds the fields and
 * calls displayInformation. For the local user's id it fills the fields from the stored profile;
 * for any other id it sends get_user_info and fills them in serverRequestDidFinish. The icon index
 * and the zero-based year, month and day are fields shared by the icon picker, the date dialog and
 * updateUserData. A finished upload_icon_image request triggers update_user_info, and a finished
 * update closes the screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.View.IconImageView;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

public abstract class AbstractUserInfoActivity extends AbstractBillingImageActivity implements ServerResponseCallback {
	/**
	 * Intent extra key naming the profile to show; without it, the local user's own profile is
	 * shown.
	 */
	public static final String EXTRA_USER_ID = "userId";
	/**
	 * Stored profile of the local user. Its id decides whether displayInformation reads locally or
	 * asks the server, and it supplies the fallback id.
	 */
	protected PreferenceUserInfo userInfo = sharedApp.getUserInfo();
	protected IconImageView iconSlotImageView;
    protected TextView userIdTextView;
    protected TextView userNameTextView;
    protected TextView genderTextView;
    protected TextView birthDateTextView;
    protected TextView placeTextView;
    protected TextView introductionTextView;
	protected String userId;
    /**
     * Icon choice: 0 to 4 pick bundled colors and 5 loads the user's uploaded image. It is set by
     * setIcon, by the stored profile or by get_user_info, and is sent as iconNumber.
     */
    protected int iconIndex;

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the birth date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    protected static final int MENU_EDIT = Menu.FIRST;
    /**
     * Birth date parts kept in DatePicker form, so month is zero-based (March is 2). They seed the
     * picker and are overwritten when a date is picked.
     */
    protected int year;
    protected int month;
    protected int day;

    public AbstractUserInfoActivity(int layoutResource) {
    	super(layoutResource);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId must be set here before onStart, because displayInformation compares it with the
        // stored id.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
    		userId = userInfo.getUserId();
        }
    }
    
    public void onStart() {
		super.onStart();
        // Views are looked up on every start, and tapping the birth date field opens the date
        // dialog. Display runs only after all fields are bound.
        userIdTextView = (TextView)findViewById(R.id.user_id_field);
        userNameTextView = (TextView)findViewById(R.id.name_field);
        genderTextView = (TextView)findViewById(R.id.gender_field);
        birthDateTextView = (TextView)findViewById(R.id.birthdate_field);
        placeTextView = (TextView)findViewById(R.id.place_field);
        introductionTextView = (TextView)findViewById(R.id.introduction_field);
        iconSlotImageView = (IconImageView)findViewById(R.id.icon_slot);
        birthDateTextView = (TextView) findViewById(R.id.birthdate_field);
        birthDateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        displayInformation();
	}

    protected void displayInformation() {
    	// The local user's own profile is read from local storage with no network call; any other
    	// id needs a server round trip.
    	if (userId.equals(userInfo.getUserId())) {
            userIdTextView.setText(userInfo.getUserId());

            userNameTextView.setText(userInfo.getUserName());
            iconIndex = userInfo.getIconNumber();
            Log.i(this, "displayInformation");
            displayIcon();
            displayGender(userInfo.getGender());

            String birthDate = userInfo.getBirthDate();
            // The birth date is read by fixed positions, digits at 0-3, 5-6 and 8-9. A value laid
            // out as 1985-03-12 gives year 1985, month 2 and day 12. A string shorter than ten
            // characters makes substring throw.
            year = Integer.parseInt(birthDate.substring(0,4));
            month = Integer.parseInt(birthDate.substring(5,7)) - 1;
            day = Integer.parseInt(birthDate.substring(8,10));
            // A birth date starting with '0' means it has not been set
            if (birthDate.charAt(0) != '0') {
                birthDateTextView.setText(birthDate);
            }
            
            placeTextView.setText(userInfo.getPlace());
            introductionTextView.setText(userInfo.getComment());
        }
        
        else {
            // Another user's profile comes from the server. The fields are filled when
            // get_user_info finishes, and a connecting dialog is shown meanwhile.
            ApiRequest apiRequest = new ApiRequest("get_user_info", this);
            apiRequest.addBody("userId", userId);
            apiRequest.execute();
            showConnectingDialog(null, getString(R.string.connecting_get_user_info));
        }
    }

    /**
     * Sends the edited profile taken from the current view contents. The reply is handled in
     * serverRequestDidFinish, which closes the screen on success.
     */
    protected void updateUserData() {
        ApiRequest apiRequest = new ApiRequest("update_user_info", this);
        apiRequest.addBody("userName", userNameTextView.getText().toString());
        apiRequest.addBody("iconNumber", iconIndex);

        RadioGroup gender = (RadioGroup)findViewById(R.id.gender_selector);
        // Gender is sent as the position of the checked button among the group's children, e.g. 0
        // when the first button is checked.
        apiRequest.addBody("gender", gender.indexOfChild(findViewById(gender.getCheckedRadioButtonId())));

        // The birth date is sent as the text shown, which onDateSet writes in the pattern from
        // R.string.date_format.
        CharSequence text = birthDateTextView.getText();
        if (text != null)
            apiRequest.addBody("birthDate", text.toString());
        
        text = ((TextView)findViewById(R.id.place_field)).getText();
        if (text != null)
            apiRequest.addBody("place", text.toString());
        
        text = ((TextView)findViewById(R.id.introduction_field)).getText();
        if (text != null)
            apiRequest.addBody("comment", text.toString());

        apiRequest.execute();
        showConnectingDialog(null, getString(R.string.connecting_register_user));
    }

    /**
     * Only the name is required. An empty name shows a long toast, built from HTML, and returns
     * false; otherwise the method returns true with no toast.
     */
    protected boolean verifyUserData() {
        String toast_text = "";
        boolean complete = true;
        
        TextView view = (TextView)findViewById(R.id.name_field);
        if (view.getText().length() < 1) {
            toast_text = toast_text + getString(R.string.toast_enter_name);
            complete = false;
        }
        
        if (!complete) {
            Toast toast = Toast.makeText(this, Html.fromHtml(toast_text), Toast.LENGTH_LONG);
            toast.show();
        }
        return complete;
    }

    /**
     * Click handler for icons inside the icon_list layout. The tapped view's position there
     * becomes iconIndex, e.g. the third child gives 2, the green icon.
     */
    public void setIcon(View icon_view) {
    	LinearLayout icon_list = (LinearLayout)findViewById(R.id.icon_list);
    	iconIndex = icon_list.indexOfChild(icon_view);
        Log.i(this, "setIcon");
        displayIcon();
    }
    
    protected Dialog onCreateDialog(int id) {
        Dialog resultDialog = super.onCreateDialog(id);
        switch (id) {
        case DATE_DIALOG_ID:
            // month is -1 when the stored month digits are "00", and the picker then starts at 1
            // January 1990; otherwise it starts at the stored date. Managed dialogs are built once
            // per id, so later openings keep the picker's last date instead of re-reading these
            // fields.
            if (month < 0) {
                resultDialog = new DatePickerDialog(this,
                        dateSetListener,
                        1990, 0, 1);
            }
            else {
                resultDialog = new DatePickerDialog(this,
                        dateSetListener,
                        year, month, day);
            }
            break;
        }
        return resultDialog;
    }

    protected DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int picker_year, 
                                  int picker_month, int picker_day) {
                year = picker_year;
                month = picker_month;
                day = picker_day;
                // The picked date is rebuilt with a one-based month: 1990, 0, 5 becomes
                // "1990/1/5". It is parsed with yyyy/MM/dd and reformatted with the localized
                // pattern. A parse failure is only printed and leaves the field unchanged.
                String dateStr = new StringBuilder().append(year).append("/")
                        .append(month+1).append("/").append(day).toString();
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy/MM/dd"); 
                Date dateObj;
                try {
                    dateObj = curFormater.parse(dateStr);
                    SimpleDateFormat postFormater = new SimpleDateFormat(getString(R.string.date_format));
                    dateStr = postFormater.format(dateObj);
                    birthDateTextView.setText(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }      
                
            }
        };

    /**
     * Responses are told apart by API name, after the superclass handling has run.
     */
    public void serverRequestDidFinish(ServerResponse response){
        super.serverRequestDidFinish(response);
        ApiResponse apiResponse = (ApiResponse) response;
        if (apiResponse.getApiName().equals("upload_icon_image")) {
            // Chaining here means the profile update is sent only once the icon upload has
            // finished.
            updateUserData();
        }
        if (apiResponse.getApiName().equals("update_user_info")) {
            finish();
        }
        if (apiResponse.getApiName().equals("get_user_info")) {
            ApiResponseBody responseBody = apiResponse.getBody();
            userIdTextView.setText(responseBody.userId);
            userNameTextView.setText(responseBody.userName);
            iconIndex = responseBody.iconNumber;
            Log.i(this, "serRequestDidFinish");
            displayIcon();
            displayGender(responseBody.gender);
            // Same fixed-position parsing and unset check as in displayInformation.
            String birthDate = responseBody.birthDate;
            year = Integer.parseInt(birthDate.substring(0,4));
            month = Integer.parseInt(birthDate.substring(5,7)) - 1;
            day = Integer.parseInt(birthDate.substring(8,10));
            if (birthDate.charAt(0) != '0') {
                birthDateTextView.setText(birthDate);
            }
            
            placeTextView.setText(responseBody.place);
            introductionTextView.setText(responseBody.comment);
        }
    }

    public void serverRequestError(ServerResponse response){
        super.serverRequestError(response);
        ApiResponse apiResponse = (ApiResponse) response;
        // Update and upload failures only show a toast and keep the screen open; a failed
        // get_user_info also closes it.
        if (apiResponse.getApiName().equals("update_user_info")) {
            Toast.makeText(this, getString(R.string.update_user_info_error),
                    Toast.LENGTH_SHORT).show();
        } else if (apiResponse.getApiName().equals("upload_icon_image")) {
            Toast.makeText(this, getString(R.string.upload_icon_image_error),
                    Toast.LENGTH_SHORT).show();
            Log.i(this, "API response status code: " + apiResponse.getStatusCode());
        } else if (apiResponse.getApiName().equals("get_user_info")) {
            Toast.makeText(this, getString(R.string.get_user_info_error),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Subclasses show the gender value taken from the stored profile or from the server reply.
     */
    abstract protected void displayGender(int gender);
    
    protected void displayIcon() {
        Log.i(this, "AbstractUserInfoActivity.displayIcon:" + iconIndex);
        switch (iconIndex) {
        case 0:
            iconSlotImageView.setImageResource(R.drawable.personal_icon_orange);
            break;
        case 1:
            iconSlotImageView.setImageResource(R.drawable.personal_icon_blue);
            break;
        case 2:
            iconSlotImageView.setImageResource(R.drawable.personal_icon_green);
            break;
        case 3:
            iconSlotImageView.setImageResource(R.drawable.personal_icon_pink);
            break;
        case 4:
            iconSlotImageView.setImageResource(R.drawable.personal_icon_red);
            break;
        case 5:
            // Index 5 loads an image named after the shown user's id, e.g. "abc.png" for id abc.
            // Any index outside 0 to 5 leaves the current image as it is but still makes the slot
            // visible.
            iconSlotImageView.refreshServerImage(userId + ".png");
            break;
        }
        iconSlotImageView.setVisibility(View.VISIBLE);
    }
}
