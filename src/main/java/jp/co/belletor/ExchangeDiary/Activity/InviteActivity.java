/*
 * Invites someone to a group that the user owns, either by email or by user ID. On every onStart
 * it requests "get_group_list", fills the group spinner from the reply and preselects the group
 * passed in EXTRA_GROUP_ID. sendInvite checks the input and sends "invite_group". Both replies
 * come back through serverRequestDidFinish or serverRequestError, which branch on the API name.
 * groupList and the spinner adapter are filled in the same order, so a spinner position is used
 * directly as an index into groupList.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiField;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.ServerDefine;
import jp.co.belletor.server.ServerResponse;

/**
 * 招待画面
 */
public class InviteActivity
	extends AbstractApiRequestActivity
{
	/**
	 * The value is read with getSerializableExtra and cast to Integer, so callers must put an
	 * Integer; if it is absent, no group is preselected.
	 */
	public static final String EXTRA_GROUP_ID = "groupId";
	/**
	 * This list stays parallel to the spinner entries. It is replaced whenever a group list reply
	 * arrives.
	 */
	private List<ApiResponseBody> groupList = new ArrayList<ApiResponseBody>();
	private Spinner groupNameSpinner;
	private EditText userIdEditText;
	private RadioGroup methodRadioGroup;
	private Integer groupId;


	/**
	 * コンストラクタ
	 */
	public InviteActivity()
	{
		super(R.layout.invite_screen);
	}


	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.groupId = (Integer) this.getIntent().getSerializableExtra(EXTRA_GROUP_ID);

		// ビューの生成
		this.groupNameSpinner = (Spinner) findViewById(R.id.invite_groupName_spinner);
		this.userIdEditText = (EditText) findViewById(R.id.invite_userId_editText);
		this.methodRadioGroup = (RadioGroup) findViewById(R.id.invite_radioGroup);
	}


	/**
	 * onStart
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// グループ一覧を取得
		// 日記交換を行えないグループは非表示
		ApiRequest apiRequest = new ApiRequest("get_group_list", this);
		// The owner status bit limits the reply to groups the user manages, which are the groups
		// that can be shared. An empty reply closes the screen.
		apiRequest.addBody("bitStatus", ApiField.BIT_STATSU_OWNER);
		apiRequest.execute();

		// 接続アラートを表示
		showConnectingDialog(null, getString(R.string.connecting_get_group_list));
	}


    /**
     * API要求・完了
     */
	@Override
    public void serverRequestDidFinish(ServerResponse response)
    {
        super.serverRequestDidFinish(response);

        ApiResponse apiResponse = (ApiResponse)response;
        ApiResponseBody body = apiResponse.getBody();

		// Replies are told apart only by API name, so the "invite_group" branch also handles
		// replies to requests sent from sendInvite.
		if (apiResponse.getApiName().equals("get_group_list"))
		{
			// グループ一覧を取得
			this.groupList = body.groups;
			// If the user manages no groups, a short message is shown and the screen closes,
			// because there would be nothing to invite to.
			if (this.groupList.size() > 0)
			{
				// グループ名スピナーを生成
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// Group names are added in list order, which keeps spinner position i matched to
				// groupList.get(i).
				for (ApiResponseBody group : this.groupList)
				{
					spinnerAdapter.add(group.groupName);
				}

				this.groupNameSpinner.setAdapter(spinnerAdapter);

				// 選択位置
				if (this.groupId != null)
				{
					// -1 means no matching group was found, and the spinner then keeps its default
					// first entry.
					int selIdx = -1;

					for (int idx=0; idx<this.groupList.size(); idx++)
					{
						// The loop does not stop early, so if IDs repeat, the last match wins.
						if (this.groupId.equals(this.groupList.get(idx).groupId))
						{
							selIdx = idx;
						}
					}

					if (selIdx >= 0)
					{
						this.groupNameSpinner.setSelection(selIdx);
					}
				}
			}
			else
			{
				// 管理しているグループが無い
				Toast.makeText(this, getString(R.string.nothing_manage_group),
						Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else if (apiResponse.getApiName().equals("invite_group"))
		{
			// 招待
		    int mode = (Integer) apiResponse.getRequestBody().get("mode");
			// The mode is read from the request that was sent, not from the response.
			if (mode == ApiField.InviteMode.MAIL)
			{
			    // The group name for the mail comes from the spinner's current position, indexed
			    // into groupList.
			    ApiResponseBody group = this.groupList.get(
						this.groupNameSpinner.getSelectedItemPosition());

				// メールを作成
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 件名
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getString(R.string.invite_mail_subject));

				// 本文
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						String.format(getString(R.string.invite_mail_content),
								ServerDefine.getDownloadUrl(),
								group.groupName,
								"exdi",
								body.inviteId));

				// メーラーの起動
				startActivityForResult(Intent.createChooser(emailIntent,
						getString(R.string.invite_mail_subject)), 0);
			}
			else if (mode == ApiField.InviteMode.USER_ID)
			{
				// コメントを表示
				Toast.makeText(this, getString(R.string.invite_finish),
						Toast.LENGTH_SHORT).show();
			}
		}
    }


    /**
     * API要求・エラー
     */
	@Override
    public void serverRequestError(ServerResponse response)
    {
        super.serverRequestError(response);

        ApiResponse apiResponse = (ApiResponse)response;

		// comment stays null for any other API name, so no message is shown for it.
		String comment = null;
		if (apiResponse.getApiName().equals("get_group_list"))
		{
			comment = getString(R.string.get_group_info_error);
		}
		else if (apiResponse.getApiName().equals("invite_group"))
		{
		    ApiResponseBody body = apiResponse.getBody();
			// Known invitation error codes get specific messages. Any other code falls through to
			// the generic invitation error.
			switch(body.errorCode)
			{
				case ApiError.MEMBER_OVER_LIMIT:
					// 参加しているユーザ数が上限に達している
					comment = getString(R.string.error_member_over_limit);
					break;
				case ApiError.USER_DOSE_NOT_EXIST:
					// ユーザが存在しない
					comment = getString(R.string.error_user_does_not_exist);
					break;
				case ApiError.INVITED_GROUP_MEMBER:
					// 招待済みユーザ
					comment = getString(R.string.error_invited_group_member);
					break;
				case ApiError.YOU_ARE_ALREADY_REQUEST:
					// 参加済みユーザ
					comment = getString(R.string.error_you_are_already_member);
					break;
				case ApiError.DUPLICATE_INVITE:
					// 招待済み
					comment = getString(R.string.error_duplicate_invite);
					break;
				default:
					// その他エラー
					comment = getString(R.string.invite_error);
					break;
			}
		}

		// コメントを表示
		if (comment != null)
		{
			Toast.makeText(this, comment, Toast.LENGTH_SHORT).show();
		}
    }


	/**
	 * 送信ボタン・タッチ
	 * @param view
	 */
	public void sendInvite(View view)
	{
		// ユーザ検索を選択した場合はユーザIDは必須
		int id = this.methodRadioGroup.getCheckedRadioButtonId();
		// A user ID is required only when the user-ID option is checked. The mail option needs no
		// further input.
		if (id == R.id.invite_userId_radioButton &&
			this.userIdEditText.getText().length() <= 0)
		{
			// ユーザIDを入力してください。
			Toast.makeText(this, getString(R.string.toast_enter_user_id),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Without a loaded group list there is no group to invite to.
		if (this.groupNameSpinner.getSelectedItem() == null)
		{
			Toast.makeText(this, getString(R.string.get_group_list_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// グループ名
	    ApiResponseBody body = this.groupList.get(
				this.groupNameSpinner.getSelectedItemPosition());

		// 招待モード
		int mode = ApiField.InviteMode.MAIL;
		// mode starts as MAIL, so if no radio button is checked (id is -1), the invitation is sent
		// in mail mode.
		String user_id = null;
		if (id == R.id.invite_mail_radioButton)
		{
			mode = ApiField.InviteMode.MAIL;
		}
		else if (id == R.id.invite_userId_radioButton)
		{
			mode = ApiField.InviteMode.USER_ID;
			user_id = this.userIdEditText.getText().toString();
		}

		// 招待
		// 招待成功時は招待IDが返却される
		ApiRequest apiRequest = new ApiRequest("invite_group", this);
		apiRequest.addBody("groupId", body.groupId);
		apiRequest.addBody("mode", mode);
		// The userId field is sent only when it is non-empty. In user-ID mode the check above
		// already guarantees that.
		if (user_id != null && user_id.length() > 0)
		{
			apiRequest.addBody("userId", user_id);
		}
		// The reply is handled in serverRequestDidFinish, which reads "mode" back from this
		// request body to decide between opening a mailer and showing a toast.
		apiRequest.execute();

		// 接続アラートを表示
		showConnectingDialog(null, getString(R.string.invite_processing));
	}
}
