package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jp.co.belletor.ExchangeDiary.R;

/**
 * 行のつまみ（grabber）をドラッグして並べ替えられるListView。
 * 離した位置の行番号をDropListenerへ渡す
 */
public class TouchListView extends ListView {

	/** 並べ替えの通知先 */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int grabberId;
	private int dragFrom = INVALID_POSITION;

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, R.id.grabber);
		a.recycle();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// つまみの上で押されたときだけドラッグを始める
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(grabberId);
				if (grabber != null && grabber.getVisibility() == View.VISIBLE) {
					Rect hit = new Rect();
					grabber.getDrawingRect(hit);
					offsetDescendantRectToMyCoords(grabber, hit);
					if (hit.contains((int) ev.getX(), (int) ev.getY())) {
						dragFrom = position;
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// リストの外で離したときは上端か下端へ
				to = ev.getY() < 0 ? 0 : getCount() - 1;
			}
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			if (action == MotionEvent.ACTION_UP && from != to) {
				dropListener.drop(from, to);
			}
		}
		return true;
	}
}
