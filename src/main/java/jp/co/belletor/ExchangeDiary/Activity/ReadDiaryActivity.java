/*
 * Shows one diary's pages one at a time. The diary and its page entities are read from the local
 * database using the diary id and the 1-based page index passed in the intent. Page turns come
 * from the previous/next buttons or from horizontal flings, and both go through pageForward and
 * pageBack. These first move currentPageObject and pageIndex with setCurrentPageObject, then make
 * sure the flipper holds a view for that page before animating to it. Page views are built only
 * when first needed, tagged with their page index and kept in the flipper for reuse, and an
 * attached image comes from the local cache or else from an asynchronous download that fills the
 * requesting view when it returns.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

public class ReadDiaryActivity extends AbstractBillingImageActivity implements GestureDetector.OnGestureListener {
	/**
	 * Intent extra keys read in onCreate; the page index is 1-based, since setCurrentPageObject
	 * accepts only 1 through the page count.
	 */
	public final static String EXTRA_DIARY_ID = "diaryId";
	public final static String EXTRA_PAGE_INDEX = "pageIndex";

	public final static String PAGE = "page";

	/**
	 * Tells setPageContent where to put a newly built page view: NEXT inserts it after the shown
	 * child, while PREVIOUS and NONE insert it at the front.
	 */
	private enum FlipDirection {
		NONE, PREVIOUS, NEXT;
	}

	private Integer diaryId;
	private Integer pageIndex;
	private DiaryEntity currentDiaryObject;
	private PageEntity currentPageObject;

	private TextView titleTextView;
	private TextView pageIndexTextView;
	private ViewFlipper pageViewFlipper;
	private GestureDetector gestureScanner;
	private LayoutInflater layoutInflater;

	public ReadDiaryActivity() {
		super(R.layout.read_diary_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.diaryId = (Integer) this.getIntent().getSerializableExtra(EXTRA_DIARY_ID);
		this.pageIndex = (Integer) this.getIntent().getSerializableExtra(EXTRA_PAGE_INDEX);

		this.setContentView(R.layout.read_diary_screen);

		this.titleTextView = (TextView) this.findViewById(R.id.readDiary_title_textView);
		this.pageIndexTextView = (TextView) this.findViewById(R.id.readDiary_pageIndex_textView);
		this.pageViewFlipper = (ViewFlipper) this.findViewById(R.id.readDiary_viewFlipper);
		this.gestureScanner = new GestureDetector(this);
		this.layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the diary is read afresh each time; a diary id that matches no
		// row closes the screen at once.
		DatabaseContext dbContext = new DatabaseContext();
		SQLSelectOption option = new SQLSelectOption();
		option.setWhere("DIARY_ID", "=", this.diaryId);
		List<SQLEntity> diaryObjects = this.sharedApp.getDbManager().select(DiaryEntity.class, option, dbContext);

		if (diaryObjects.size() > 0) {
			this.currentDiaryObject = (DiaryEntity) diaryObjects.get(0);

			for (PageEntity pageObject : this.currentDiaryObject.getPageEntitys()) {
				if (pageObject.getPageIndex().intValue() == this.pageIndex.intValue()) {
					this.currentPageObject = pageObject;
				}
			}

			this.titleTextView.setText(this.currentDiaryObject.getDiaryName());
			// Page content is built only after the current page is set, because
			// addPageViewFlipperContent reads its text and image from currentPageObject.
			this.setCurrentPageObject(this.pageIndex);
			this.setPageContent(this.pageIndex, FlipDirection.NONE);
		} else {
			this.finish();
		}
	}

	public void pageForward(View v) {
		// Moving past the last page, or before the first page in pageBack, finishes the activity
		// instead of flipping.
		if (this.setCurrentPageObject(this.pageIndex + 1)) {
			this.setPageContent(this.pageIndex, FlipDirection.NEXT);
			this.pageViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			this.pageViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			this.pageViewFlipper.showNext();
		} else {
			this.finish();
		}
	}

	public void pageBack(View v) {
		if (this.setCurrentPageObject(this.pageIndex - 1)) {
			this.setPageContent(this.pageIndex, FlipDirection.PREVIOUS);
			this.pageViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			this.pageViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			this.pageViewFlipper.showPrevious();
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the gesture detector, whose callbacks below drive
		// the page flips.
		return this.gestureScanner.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only flings that are more horizontal than vertical turn the page; a leftward fling
		// (negative X velocity) goes forward and a rightward one goes back.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX < 0) {
				this.pageForward(this.findViewById(R.id.readDiary_nextPage_button));
			} else {
				this.pageBack(this.findViewById(R.id.readDiary_previousPage_button));
			}
		}
		// The fling is reported as consumed even when it was mostly vertical and no page turned.
		return true;
	}

	public void onLongPress(MotionEvent e) {
		return;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
		return;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private boolean setCurrentPageObject(int pageIndex) {
		List<PageEntity> pageObjects = this.currentDiaryObject.getPageEntitys();

		// Example: with 5 pages, index 6 or 0 is rejected and leaves pageIndex and
		// currentPageObject unchanged, while index 3 selects the entity whose page index is 3.
		if (pageIndex > 0 && pageIndex <= pageObjects.size()) {
			for (PageEntity pageObject : pageObjects) {
				if (pageObject.getPageIndex() == pageIndex) {
					this.currentPageObject = pageObject;
				}
			}

			this.pageIndex = pageIndex;

			return true;
		}

		return false;
	}

	private void setPageContent(int pageIndex, FlipDirection direction) {
		View targetView = null;

		for (int i = 0; i < this.pageViewFlipper.getChildCount(); i++) {
			// This loop is very ugly, as Java API doesn't allow us to
			// setDisplayedChild to a Child based on it's tag, so we have to
			// loop through this.pageViewFlipper view by view.
			View searchView = this.pageViewFlipper.getChildAt(i);
			// Tags hold the page index set in addPageViewFlipperContent, so a page visited before
			// is reused instead of rebuilt.
			if ((Integer) searchView.getTag() == pageIndex) {
				targetView = searchView;
				break;
			}
		}

		if (targetView == null) {
			// Example for PREVIOUS: the flipper holds [p3] and shows p3, so page 2 is inserted at
			// 0 to give [p2, p3], the shown child is set back to p3 at index 1, and pageBack's
			// showPrevious then animates to p2. For NEXT from [p3], p4 goes in at index 1 and
			// showNext reaches it.
			int addChildIndex = 0;
			if (direction == FlipDirection.NEXT) {
				addChildIndex = this.pageViewFlipper.getDisplayedChild() + 1;
			}
			this.addPageViewFlipperContent(pageIndex, addChildIndex);
			if (direction == FlipDirection.PREVIOUS) {
				this.pageViewFlipper.setDisplayedChild(1);
			}
		}

		// The page number label follows currentPageObject, which the caller must already have
		// moved to the target page.
		this.pageIndexTextView.setText(currentPageObject.getPageIndex().toString());
	}

	private void addPageViewFlipperContent(int pageIndex, int childIndex) {
		RelativeLayout contentLayout = (RelativeLayout) this.layoutInflater.inflate(R.layout.read_diary_content, null);
		contentLayout.setTag(pageIndex);

		TextView dateTextView = (TextView) contentLayout.findViewById(R.id.readDiary_date_textView);
		TextView writerNameTextView = (TextView) contentLayout.findViewById(R.id.readDiary_writerName_textView);
		TextView contentTextView = (TextView) contentLayout.findViewById(R.id.readDiary_content_textView);

		ImageView imageView = (ImageView) contentLayout.findViewById(R.id.readDiary_attached_imageView);

		dateTextView.setText(this.currentPageObject.getWriteDate());
		writerNameTextView.setText(this.currentPageObject.getWriterName());
		contentTextView.setText(this.currentPageObject.getContent());

		if (this.currentPageObject.getImageName() != null) {
			Log.i(this, "image name: " + this.currentPageObject.getImageName());

			// The cache is tried first; on a miss the download runs asynchronously with this
			// layout as user info, so serverRequestDidFinish can put the image into the right page
			// view.
			BitmapDrawable pageImage = (BitmapDrawable) RetentionDrawable.createFromCache(this, this.currentPageObject.getImageName(), false, "pageAttach");

			if (pageImage != null) {
				this.setImageToScaledView(imageView, pageImage.getBitmap());
			} else {
				ApiRequest apiRequest = new ApiRequest("download_page_image", this);
				apiRequest.addBody("imageName", this.currentPageObject.getImageName());
				apiRequest.setUserInfo(contentLayout);
				apiRequest.execute();
			}
		}

		// On an empty flipper, as in the first call from onStart, this first child added is also
		// the one displayed.
		this.pageViewFlipper.addView(contentLayout, childIndex);
	}

	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);

		ApiResponse apiResponse = (ApiResponse) response;

		if (apiResponse.getApiName().equals("download_page_image")) {
			// The image goes to the page view that requested it, even if another page is shown
			// by now.
			RelativeLayout contentLayout = (RelativeLayout) apiResponse.getUserInfo();
			BitmapDrawable image = (BitmapDrawable) apiResponse.getImage();

			ImageView image_field = (ImageView) contentLayout.findViewById(R.id.readDiary_attached_imageView);

			this.setImageToScaledView(image_field, image.getBitmap());
		}
	}

	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);

		ApiResponse apiResponse = (ApiResponse) response;

		if (apiResponse.getApiName().equals("download_page_image")) {
			// A failed image download only shows a toast, and the page stays without its image.
			Toast.makeText(this, this.getString(R.string.download_page_image_error), Toast.LENGTH_SHORT).show();
		}
	}
}
