/*
 * Settings menu. Each goTo method opens one settings screen with SINGLE_TOP and CLEAR_TOP, so an
 * existing instance is reused and anything above it is cleared. The line4 view is made visible
 * only when the app is debuggable.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.util.AppInfo;

/**
 * 設定画面
 * 
 */
public class ConfigActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		// Only debuggable builds switch line4 to VISIBLE; otherwise it keeps whatever visibility
		// the layout gives it.
		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			findViewById(R.id.line4).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * マイユーザー情報
	 * 
	 * @param view
	 */
	public void goToUserInfo(View view) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * アプリ情報
	 * 
	 * @param view
	 */
	public void goToApplicationInfo(View view) {
		Intent intent = new Intent(this, ApplicationInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * 暗証番号設定
	 * 
	 * @param view
	 */
	public void goToPasswordConfig(View view) {
		Intent intent = new Intent(this, PasswordConfigActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * ヘルプ画面へ遷移
	 * 
	 * @param view
	 */
	public void goToHelp(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * テスト設定画面へ遷移
	 * 
	 * @param view
	 */
	public void goToTest(View view) {
		// Reached through the line4 view that debuggable builds show.
		Intent intent = new Intent(this, TestSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}
}
