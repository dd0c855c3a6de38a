/*
 * Drops both fading edges and compares each touch with the previous one, which is kept in two
 * fields across calls.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * フェードを描かず、縦方向の動きが大きいタッチだけを扱うScrollView
 *
 */
public class PlainScrollView extends ScrollView {
  	private float mLastMotionX = -100;
	private float mLastMotionY = -100;
	
	public PlainScrollView(Context context) {
		super(context);
	}

	public PlainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected float getTopFadingEdgeStrength() {
		return 0.0f;
	}
	
	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0.0f;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// -100 marks that no event has been seen yet, so the first touch is not passed to
		// ScrollView and returns false.
		if (mLastMotionX == -100) {
		} else {
			result = super.onTouchEvent(event);
			if (result) {
				// ScrollView has already handled the event; only the return value changes, e.g.
				// moving from (10,10) to (30,15) reports false because horizontal travel 20
				// exceeds vertical 5.
				if (Math.abs(mLastMotionX - event.getX()) < Math.abs(mLastMotionY - event.getY())) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		mLastMotionX = event.getX();
		mLastMotionY = event.getY();
		return result;
	}
}
