/*
 * Shows a group's bulletin details and its members awaiting approval, and lets the owner approve
 * or deny each one or delete the bulletin. onStart sends two server requests, one for the bulletin
 * info and one for the pending member list. serverRequestDidFinish routes each reply by API name
 * into the text views, or into members and a fresh list adapter. Row buttons carry their position
 * as a tag. The approve and deny handlers copy that tag into selectedIndex before opening a
 * confirmation dialog, whose yes button sends the request for members.get(selectedIndex). A
 * successful approval or denial re-fetches the list, and a successful deletion closes the screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;

/**
 * 承認待ちメンバー一覧画面
 */
public class PendingMemberListActivity extends AbstractApiRequestActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog's switch; each must be distinct,
	 * since the dialog is picked by this value alone.
	 */
	private final static int DIALOG_APPROVAL = 1; // 承認ダイアログ
	private final static int DIALOG_DENIAL = 2; // 否認ダイアログ
	private final static int DIALOG_DELETE_BULLETIN = 3; // 回覧板削除ダイアログ

	/**
	 * Intent extra key for the group id. It is read with getSerializableExtra and cast to Integer,
	 * so callers must put an int or Integer; a Long or String would fail the cast.
	 */
	public final static String EXTRA_GROUP_ID = "groupId";

	private TextView groupNameTextView; // グループ名
	private TextView cutoffDateTextView; // 募集期限
	private TextView memberCountTextView; // 参加メンバー数
	private TextView subjectTextView; // 件名
	private TextView detailTextView; // 内容

	private ListView pendingMemberListView; // 承認待ちメンバーリスト

	/**
	 * Set from the member-list reply and replaced on each refresh. List positions and button tags
	 * index into it, so it must be the same list the current adapter was built from.
	 */
	private List<ApiResponseBody> members; // メンバーリスト
	private Integer groupId; // グループID
	/**
	 * Row position of the approve or deny button tapped last; the dialog's yes handler reads it
	 * when clicked, not when the dialog was built.
	 */
	private Integer selectedIndex; // 選択セルのインデックス

	public PendingMemberListActivity() {
		super(R.layout.pending_member_list_screen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 引数の取得
		Intent intent = getIntent();
		// An absent extra yields null here, which the check below handles.
		this.groupId = (Integer) intent.getSerializableExtra(EXTRA_GROUP_ID);
		if (this.groupId == null) {
			finish();
		}

		// UI の設定
		this.groupNameTextView = (TextView) findViewById(R.id.pendingMemberList_groupName_textView);
		this.cutoffDateTextView = (TextView) findViewById(R.id.pendingMemberList_cutoffDate_textView);
		this.memberCountTextView = (TextView) findViewById(R.id.pendingMemberList_memberCount_textView);
		this.subjectTextView = (TextView) findViewById(R.id.pendingMemberList_subject_textView);
		this.detailTextView = (TextView) findViewById(R.id.pendingMemberList_detail_textView);
		this.pendingMemberListView = (ListView) findViewById(R.id.pendingMemberList_memer_listView);
	}

	@Override
	protected void onStart() {
		// onStart runs again whenever the screen returns to the foreground, for example after
		// UserInfoActivity closes, so bulletin details and the pending list are re-fetched each
		// time.
		super.onStart();

		// 回覧板情報を取得
		ApiRequest apiRequest = new ApiRequest("get_bulletin_info", this);
		apiRequest.addBody("groupId", this.groupId);
		// Both requests go out back to back; serverRequestDidFinish tells the replies apart by API
		// name, so neither depends on the other.
		apiRequest.execute();
		showConnectingDialog(null, getString(R.string.connecting_bulletin_info));

		// メンバーリストを取得
		apiRequest = new ApiRequest("get_pending_group_member_list", this);
		apiRequest.addBody("groupId", this.groupId);
		apiRequest.execute();
		showConnectingDialog(null, getString(R.string.connecting_member_list));
	}

	/**
	 * ダイアログの初期化を行う
	 * 
	 * @param id
	 *            ダイアログの種類を表すID
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids not matched in the switch return whatever the superclass built.
		Dialog dialog = super.onCreateDialog(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Managed dialogs are built once per id and reused, so the yes handlers read groupId,
		// members and selectedIndex at click time; this is why the chosen row lives in a field
		// rather than in the dialog.
		switch (id) {
		case DIALOG_APPROVAL: // 承認ダイアログ
			builder.setTitle(getString(R.string.participation_approval_title));
			builder.setMessage(getString(R.string.participation_approval_message));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The owner activity of a managed dialog is the activity that showed
							// it, so the reply returns to this screen's callbacks.
							ApiRequest apiRequest = new ApiRequest(
									"approve_group_participation",
									(PendingMemberListActivity) ((Dialog) dialog).getOwnerActivity());
							apiRequest.addBody("groupId", groupId);
							// selectedIndex is the row position; tapping the third row's button
							// stores 2, so members.get(2).userId is sent.
							apiRequest.addBody("userId",
									members.get(selectedIndex).userId);
							apiRequest.execute();
							showConnectingDialog(
									null,
									getString(R.string.participation_approval_processing));
						}
					});
			builder.setNegativeButton(getString(R.string.no), null);
			dialog = builder.create();
			break;
		case DIALOG_DENIAL: // 否認ダイアログ
			builder.setTitle(getString(R.string.participation_denial_title));
			builder.setMessage(getString(R.string.participation_denial_message));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Same shape as the approval handler, differing only in API name and
							// messages; the reply lands in the denial branches of the two server
							// callbacks.
							ApiRequest apiRequest = new ApiRequest(
									"denial_group_participation",
									(PendingMemberListActivity) ((Dialog) dialog).getOwnerActivity());
							apiRequest.addBody("groupId", groupId);
							apiRequest.addBody("userId",
									members.get(selectedIndex).userId);
							apiRequest.execute();
							showConnectingDialog(
									null,
									getString(R.string.participation_denial_processing));
						}
					});
			builder.setNegativeButton(getString(R.string.no), null);
			dialog = builder.create();
			break;
		case DIALOG_DELETE_BULLETIN: // 回覧板削除ダイアログ
			builder.setTitle(getString(R.string.delete_bulletin_title));
			builder.setMessage(getString(R.string.delete_bulletin_message));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Only the group id is sent; on success serverRequestDidFinish closes
							// this screen.
							ApiRequest apiRequest = new ApiRequest(
									"delete_bulletin",
									(PendingMemberListActivity) ((Dialog) dialog).getOwnerActivity());
							apiRequest.addBody("groupId", groupId);
							apiRequest.execute();
							showConnectingDialog(null,
									getString(R.string.delete_bulletin_processing));
						}
					});
			builder.setNegativeButton(getString(R.string.no), null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * サーバリクエスト処理が成功した時に呼ばれる
	 * 
	 * @param response
	 *            サーバからのレスポンス
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);

		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody body = apiResponse.getBody();

		// Each branch matches the API name given when the request was built, so these strings must
		// match those in onStart, onCreateDialog and the refresh requests exactly.
		if (apiResponse.getApiName().equals("get_bulletin_info")) { // 回覧板情報を取得
			// 各コントロールにデータをセット
			this.groupNameTextView.setText(body.groupName);
			this.cutoffDateTextView.setText(body.cutoffDate);
			this.subjectTextView.setText(body.subject);
			this.detailTextView.setText(body.detail);
		} else if (apiResponse.getApiName().equals("get_pending_group_member_list")) { // 承認待ちグループメンバーリストを取得
			// A reply with 3 pending members formats people_count with 3.
			this.memberCountTextView
					.setText(String.format(getString(R.string.people_count),
							body.members.size()));
			// members is replaced before the adapter is built, so row positions, button tags and
			// selectedIndex all point into this same list.
			this.members = body.members;

			// メンバーリストの設定
			PendingMemberListAdapter adapter = new PendingMemberListAdapter(
					this, R.layout.pending_member_list_cell, this.members);
			this.pendingMemberListView.setAdapter(adapter);
			// A new adapter is made on every list reply, so a refreshed list starts its positions
			// from 0 again.
			this.pendingMemberListView.setOnItemClickListener(this);
		} else if (apiResponse.getApiName()
				.equals("approve_group_participation")) { // 参加の承認をする
			Toast.makeText(this,
					getString(R.string.participation_approval_completed),
					Toast.LENGTH_LONG).show();

			// メンバーリストを更新
			ApiRequest apiRequest = new ApiRequest(
					"get_pending_group_member_list", this);
			// The list is re-fetched so the count and rows reflect the approval; the reply goes
			// through the get_pending_group_member_list branch above.
			apiRequest.addBody("groupId", this.groupId);
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.connecting_member_list));
		} else if (apiResponse.getApiName().equals("denial_group_participation")) { // 参加の否認をする
			Toast.makeText(this,
					getString(R.string.participation_denial_completed),
					Toast.LENGTH_SHORT).show();

			// メンバーリストを更新
			ApiRequest apiRequest = new ApiRequest(
					"get_pending_group_member_list", this);
			// Same refresh as after approval, so the denied member's row state comes from the new
			// reply.
			apiRequest.addBody("groupId", this.groupId);
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.connecting_member_list));
		} else if (apiResponse.getApiName().equals("delete_bulletin")) { // 回覧板を削除する
			Toast.makeText(this,
					getString(R.string.delete_bulletin_completed),
					Toast.LENGTH_SHORT).show();
			// With the bulletin deleted this screen has nothing to show, so it closes.
			finish();
		}
	}

	/**
	 * サーバリクエスト処理でエラーが起きたときに呼ばれる
	 * 
	 * @param response
	 *            サーバからのレスポンス
	 */
	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);

		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody body = apiResponse.getBody();

		// Each failure only shows a toast; the screen stays open and nothing is retried, so the
		// views keep whatever they showed before.
		if (apiResponse.getApiName().equals("get_bulletin_info")) { // 回覧板情報の取得に失敗
			// トーストを表示
			Toast.makeText(this, getString(R.string.get_bulletin_info_error),
					Toast.LENGTH_SHORT).show();
		} else if (apiResponse.getApiName().equals("get_pending_group_member_list")) { // 承認待ちグループメンバーリストの取得に失敗
			// トーストを表示
			Toast.makeText(this, getString(R.string.get_member_list_error),
					Toast.LENGTH_SHORT).show();
		} else if (apiResponse.getApiName()
				.equals("denial_group_participation")) { // 参加の否認に失敗
			// トーストを表示
			Toast.makeText(this, getString(R.string.participation_denial_error),
					Toast.LENGTH_SHORT).show();
		} else if (apiResponse.getApiName().equals("approve_group_participation")) { // 参加の承認に失敗
			// Error code 3006 gets its own over-capacity message. Any other code falls back to the
			// generic approval error.
			if (body.errorCode == ApiError.MEMBER_OVER_LIMIT) { // 定員オーバー
				// 定員オーバー時のトーストを表示
				Toast.makeText(this,
						getString(R.string.error_over_number_participants),
						Toast.LENGTH_SHORT).show();
			} else {
				// その他のトーストを表示
				Toast.makeText(this,
						getString(R.string.participation_approval_error), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (apiResponse.getApiName().equals("delete_bulletin")) { // 回覧板の削除に失敗
			// The screen stays open after a failed deletion, so the user can try again.
			Toast.makeText(this,
					getString(R.string.delete_bulletin_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 承認ボタンタップ時に呼ばれる
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickApproval(View v) {
		// The tag is the Integer row position set in assignmentRowContent; the cast fails if
		// anything else was stored.
		this.selectedIndex = (Integer) v.getTag();
		showDialog(DIALOG_APPROVAL);
	}

	/**
	 * 否認ボタンタップ時に呼ばれる
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickDenial(View v) {
		this.selectedIndex = (Integer) v.getTag();
		showDialog(DIALOG_DENIAL);
	}

	/**
	 * 回覧板の削除タップ時に呼ばれる
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickDeleteBulletin(View v) {
		// No row is involved, so selectedIndex is left unchanged.
		showDialog(DIALOG_DELETE_BULLETIN);
	}

	/**
	 * セルタップ時のイベント処理
	 * 
	 * @param view
	 *            ビュー
	 * @param position
	 *            タップされたセルのインデックス
	 * @param id
	 *            タップされたセルのID
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 選択されたメンバーのユーザ情報画面に移動
		Intent intent = new Intent(this, UserInfoActivity.class);
		// position indexes members directly because the adapter was built from that same list.
		intent.putExtra("userId", this.members.get(position).userId);
		startActivityForResult(intent, 0);
	}

	// カスタムリストアダプタ
	public class PendingMemberListAdapter extends
			AbstractAdapter<ApiResponseBody> {

		/**
		 * コンストラクタ
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		public PendingMemberListAdapter(Context context,
				int textViewResourceId, List<ApiResponseBody> objects) {
			// objects is members, so the adapter's row positions match members indexes.
			super(context, textViewResourceId, objects);
		}

		/**
		 * データを表示する
		 * 
		 * @param position
		 *            インデックス番号
		 * @param rowView
		 *            セルに対応する View
		 * @param data
		 *            表示するデータ
		 */
		@Override
		public void assignmentRowContent(int position, View rowView,
				ApiResponseBody data) {
			// 各コントロールにデータをセット
			TextView pendingMemberTextView = (TextView) rowView
					.findViewById(R.id.pendingMember_textView);
			pendingMemberTextView.setText(data.userName);
			Button approvalButton = (Button) rowView
					.findViewById(R.id.approval_button);
			// Storing the position on each button lets onClickApproval and onClickDenial recover
			// which row was tapped. It is rewritten every time the row is bound, so the tag
			// follows the row's current position.
			approvalButton.setTag(position);
			Button denialButton = (Button) rowView
					.findViewById(R.id.denial_button);
			denialButton.setTag(position);
		}
	}
}
