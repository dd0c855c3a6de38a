/*
 * Draws a rack bitmap repeated down the grid beneath its cells, stretched to the display width and
 * to a shelf height the caller sets. Tiling starts at the first child's top so it moves with
 * scrolling, and nothing is tiled while the shelf height is zero.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.GridView;

import jp.co.belletor.ExchangeDiary.R;

/**
 * 背景に棚の画像を繰り返し描画するGridView。
 *
 */
public class ShelfGridView extends GridView{
	/**
	 * Does not call load, so bg stays null and width stays 0.
	 */
	public ShelfGridView(Context context) {
		super(context);
	}

	/** 背景 */
	private Bitmap bg;

	/** 幅 */
	private int width;

	/** 棚の高さ */
	private int shelfHeight;

	public ShelfGridView(Context context, AttributeSet attrs){
		super(context, attrs);

		this.load(context, attrs, 0);
	}

	public ShelfGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.load(context, attrs, defStyle);
	}

	private void load(Context context, AttributeSet attrs, int defStyle)
	{
		this.bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.rack);
		this.width = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		this.shelfHeight = 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		int top = 0;
		if(this.getChildCount() > 0)
		{
			top = this.getChildAt(0).getTop();
		}
		int height = this.getHeight();
		// 棚の高さが未設定の間は背景を描かない
		if(this.shelfHeight > 0)
		{
			// With top -30, shelfHeight 200 and height 500, tiles start at -30, 170 and 370.
			for(int y = top; y < height; y += this.shelfHeight)
			{
				canvas.drawBitmap(this.bg, null, new Rect(0, y, this.width, this.shelfHeight + y), null);
			}
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * 棚の高さを設定します
	 * @param height 棚の高さ
	 */
	public void setShelfHeight(int height)
	{
		// No redraw is requested here; the new height takes effect on the next draw.
		this.shelfHeight = height;
	}
}
