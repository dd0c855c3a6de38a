/*
 * Lets the user post a bulletin, in a chosen category and for a fixed coin cost, to a group
 * fetched with the owner status bit. onCreate loads bulletin settings from a server resource: the
 * cost, plus a cutoff date and warning text in Japanese or English. onStart checks the user's
 * coins and requests the group and category lists, whose replies fill the two spinners.
 * postBulletin validates the form and opens a confirmation dialog whose yes button sends the post.
 * On success the cost is subtracted from the locally held coin count and the screen closes.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiField;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.ServerResource;
import jp.co.belletor.server.ServerResponse;

/**
 * 回覧板投稿画面
 */
public class PostBulletinActivity extends AbstractApiRequestActivity {

	private final static int DIALOG_POST = 1; // 投稿ダイアログ

	/**
	 * Keys into the bulletin.plist map; the _en variants are read when the user's language is
	 * anything other than ja.
	 */
	private final static String BULLETIN_INFO_KEY_ALERT = "alert"; // 回覧板情報のアラート
	private final static String BULLETIN_INFO_KEY_ALERT_EN = "alert_en"; // 回覧板情報の英語アラート

	/**
	 * The value is cast to Integer in onCreate, so the resource must hold a number under this key.
	 */
	private final static String BULLETIN_INFO_KEY_POST_COINS = "postCoins"; // 回覧板情報の必要コイン数
	private final static String BULLETIN_INFO_KEY_CUTOFF_DATE = "cutoffDate"; // 回覧板情報の募集期限
	private final static String BULLETIN_INFO_KEY_CUTOFF_DATE_EN = "cutoffDate_en"; // 回覧板情報の英語募集期限

	/**
	 * Starts empty and is replaced by the server's list. Spinner positions index into it, so it
	 * must be replaced before the matching spinner adapter is set.
	 */
	private List<ApiResponseBody> groupList = new ArrayList<ApiResponseBody>(); // グループリスト
	private List<ApiResponseBody> categoryList = new ArrayList<ApiResponseBody>(); // カテゴリーリスト
	/**
	 * Stays null only if all five fetch attempts in onCreate fail, and in that case the screen
	 * finishes.
	 */
	private Map<String, Object> bulletinInfo; // 回覧板情報
	private Spinner groupNameSpinner; // グループ名選択用スピナー
	private Spinner categoryNameSpinner; // カテゴリー名選択用スピナー
	private EditText titleEditText; // 件名
	private EditText detailEditText; // 内容
	private TextView cutoffDateTextView; // 募集期限 
	private TextView needCoinsTextView; // 必要コイン数
	/**
	 * Coin cost of one post; it is checked in onStart and postBulletin and subtracted after a
	 * successful post.
	 */
	private Integer postCoins; // 必要コイン数
	private String cutoffDate; // 募集期限
	private String alertMessage; // アラートメッセージ

	public PostBulletinActivity() {
		super(R.layout.post_bulletin_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// UI の設定
		this.groupNameSpinner = (Spinner) findViewById(R.id.postBulletin_groupName_spinner);
		this.categoryNameSpinner = (Spinner) findViewById(R.id.postBulletin_categoryName_spinner);
		this.titleEditText = (EditText) findViewById(R.id.postBulletin_title_editText);
		this.detailEditText = (EditText) findViewById(R.id.postBulletin_detail_editText);
		this.cutoffDateTextView = (TextView) findViewById(R.id.cutoffdate_textView);
		this.needCoinsTextView = (TextView) findViewById(R.id.need_coins_textView);

		// plist を取得（最大5回試行）
		for (int i = 0; i < 5; i++) {
			// Each attempt returns the map or null. The loop stops at the first map, so a resource
			// that loads on the second try costs two calls.
			this.bulletinInfo = ServerResource.getMap("bulletin.plist");
			if (this.bulletinInfo != null)
				break;
		}

		if (this.bulletinInfo == null) { // 取得失敗
			Toast.makeText(this, getString(R.string.server_connection_error), Toast.LENGTH_LONG).show();
			finish();
		} else { // 取得成功
			this.postCoins = (Integer) this.bulletinInfo.get(BULLETIN_INFO_KEY_POST_COINS); // 必要コイン数

			// 各項目を設定
			if (this.sharedApp.getUserInfo().getLanguage().equals("ja")) {
				// Only the language code ja gets the Japanese texts; every other language gets the
				// English ones.
				this.alertMessage = (String) this.bulletinInfo.get(BULLETIN_INFO_KEY_ALERT);
				this.cutoffDate = (String) this.bulletinInfo.get(BULLETIN_INFO_KEY_CUTOFF_DATE);
			} else {
				this.alertMessage = (String) this.bulletinInfo.get(BULLETIN_INFO_KEY_ALERT_EN);
				this.cutoffDate = (String) this.bulletinInfo.get(BULLETIN_INFO_KEY_CUTOFF_DATE_EN);
			}
			this.cutoffDateTextView.setText(String.format(getString(R.string.post_bulletin_caution_cutoff_date), this.cutoffDate));
			// Both values are inserted into caution strings with String.format; a cost of 30 puts
			// 30 into the consumption message.
			this.needCoinsTextView.setText(String.format(getString(R.string.post_bulletin_caution_consumption_coin), this.postCoins));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Checked on every start, so 20 coins against a cost of 30 shows the shortage toast and
		// closes the screen before any request is sent.
		if (this.sharedApp.getUsage().getFundage() < this.postCoins) { // コインが不足していれば、投稿できずに終了する
			Toast.makeText(this, String.format(getString(R.string.post_bulletin_scarcity_coin_message), this.postCoins),
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// グループ情報を取得
			ApiRequest apiRequest = new ApiRequest("get_group_list", this);
			// Fetches groups matching the owner status bit; an empty reply closes the screen in
			// serverRequestDidFinish.
			apiRequest.addBody("bitStatus", ApiField.BIT_STATSU_OWNER);
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.connecting_get_group_list));

			// カテゴリー情報を取得
			apiRequest = new ApiRequest("get_bulletin_category_list", this);
			// Needs no body. The two replies are told apart by API name in serverRequestDidFinish.
			apiRequest.execute();
			showConnectingDialog(null, getString(R.string.connecting_network));
		}
	}

	/**
	 * ダイアログの初期化を行う
	 * 
	 * @param id ダイアログの種類を表すID
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids not matched in the switch return whatever the superclass built.
		Dialog dialog = super.onCreateDialog(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_POST: // 投稿ダイアログ
			builder.setTitle(getString(R.string.post_bulletin_caution_title));
			builder.setMessage(this.alertMessage);
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				// Spinner positions index groupList and categoryList directly, because each
				// adapter is filled in list order; postBulletin opens this dialog only when both
				// have a selection.
				public void onClick(DialogInterface dialog, int id) {
					// 選択された項目を取得
					ApiResponseBody groupInfo = groupList.get(groupNameSpinner.getSelectedItemPosition());
					ApiResponseBody categoryInfo = categoryList.get(categoryNameSpinner.getSelectedItemPosition());

					// 回覧板の投稿をする
					ApiRequest apiRequest = new ApiRequest("post_bulletin", (PostBulletinActivity) ((Dialog) dialog).getOwnerActivity());
					apiRequest.addBody("groupId", groupInfo.groupId);
					apiRequest.addBody("categoryId", categoryInfo.categoryId);
					apiRequest.addBody("subject", titleEditText.getText());
					apiRequest.addBody("detail", detailEditText.getText());
					apiRequest.execute();
					showConnectingDialog(null, getString(R.string.post_bulletin_processing));
				}
			});
			builder.setNegativeButton(getString(R.string.no), null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * 投稿ボタンタップ時に呼ばれる
	 * 
	 * @param v ビュー
	 */
	public void postBulletin(View v) {
		// Checks run in this order and only the first failing one shows a toast; an empty title is
		// reported even when coins are short.
		if (this.titleEditText.length() <= 0) { // タイトルが未入力
			Toast.makeText(this, getString(R.string.not_entered_title), Toast.LENGTH_SHORT).show();
		} else if (this.detailEditText.length() <= 0) { // コンテントが未入力
			Toast.makeText(this, getString(R.string.not_entered_content), Toast.LENGTH_SHORT).show();
		} else if (this.sharedApp.getUsage().getFundage() < this.postCoins) { // コインが不足していれば
			Toast.makeText(this, String.format(getString(R.string.post_bulletin_scarcity_coin_message), this.postCoins),
					Toast.LENGTH_LONG).show();
		} else if (this.groupNameSpinner.getSelectedItem() == null) { // グループ一覧が未取得
			Toast.makeText(this, getString(R.string.get_group_list_error), Toast.LENGTH_SHORT).show();
		} else if (this.categoryNameSpinner.getSelectedItem() == null) { // カテゴリー一覧が未取得
			Toast.makeText(this, getString(R.string.get_category_list_error), Toast.LENGTH_SHORT).show();
		} else {
			// All inputs passed; the request itself is sent only from the dialog's yes button.
			showDialog(DIALOG_POST);
		}
	}

	/**
	 * サーバリクエスト処理が成功した時に呼ばれる
	 * 
	 * @param response サーバからのレスポンス
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);

		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody body = apiResponse.getBody();

		if (apiResponse.getApiName().equals("get_group_list")) { // グループ情報を取得
			// Stored before the adapter is filled in the same order, so spinner position n is
			// groupList element n.
			this.groupList = body.groups;

			// With no groups there is nowhere to post, so a user with none sees the toast and the
			// screen closes.
			if (this.groupList.size() > 0) {
				ArrayAdapter<String> groupNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				groupNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// グループ名選択用スピナーにデータをセット
				for (ApiResponseBody group : groupList) {
					groupNameAdapter.add(group.groupName);
				}
				this.groupNameSpinner.setAdapter(groupNameAdapter);
			} else { // 管理しているグループがない
				Toast.makeText(this, getString(R.string.nothing_manage_group), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (apiResponse.getApiName().equals("get_bulletin_category_list")) { // カテゴリー情報を取得
			// No emptiness check here; an empty category list leaves the spinner without a
			// selection, which postBulletin then refuses.
			this.categoryList = body.categorys;
			ArrayAdapter<String> categoryNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			categoryNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// カテゴリー名選択用スピナーにデータをセット
			for (ApiResponseBody category : categoryList) {
				categoryNameAdapter.add(category.categoryName);
			}
			this.categoryNameSpinner.setAdapter(categoryNameAdapter);
		} else if (apiResponse.getApiName().equals("post_bulletin")) { // 回覧板を投稿する
			// コイン数を更新
			this.sharedApp.getUsage().setFundage(this.sharedApp.getUsage().getFundage() - this.postCoins);

			Toast.makeText(this, getString(R.string.post_bulletin_completed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * サーバリクエスト処理でエラーが起きたときに呼ばれる
	 * 
	 * @param response サーバからのレスポンス
	 */
	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);

		ApiResponse apiResponse = (ApiResponse) response;

		// Toasts are shown for group-list and post failures; any other failed API shows nothing
		// here beyond what the superclass does.
		if (apiResponse.getApiName().equals("get_group_list")) { // グループ情報の取得に失敗
			// トーストを表示
			Toast.makeText(this, getString(R.string.get_group_list_error), Toast.LENGTH_SHORT).show();
		} else if (apiResponse.getApiName().equals("post_bulletin")) { // 回覧の投稿に失敗
			// トーストを表示
			Toast.makeText(this, getString(R.string.post_bulletin_error), Toast.LENGTH_SHORT).show();
		}
	}
}
