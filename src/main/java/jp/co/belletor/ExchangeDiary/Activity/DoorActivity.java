/*
 * Start screen that fades a "touch to start" text; any touch opens the home screen, reusing an
 * existing instance.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUsage;
import jp.co.belletor.util.Log;

/**
 * ドア画面
 * 
 */
public class DoorActivity extends AbstractCommonActivity {

	public DoorActivity() {
		super(R.layout.door_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = (TextView) findViewById(R.id.door_touchStart_textView);
		Animation textAnimation1 = AnimationUtils.loadAnimation(this,
				R.anim.fase_out);
		textAnimation1.setInterpolator(new AccelerateInterpolator());
		textAnimation1.setDuration(1500);
		Animation textAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		textAnimation2.setInterpolator(new DecelerateInterpolator());
		textAnimation2.setDuration(1500);
		// With false, each animation keeps its own interpolator. Both run together over 1500 ms,
		// one fading out with acceleration and one fading in with deceleration.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(textAnimation1);
		animationSet.addAnimation(textAnimation2);
		textView.startAnimation(animationSet);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 画面をタップするとホーム画面へ遷移
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs on every touch event, including moves and releases, so one gesture can start the
		// home screen more than once; SINGLE_TOP and CLEAR_TOP reuse an existing instance.
		Log.i(this, "startup count:"
				+ PreferenceUsage.getInstance(this).getStartingCount());
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
		// Returning true marks the event as consumed.
		return true;
	}

}
