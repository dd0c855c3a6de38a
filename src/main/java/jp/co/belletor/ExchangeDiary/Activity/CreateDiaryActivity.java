/*
 * Form for creating a diary in a group. The group id and member count come from the intent, and
 * the screen closes if either is missing. The cover gallery is filled from local interior rows of
 * the book-cover kind. The page-count seek bar is clamped so it cannot go below the first choice
 * larger than the member count. A successful create_diary stores the diary locally, adds its id to
 * the owned-diary ids, broadcasts POSSESSION_DIARY_CHANGED, records an info message and closes the
 * screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.DiaryCoverImageAdapter;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.server.ServerResponse;

/**
 * 日記新規作成画面
 * 
 */
public class CreateDiaryActivity extends AbstractApiRequestActivity implements
		SeekBar.OnSeekBarChangeListener {

	/** バンドルorインテントのキー。グループid */
	public static final String EXTRA_GROUP_ID = "groupId";
	/** バンドルorインテントのキー。メンバー数 */
	public static final String EXTRA_MEMBER_COUNT = "memberCount";

	/** 選択可能なページ数 */
	private int[] totalPage = { 10, 20, 30, 40, 50, 100 };
	/** 選択可能な最小ページ数 */
	private int miniTotalPageIndex = this.totalPage.length - 1;

	private Gallery coverGallery;
	private SeekBar totalPageSeekBar;
	private EditText diaryNameEditText;
	private TextView totalPageTextView;

	/**
	 * Both come from intent extras; if either is null, onCreate finishes before any view is set
	 * up.
	 */
	private Integer groupId;
	private Integer memberCount;

	public CreateDiaryActivity() {
		super(R.layout.create_diary_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groupId = (Integer) getIntent().getSerializableExtra(EXTRA_GROUP_ID);
		memberCount = (Integer) getIntent().getSerializableExtra(
				EXTRA_MEMBER_COUNT);

		if ((groupId == null) || (memberCount == null)) {
			finish(); // なにかトラブってる場合は戻る
			return;
		}

		diaryNameEditText = (EditText) findViewById(R.id.createDiary_diaryName_editText);
		coverGallery = (Gallery) findViewById(R.id.createDiary_cover_gallery);
		totalPageSeekBar = (SeekBar) findViewById(R.id.createDiary_totalPage_seekBar);
		totalPageTextView = (TextView) findViewById(R.id.createDiary_totalPage_textView);

		DatabaseContext dbContext = new DatabaseContext();

		// DBから画像データ取得、adapterに突っ込み、galryにセット
		SQLSelectOption selectOption = new SQLSelectOption();
		selectOption.setWhere("INTERIOR_ITEM_KIND", "=",
				InteriorInfo.KIND_INDEX_BOOK_COVER);
		List<SQLEntity> resultList = sharedApp.getDbManager().select(
				InteriorEntity.class, selectOption, dbContext);
		List<String> coverNames = new ArrayList<String>();
		for (SQLEntity entity : resultList) {
			coverNames.add(((InteriorEntity) entity).getFileName());
		}
		DiaryCoverImageAdapter adapter = new DiaryCoverImageAdapter(this,
				coverNames);
		coverGallery.setAdapter(adapter);

		totalPageSeekBar.setOnSeekBarChangeListener(this);
		// Picks the first page count strictly greater than memberCount, e.g. 10 members gives
		// index 1 (20 pages). At 100 or more no entry matches, and the starting value, the last
		// index, stays.
		for (int i = 0; i < this.totalPage.length; i++) {
			if (memberCount < this.totalPage[i]) {
				this.miniTotalPageIndex = i;
				break;
			}
		}
		// Seek bar progress is one-based: progress p stands for totalPage[p - 1].
		totalPageSeekBar.setProgress(miniTotalPageIndex + 1);
		totalPageTextView
				.setText(String.valueOf(totalPage[this.miniTotalPageIndex]));

	}

	/**
	 * 「作成」ボタンを押した
	 * 
	 * @param view
	 */
	public void onClickCreateDiary(View view) {

		// An empty name only shows a toast and sends no request.
		if (diaryNameEditText.getText().length() > 0) {
			ApiRequest apiRequest = new ApiRequest("create_diary", this);
			apiRequest.addBody("groupId", groupId);
			apiRequest.addBody("diaryName", diaryNameEditText.getText());
			// Turns the one-based progress back into an array index.
			apiRequest.addBody("totalPage",
					totalPage[totalPageSeekBar.getProgress() - 1]);
			// The cover sent is the tag of the gallery view selected right now.
			apiRequest.addBody("cover", coverGallery.getSelectedView().getTag());
			apiRequest.execute();

			showConnectingDialog(null, getString(R.string.create_diary_processing));
		} else {
			Toast.makeText(this, getString(R.string.not_entered_diary_name),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * サーバ通信正常
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);
		ApiResponse apiResponse = (ApiResponse) response;
		ApiResponseBody body = apiResponse.getBody();
		if (apiResponse.getApiName().equals("create_diary")) {

			// データベース処理
			DatabaseContext dbContext = new DatabaseContext();
			// The entity is filled from the response in a fresh context; commit writes it to the
			// database.
			DiaryEntity diary = new DiaryEntity(dbContext, null);
			diary.reflectApiResponse(body);

			sharedApp.getDbManager().commit(dbContext);

			// The id list is read, appended and stored back, and the same list goes out with the
			// change notification.
			List<Integer> ids = sharedApp.getDiaryInfo()
					.getPossessionDiaryIds();
			ids.add(body.diaryId);
			sharedApp.getDiaryInfo().setPossessionDiaryIds(ids);
			InternalNotification.getInstance().postNotification(
					"POSSESSION_DIARY_CHANGED", this, ids);

			LocalFileInfomation ins = LocalFileInfomation.getInstance(this);
			ins.add(String.format(
					getString(R.string.infomation_create_diary), body.diaryName));

			Toast.makeText(this, getString(R.string.create_diary_finish),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * サーバ通信エラー
	 */
	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);
		ApiResponse apiResponse = (ApiResponse) response;
		if (apiResponse.getApiName().equals("create_diary")) {
			Toast.makeText(this, getString(R.string.create_diary_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * シークバーの変化を見守る
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Values below the minimum are pushed back up, e.g. with a minimum index of 1 a progress
		// of 1 is reset to 2. The callback that follows updates the text.
		if (progress < (this.miniTotalPageIndex + 1)) {
			seekBar.setProgress(miniTotalPageIndex + 1);
		} else {
			totalPageTextView
					.setText(String.valueOf(totalPage[(progress - 1)]));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
