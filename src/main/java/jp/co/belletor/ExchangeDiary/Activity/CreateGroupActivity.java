/*
 * Form that sends create_group with the entered name and detail. Only the name must be non-empty.
 * On success it records a message in the local info file, raises the group badge by one, shows a
 * toast and closes. On error it shows a toast and keeps the form open.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;

/**
 * グループ作成画面
 * 
 */
public class CreateGroupActivity extends AbstractApiRequestActivity implements
		ServerResponseCallback {
	private EditText groupNameEditText;
	private EditText groupDetailEditText;

	public CreateGroupActivity() {
		super(R.layout.create_group_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupNameEditText = (EditText) findViewById(R.id.create_group_name_edit_text);
		groupDetailEditText = (EditText) findViewById(R.id.create_group_description_edit_text);
	}

	/**
	 * グループ作成リクエストを投げる
	 * 
	 * @param view
	 */
	public void complete(View view) { // 作成ボタン押下時のメソッド
		// Only the name is checked; an empty detail is sent as it is.
		if (groupNameEditText.getText().length() > 0) {
			ApiRequest apiRequest = new ApiRequest("create_group", this);
			apiRequest.addBody("groupName", groupNameEditText.getText());
			apiRequest.addBody("groupDetail", groupDetailEditText.getText());
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.make_group_processing));
		} else {
			Toast.makeText(this, getString(R.string.no_group_name),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * ApiResponse 正常
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody body = apiResponse.getBody();

		// Only the create_group response is handled; other API names are ignored.
		if (apiResponse.getApiName().equals("create_group")) {
			// 成功と失敗は分けて通知を出す
			LocalFileInfomation ins = LocalFileInfomation.getInstance(this);
			ins.add(String.format(
					this.getString(R.string.create_any_group_complete), body.groupName));

			// Adds one to the group badge count for the new group.
			sharedApp.getBadge().setGroup(
					sharedApp.getBadge().getGroup() + 1);

			Toast.makeText(this, getString(R.string.create_group_complete),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * ApiResponse エラー
	 */
	@Override
	public void serverRequestError(ServerResponse response) {
		ApiResponse apiResponse = (ApiResponse) response;
		// The screen stays open, so the user can edit the form and send again.
		if (apiResponse.getApiName().equals("create_group")) {
			Toast.makeText(this, getString(R.string.create_group_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
