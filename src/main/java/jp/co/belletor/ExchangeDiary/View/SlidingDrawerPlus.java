package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * カテゴリ画面のサイドメニュー用ドロワー（開閉・リスナーはSlidingDrawerのもの）
 */
public class SlidingDrawerPlus extends SlidingDrawer {

	public SlidingDrawerPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawerPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
