/*
 * Shows one group's bulletin post and lets the user apply to join. onCreate requests
 * get_bulletin_info for the group id from the intent. serverRequestDidFinish fills the fields and
 * keeps the owner id, which owner_info_pressed needs to open the owner's profile. apply_pressed
 * sends request_group_participation; success shows a confirmation whose OK closes the screen, and
 * known error codes get their own toast.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

public class BulletinInfoActivity extends AbstractApiRequestActivity {
    public static final String EXTRA_GROUP_ID = "group_id";
    /**
     * Group id from the intent, 0 if the extra is missing; it is sent with both requests.
     */
    int group_id;
    /**
     * Null until get_bulletin_info finishes, so tapping owner info before then does nothing.
     */
    String groupOwnerId;

    public BulletinInfoActivity() {
        super(R.layout.bulletin_info_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        group_id = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        
        ApiRequest request = new ApiRequest("get_bulletin_info", this);
        request.addBody("groupId", group_id);
        request.execute();
        showConnectingDialog(null, getString(R.string.connecting_get_bulletin_info));
    }
    
    /**
     * Sends the join request; the outcome arrives in serverRequestDidFinish or serverRequestError.
     */
    public void apply_pressed(View view) {
        ApiRequest request = new ApiRequest("request_group_participation", this);
        request.addBody("groupId", group_id);
        request.execute();
        showConnectingDialog(null, getString(R.string.connecting_sending_application));
    }
    
    public void owner_info_pressed(View view) {
        if (groupOwnerId != null) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra(UserInfoActivity.EXTRA_USER_ID, groupOwnerId);
            startActivityForResult(intent, 0);
        }
    }

    public void serverRequestDidFinish(ServerResponse response){
        super.serverRequestDidFinish(response);
        ApiResponse apiResponse = (ApiResponse) response;
        ApiResponseBody responseBody = apiResponse.getBody();
        
        if (apiResponse.getApiName().equals("get_bulletin_info")) {
            // The owner id is kept for owner_info_pressed. The cutoff date is then shown without
            // its last three characters, and the member count is inserted into the
            // bulletin_member_count pattern.
            groupOwnerId = responseBody.ownerId;
            ((TextView)findViewById(R.id.date_field)).setText(responseBody.cutoffDate.substring(0, responseBody.cutoffDate.length()-3));
            ((TextView)findViewById(R.id.subject_field)).setText(responseBody.subject);
            ((TextView)findViewById(R.id.group_field)).setText(responseBody.groupName);
            ((TextView)findViewById(R.id.content_field)).setText(responseBody.detail);
            ((TextView)findViewById(R.id.member_count_field)).setText(String.format(getString(R.string.bulletin_member_count), responseBody.memberCount));
        }
        
        else if (apiResponse.getApiName().equals("request_group_participation")) {
            // The confirmation cannot be cancelled, so the screen closes only through its OK
            // button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_group_participation_application_sent))
                   .setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            finish();
                       }
                   });
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.request_group_participation_application_sent_title)); 

            // If the activity's window is not available, show throws BadTokenException. It is
            // caught and logged so the callback does not crash, and finish is then not reached
            // from this dialog.
            try {
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                Log.i(this, "BadTokenException caught (activity not currently visible)");
            }
        }
    }

    public void serverRequestError(ServerResponse response){
        super.serverRequestError(response);
        ApiResponse apiResponse = (ApiResponse) response;
        
        // Participation errors map three known codes to specific toasts and any other code to a
        // generic one.
        if (apiResponse.getApiName().equals("request_group_participation")) {
            if (apiResponse.getBody().errorCode == ApiError.YOU_ARE_ALREADY_MEMBER) {
                Toast.makeText(this, getString(R.string.error_you_are_already_member),
                        Toast.LENGTH_SHORT).show();
            } else if (apiResponse.getBody().errorCode == ApiError.YOU_ARE_ALREADY_REQUEST) {
                Toast.makeText(this, getString(R.string.error_you_are_already_request),
                        Toast.LENGTH_SHORT).show();
            } else if (apiResponse.getBody().errorCode == ApiError.DUPLICATE_INVITE) {
                Toast.makeText(this, getString(R.string.error_duplicate_invite),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.request_group_participation_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
        
        else if (apiResponse.getApiName().equals("get_group_info")) {
            Log.i(this, "GET_GROUP_INFO server request error: " + apiResponse.getBody().errorCode);
        }

        // This log runs for every failed request, including those handled above, and reads
        // errorCode from the response body.
        Log.i(this, "OTHER / server request error: " + apiResponse.getBody().errorCode);
    }

}
