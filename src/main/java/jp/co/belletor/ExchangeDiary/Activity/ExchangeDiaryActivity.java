/*
 * Runs at launch: it clears the app's notifications, saves the device language and picks a first
 * screen. Without a user name it opens the startup screen. Otherwise it registers for C2DM if
 * there is no registration id, resets the invite badge, fires get_events with no callback and
 * opens the door screen. It finishes itself in both cases.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMessaging;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;

/**
 * 起動時の画面振り分け
 * 
 */
public class ExchangeDiaryActivity extends AbstractCommonActivity {

	public ExchangeDiaryActivity() {
		super(R.layout.splash_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * スタート
	 */
	@Override
	public void onStart() {
		super.onStart();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		PreferenceUserInfo userInfo = SharedApplication.getInstance()
				.getUserInfo();
		// The saved language is what other screens compare with "ja" to pick their texts.
		userInfo.setLanguage(getResources().getConfiguration().locale.getLanguage());

		if (userInfo.getUserName() == null) {
			Intent intent = new Intent(this, StartupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 0);
		} else {

			String registrationId = C2DMessaging.getRegistrationId(this);
			// Registers only when no registration id is stored yet.
			if (registrationId.length() <= 0) {
				C2DMessaging.register(getApplicationContext(),
						"sender-id@app.example");
			}

			sharedApp.getBadge().setInvite(0);

			// events取ってくる
			ApiRequest apiRequest = new ApiRequest(
					"get_events", null);
			apiRequest.execute();

			Intent intent = new Intent(this, DoorActivity.class);
			// NO_HISTORY keeps the door screen off the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 0);
		}
		// Finishing leaves the launch screen off the back stack, so Back never returns to it.
		finish();
	}

}
