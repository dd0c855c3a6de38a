/*
 * Shows the members of a group, or of a pending invitation when an invite id was passed, and lets
 * an owner remove members and any user knock on a diary. Every onStart sends a list request. Its
 * response builds a MemberListAdapter and, for regular members, chains a diary-holder request
 * whose answer marks the holder's row with a knock icon. The edit flag lives in the activity and
 * is copied into each new adapter, so delete buttons survive reloads. Row views carry their user
 * id and delete buttons their position as tags, which the click handlers read back.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.View.IconImageView;
import jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;

/**
 * メンバー一覧画面アクティビティ<br>
 * グループに参加しているメンバーのユーザ情報の一覧を表示する画面
 */
public class MemberListActivity extends AbstractApiRequestActivity implements
    AdapterView.OnItemClickListener {
	
	/** 選択された日記へ移動アクティビティの識別用定数 */
	public static final String EXTRA_DIARY_ID = "diaryId";
	
	/**
	 * Intent key for the group whose regular members are listed when no invite id is given.
	 */
	public static final String EXTRA_GROUP_ID = "groupId";
	
	/**
	 * Intent key for an invite id; when present the screen lists invited members instead of
	 * regular ones, and row taps do not open user info.
	 */
	public static final String EXTRA_INVITE_ID = "inviteId";
	
	/**
	 * Intent key for whether the current user owns the group; only then does the options menu
	 * offer edit mode.
	 */
	public static final String EXTRA_IS_OWNER = "owner";
	
	/** メンバー一覧を表示するリストビュー */
	private ListView memberListView;
	
	/** リストのアダプタ */
	private MemberListAdapter memberListAdapter;
	
	/**
	 * Shown only while editing; tapping it leaves edit mode.
	 */
	private Button actionButton;
	
	/** メンバーをグループから削除する確認ダイアログの識別用定数 */
	private static final int DIALOG_DELETE = 1;
	
	/** 選択したグループの識別子 */
	private Integer groupId;
	
	/**
	 * Diary sent with the holder lookup and with each knock request.
	 */
	private Integer diaryId;
	
	private String inviteId;
	
	/** グループから削除するメンバーの情報 */
	private ApiResponseBody deleteUserInfo;
	
	/**
	 * Never null after onCreate, so the unboxing in onCreateOptionsMenu cannot throw.
	 */
	private Boolean owner;
	
	/**
	 * User id from the get_diary_holder response; null until it arrives, and each row compares
	 * against it to decide whether to show the knock icon.
	 */
	private String diaryHolderUserId;
	
	/**
	 * Screen-level edit flag, kept here because each list response replaces the adapter.
	 */
	private boolean editing = false;
	
	/**
	 * コンストラクタ
	 */
	public MemberListActivity() {
		super(R.layout.member_list_screen);
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		groupId = (Integer) getIntent().getSerializableExtra(EXTRA_GROUP_ID);
		diaryId = (Integer) getIntent().getSerializableExtra(EXTRA_DIARY_ID);
		inviteId = getIntent().getStringExtra(EXTRA_INVITE_ID);
		owner = (Boolean) getIntent().getSerializableExtra(EXTRA_IS_OWNER);
		// A missing extra means the user is not the owner.
		if (owner == null)
			owner = false;
		
		memberListView = (ListView) findViewById(R.id.memberList_listView);
		
		actionButton = (Button) findViewById(R.id.action_button);
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen starts again, so the list is refetched after returning from
		// user info.
		requestMemberList();
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#onCreateDialog
	 * (int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DIALOG_DELETE keep the parent's dialog.
		Dialog dialog = super.onCreateDialog(id);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_DELETE:
			// ▼ダイアログ表示▼
			// タイトル
			alertDialogBuilder.setTitle(getString(R.string.delete_group_member_title));
			// メッセージ
			alertDialogBuilder.setMessage(String.format(
			    getString(R.string.delete_group_member_confirm),
			    deleteUserInfo.userName));
			// YES
			alertDialogBuilder.setPositiveButton(getString(R.string.yes),
			    new DialogInterface.OnClickListener() {
				    // 「はい」ボタン押下
				    public void onClick(DialogInterface aDialog, int aWhichButton) {
					    // Sends the deletion for the member chosen in onDeleteButtonClick; success
					    // reloads the list through serverRequestDidFinish.
					    ApiRequest apiRequest = new ApiRequest(
					        "delete_group_member",
					        (MemberListActivity) ((Dialog) aDialog).getOwnerActivity());
					    apiRequest.addBody("groupId", groupId);
					    apiRequest.addBody("userId", deleteUserInfo.userId);
					    apiRequest.execute();
					    // エラー無しの場合、接続中ダイアログを表示
					    showConnectingDialog(null,
					        getString(R.string.delete_group_member_processing));
				    }
			    });
			// 「いいえ」ボタン押下
			alertDialogBuilder.setNegativeButton(getString(R.string.no), null);
			// ダイアログ表示
			dialog = alertDialogBuilder.create();
			// ▲ダイアログ表示▲
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#serverRequestDidFinish
	 * (jp.co.belletor.server.ServerResponse)
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse serverResponse) {
		super.serverRequestDidFinish(serverResponse);
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		ApiResponseBody body = apiResponse.getBody();
		// A regular member list replaces the adapter and then asks for the diary holder; the
		// holder's answer only triggers a redraw, so the knock icon appears on a second pass over
		// the rows.
		if (apiResponse.getApiName().equals("get_group_member_list")) {
			// 正規メンバーリスト取得の場合
			// ▼メンバー一覧リストの設定▼
			// アダプタをセット
			memberListAdapter = new MemberListAdapter(this,
			    R.layout.list_row_member, body.members);
			// A reload keeps the screen's edit mode.
			memberListAdapter.setEditing(editing);
			// リストビューにアダプタをセット
			memberListView.setAdapter(memberListAdapter);
			// クリックリスナ登録
			memberListView.setOnItemClickListener(this);
			// 本日記の所有者を取得
			ApiRequest apiRequest = new ApiRequest("get_diary_holder", this);
			apiRequest.addBody("diaryId", diaryId);
			apiRequest.execute();
			showConnectingDialog(null,
			    getString(R.string.get_diary_holder_connecting));
			// ▲メンバー一覧リストの設定▲
		}
		// Starts a new if chain, so the branches below are tested after the regular-list branch as
		// well; none of them match get_group_member_list.
		if (apiResponse.getApiName().equals("get_invite_group_member_list")) {
			// 仮メンバーリスト取得の場合
			// ▼メンバー一覧リストの設定▼
			// アダプタをセット
			memberListAdapter = new MemberListAdapter(this,
			    R.layout.list_row_nomal, body.membersPublicInfo);
			memberListAdapter.setEditing(editing);
			// リストビューにアダプタをセット
			memberListView.setAdapter(memberListAdapter);
			// クリックリスナ登録
			memberListView.setOnItemClickListener(this);
			// ▲メンバー一覧リストの設定▲
		} else if (apiResponse.getApiName().equals("get_diary_holder")) {
			// 本日記の所有者取得の場合
			diaryHolderUserId = body.userId;
			// アダプタを更新
			memberListAdapter.notifyDataSetChanged();
		} else if (apiResponse.getApiName().equals("delete_group_member")) {
			// メンバー削除の場合
			Toast.makeText(this,
			    getString(R.string.delete_group_member_completed),
			    Toast.LENGTH_SHORT).show();
			// Reloads so the removed member disappears; the fresh adapter takes the current edit
			// mode.
			requestMemberList();
		} else if (apiResponse.getApiName().equals("knock_diary")) {
			// ドアノックの場合
			Toast.makeText(this, getString(R.string.knock_diary_complete),
			    Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#serverRequestError
	 * (jp.co.belletor.server.ServerResponse)
	 */
	@Override
	public void serverRequestError(ServerResponse serverResponse) {
		super.serverRequestError(serverResponse);
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		if (apiResponse.getApiName().equals("get_group_member_list")) {
			// メンバーリスト取得の場合
			Toast.makeText(this, getString(R.string.get_group_list_error),
			    Toast.LENGTH_SHORT).show();
		} else if (apiResponse.getApiName().equals("delete_group_member")) {
			// ユーザ削除の場合
			Toast.makeText(this,
			    getString(R.string.delete_group_member_error), Toast.LENGTH_SHORT)
			    .show();
		} else if (apiResponse.getApiName().equals("knock_diary")) {
			// ドアノックの場合
			ApiResponseBody body = apiResponse.getBody();
			// Maps the server's knock error codes to specific messages; any other code gets the
			// generic knock error.
			switch (body.errorCode) {
			// ▼ドアノックできないとき▼
			// すでにノックしている場合
			case ApiError.ALREADY_KNOCK:
				Toast.makeText(this,
				    getString(R.string.knock_diary_error_already_knock),
				    Toast.LENGTH_SHORT).show();
				break;
			// ユーザが自分の場合
			case ApiError.CAN_NOT_KNOCK_MYSELF:
				Toast.makeText(this,
				    getString(R.string.knock_diary_error_can_not_knock_myself),
				    Toast.LENGTH_SHORT).show();
				break;
			// ノック相手が日記を保有していないユーザの場合
			case ApiError.NOT_HAS_DIARY:
				Toast.makeText(this,
				    getString(R.string.knock_diary_error_destination_is_not_has_diary),
				    Toast.LENGTH_SHORT).show();
				break;
			// ▲ドアノックできないとき▲
			default:
				Toast.makeText(this, getString(R.string.knock_diary_error),
				    Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * 選択したメンバーを削除
	 * (DeleteButtonのクリックリスナー)<br>
	 * @param aView ボタンを押した部品のView
	 */
	public void onDeleteButtonClick(View aView) {
		// 部品のオブジェクトからアダプタ内の位置を取得
		Integer position = (Integer) aView.getTag();
		// Kept in a field because the dialog's message and its Yes handler both read it later; the
		// position comes from the tag set in assignmentRowContent.
		deleteUserInfo = memberListAdapter.getItem(position);
		// The dialog is built anew, so its message names this member.
		removeDialog(DIALOG_DELETE);
		// 削除確認ダイアログ表示
		showDialog(DIALOG_DELETE);
	}
	
	/**
	 * ドアノック (RightImageViewのクリックリスナー)<br>
	 * @param aView ボタンを押した部品のView
	 */
	public void onRightImageClick(View aView) {
		// The target is always diaryHolderUserId, since only the holder's row shows the knock icon
		// that calls this.
		ApiRequest apiRequest = new ApiRequest("knock_diary", this);
		apiRequest.addBody("userId", diaryHolderUserId);
		apiRequest.addBody("diaryId", diaryId);
		apiRequest.execute();
		showConnectingDialog(null,
		    getString(R.string.knock_diary_processing));
	}
	
	/**
	 * Only leaves edit mode; entering it goes through the options menu.
	 */
	public void onActionButtonClick(View v) {
		if (editing == true) {
			setEditing(false);
		}
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// Regular members open user info with the id stored as the row view's tag; invited members
		// only get a message.
		if (inviteId == null) {
			// リストのユーザをタップ
			// ▼ユーザインフォ画面へ移動▼
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("userId", (String) view.getTag());
			startActivityForResult(intent, 0);
			// ▲ユーザインフォ画面へ移動▲
		} else {
			// 仮ユーザリストのユーザをタップ
			Toast.makeText(this,
			    getString(R.string.error_not_participating_members_user_info),
			    Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item is added only for owners; its id Menu.FIRST is what onOptionsItemSelected
		// checks.
		if (owner) {
			MenuItem item = menu.add(0, Menu.FIRST, Menu.NONE,
			    getString(R.string.edit));
			item.setIcon(android.R.drawable.ic_menu_edit);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			setEditing(true);
			break;
		default:
			break;
		}
		// Returns true for every item, including unhandled ones.
		return true;
	}
	
	/**
	 * Before a member list response there is no adapter yet; the list takes the mode when it
	 * arrives.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
		if (editing == true) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
		if (memberListAdapter != null)
			memberListAdapter.setEditing(editing);
	}
	
	public boolean isEditing() {
		return editing;
	}
	
	/**
	 * メンバー一覧を取得
	 */
	private void requestMemberList() {
		// Chooses the API by inviteId: invited members when an invite id was passed, otherwise the
		// group's regular members.
		if (inviteId == null) {
			ApiRequest apiRequest = new ApiRequest("get_group_member_list", this);
			apiRequest.addBody("groupId", groupId);
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.member_list_connecting));
		} else {
			ApiRequest apiRequest = new ApiRequest("get_invite_group_member_list",
			    this);
			apiRequest.addBody("inviteId", inviteId);
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.member_list_connecting));
		}
	}
	
	/**
	 * リストのアダプタクラス
	 */
	public class MemberListAdapter extends AbstractAdapter<ApiResponseBody>
	    implements ServerResponseCallback {
		
		/**
		 * Downloaded icons keyed by the user id plus ".png", the same name sent as imageName, so a
		 * finished download is found on the next bind.
		 */
		private Map<String, Drawable> iconMap = new HashMap<String, Drawable>();
		
		/**
		 * The adapter's own copy of the edit flag, which decides delete-button visibility per row.
		 */
		private boolean editing = false;
		
		public MemberListAdapter(Context context, int viewResourceId,
		    List<ApiResponseBody> objects) {
			super(context, viewResourceId, objects);
		}
		
		@Override
		public void assignmentRowContent(int position, View rowView,
		    ApiResponseBody userInfo) {
			// ▼ユーザ情報を設定▼
			// 名前の設定
			((TextView) rowView.findViewById(R.id.listRow_title_textView))
			    .setText(userInfo.userName);
			// アイコン設定
			IconImageView iconImageView = (IconImageView) rowView
			    .findViewById(R.id.listRow_icon_imageView);
			
			int imageResId = 0;
			// アイコン画像を設定
			switch (userInfo.iconNumber) {
			case 0:
				imageResId = R.drawable.personal_icon_orange;
				break;
			case 1:
				imageResId = R.drawable.personal_icon_blue;
				break;
			case 2:
				imageResId = R.drawable.personal_icon_green;
				break;
			case 3:
				imageResId = R.drawable.personal_icon_pink;
				break;
			case 4:
				imageResId = R.drawable.personal_icon_red;
				break;
			case 5:
				Drawable image = iconMap.get(userInfo.userId + ".png");
				if (image != null) {
					iconImageView.setImageDrawable(image);
				} else {
					// The adapter itself is the callback, so the result lands in its
					// serverRequestDidFinish, which caches the image and redraws the list.
					ApiRequest apiRequest = new ApiRequest("download_icon_image", this);
					apiRequest.addBody("imageName", userInfo.userId + ".png");
					apiRequest.execute();
				}
				break;
			default:
				break;
			}
			// Non-zero only for cases 0 to 4; case 5 has already handled its own image.
			if (imageResId != 0 && iconImageView != null) {
				iconImageView.setImageResource(imageResId);
			}
			
			// The row tag is the user id read by onItemClick; the delete button's tag is the
			// position read by onDeleteButtonClick.
			rowView.setTag(userInfo.userId);
			View deleteButton = rowView.findViewById(R.id.delete_button);
			deleteButton.setTag(position);
			
			ImageView rightImageView = (ImageView) rowView
			    .findViewById(R.id.listRow_right_imageView);
			rightImageView.setImageResource(R.drawable.knock);
			// Set on every bind so each row's knock icon follows its own data: hidden by default,
			// shown only on the diary holder's row.
			rightImageView.setVisibility(View.GONE);
			if (diaryHolderUserId != null
			    && diaryHolderUserId.equals(userInfo.userId))
				rightImageView.setVisibility(View.VISIBLE);
			// Delete is offered only in edit mode, and never on the current user's own row.
			if (editing == true
			    && !userInfo.userId.equals(sharedApp.getUserInfo()
			        .getUserId())) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
			// ▲ユーザ情報を設定▲
		}
		
		public void setEditing(boolean editing) {
			this.editing = editing;
			// Redraws the rows so delete buttons appear or vanish at once.
			this.notifyDataSetChanged();
		}

		public boolean isEditing() {
			return editing;
		}

		@Override
		public void serverRequestDidFinish(ServerResponse serverResponse) {
			ApiResponse apiResponse = (ApiResponse) serverResponse;
			if (apiResponse.getApiName().equals("download_icon_image")) {
				// The image name is read back from the request body, matching the key used in
				// assignmentRowContent.
				iconMap.put((String) apiResponse.getRequestBody().get("imageName"),
				    apiResponse.getImage());
				this.notifyDataSetChanged();
			}
		}
		
		@Override
		public void serverRequestError(ServerResponse serverResponse) {
		}
	}
}
