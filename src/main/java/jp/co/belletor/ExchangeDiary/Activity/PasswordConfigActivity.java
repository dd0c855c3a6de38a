/*
 * Changes the login password. It validates the current password against the stored one, checks a
 * minimum length and a matching confirmation, then sends update_password. When the account still
 * uses the default password, onStart fills in the current password and hides that field, so the
 * user only types the new one. A successful reply stores the returned password, clears the
 * default-password flag and closes the screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.belletor.ExchangeDiary.CommonDefine;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;

/**
 * パスワード設定画面アクティビティ<br>
 * ログイン用パスワードをサーバに送信し、変更する画面
 */
public class PasswordConfigActivity extends AbstractApiRequestActivity {
	
	/** 情報テキスト */
	private TextView infomationTextView;
	
	/** 現在のパスワード入力レイアウト */
	private View nowPasswordLayout;
	
	/** 現在のパスワード入力エリア */
	private EditText nowPasswordEditText;
	
	/** 新しいパスワード入力エリア */
	private EditText newPasswordEditText;
	
	/** 新しいパスワード再入力エリア */
	private EditText confirmPasswordEditText;
	
	/**
	 * コンストラクタ
	 */
	public PasswordConfigActivity() {
		super(R.layout.password_config_screen);
	}
	
	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.belletor.ExchangeDiary.Activity.AbstractApiRequestActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		infomationTextView = (TextView) findViewById(R.id.infomation_textView);
		nowPasswordLayout = findViewById(R.id.now_password_layout);
		nowPasswordEditText = (EditText) findViewById(R.id.now_password_editText);
		newPasswordEditText = (EditText) findViewById(R.id.new_password_editText);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_editText);
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Default-password users cannot see the current-password field; it is prefilled so the
		// first check in onClickChangeButton passes, and INVISIBLE keeps its layout space.
		if (sharedApp.getUsage().getDefaultPassword()) {
			// ▼初期パスワード利用時の処理▼
			nowPasswordEditText.setText(sharedApp.getUserInfo().getPassword());
			infomationTextView.setVisibility(View.VISIBLE);
			nowPasswordLayout.setVisibility(View.INVISIBLE);
			// ▲初期パスワード利用時の処理▲
		} else {
			// ▼初期パスワードでない場合▼
			infomationTextView.setVisibility(View.INVISIBLE);
			nowPasswordLayout.setVisibility(View.VISIBLE);
			// ▲初期パスワードでない場合▲
		}
	}
	
	/**
	 * 変更ボタン (ChangeButtonのクリックリスナ)<br>
	 * @param aView ボタンを押した部品のView
	 */
	public void onClickChangeButton(View aView) {
		// 入力されたパスワードをチェック
		if (!nowPasswordEditText.getText().toString()
		    .equals(sharedApp.getUserInfo().getPassword())) {
			// 現在のパスワードに誤りがある場合
			Toast.makeText(this, getString(R.string.now_password_not_correct),
			    Toast.LENGTH_SHORT).show();
		} else if (newPasswordEditText.getText().toString().length() < CommonDefine.MIN_PASSWORD_LENGTH) {
			// パスワードが短い場合
			Toast.makeText(
			    this,
			    String.format(getString(R.string.shortage_password),
			        CommonDefine.MIN_PASSWORD_LENGTH),
			    Toast.LENGTH_SHORT).show();
		} else if (!newPasswordEditText.getText().toString()
		    .equals(confirmPasswordEditText.getText().toString())) {
			// 新しいパスワードと再入力パスワードが一致しない場合
			Toast.makeText(
			    this,
			    String.format(getString(R.string.new_password_not_correct),
			        CommonDefine.MIN_PASSWORD_LENGTH),
			    Toast.LENGTH_SHORT).show();
		} else {
			// ▼バリデーションに問題が無いはずなのでAPIを実行▼
			ApiRequest request = new ApiRequest("update_password", this);
			// Only the new password is sent. Validation ran locally in the order current password,
			// length, confirmation, and the first failure shows its message instead.
			request.addBody("password",
			    newPasswordEditText.getText().toString());
			request.execute();
			// エラー無しの場合、接続中ダイアログ表示
			showConnectingDialog(null,
			    getString(R.string.update_password_processing));
			// ▲バリデーションに問題が無いはずなのでAPIを実行▲
		}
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
		if (apiResponse.getApiName().equals("update_password")) {
			// Stores the password the server returns in the body, not the typed text.
			sharedApp.getUserInfo().setPassword(body.password);
			// Clearing the flag makes later visits show the current-password field.
			if (sharedApp.getUsage().getDefaultPassword())
				sharedApp.getUsage().setDefaultPassword(false);
			Toast.makeText(this, getString(R.string.update_password_completed),
			    Toast.LENGTH_SHORT).show();
			// Closes only on success; errors leave the inputs in place for another try.
			finish();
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
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		if (apiResponse.getApiName().equals("update_password")) {
			// パスワード更新の場合
			Toast.makeText(this, getString(R.string.update_password_error),
			    Toast.LENGTH_SHORT).show();
		}
		// The parent's error handling runs after the message here.
		super.serverRequestError(serverResponse);
	}
}
