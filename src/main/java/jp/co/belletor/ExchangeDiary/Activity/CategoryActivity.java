/*
 * Shows the bulletin categories in a sliding drawer and, once one is picked, a paged list of that
 * category's bulletins. onCreate starts two loads at once: the explanation text through a
 * background task and the category list through an API request. Whichever finishes last sets its
 * flag, finds the other flag already set, and dismisses the connecting dialog. Bulletin pages are
 * requested by category; an extra row past the page size becomes a "load more" row, and tapping it
 * asks for the next page. Both list views send clicks to onItemClick, which tells them apart by
 * adapter class.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.View.SlidingDrawerPlus;
import jp.co.belletor.ExchangeDiary.adapter.AdListAdapter;
import jp.co.belletor.ExchangeDiary.adapter.CategoryListAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.ExchangeDiary.server.ServerResource;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

/**
 * 掲示板カテゴリ一覧
 * 
 */
public class CategoryActivity extends AbstractApiRequestActivity implements
		ServerResponseCallback, SlidingDrawerPlus.OnDrawerOpenListener,
		SlidingDrawerPlus.OnDrawerCloseListener,
		AdapterView.OnItemClickListener {

	private static final String BULLETIN_INFO_KEY_INFOMATION = "infomation";
	private static final String BULLETIN_INFO_KEY_INFOMATION_EN = "infomation_en";

	private SlidingDrawerPlus drawer;
	private ImageView handle;

	private ListView adListView;
	private TextView explanationView;
	private ImageButton categoryMenuButton;

	/** カテゴリ一覧をすべて読み込み終えたか */
	public boolean categoriesLoaded;
	/** 掲示板の説明文をを読み込み終えたか */
	private boolean infoMessageLoaded;

	/**
	 * cutoff_count is the page size. ad_list_extendings counts pages added after the first; 0
	 * means the list was just loaded for a newly chosen category.
	 */
	private int cutoff_count = 25;
	private int ad_list_extendings = 0;

	/**
	 * One-based category id, taken as the drawer row position + 1.
	 */
	private int current_category;

	// データ類
	private Map<String, Object> bulletinInfo;
	/**
	 * Replaced by the first page and appended to by later pages; its last element may be the "load
	 * more" row.
	 */
	List<ApiResponseBody> adList;
	List<ApiResponseBody> categoryList;
	private AdListAdapter adListAdapter;

	public CategoryActivity() {
		super(R.layout.category_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_screen);

		drawer = (SlidingDrawerPlus) findViewById(R.id.menu_drawer);
		handle = (ImageView) findViewById(R.id.handle);
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);

		adListView = (ListView) findViewById(R.id.ads_listview);
		explanationView = (TextView) findViewById(R.id.explanation);
		categoryMenuButton = (ImageButton) findViewById(R.id.category_menu_button);

		// The two loads run in parallel and may finish in either order, so each completion handler
		// checks the other's flag before dismissing the dialog.
		new GetBulletinInfoText().execute();

		ApiRequest req = new ApiRequest("get_bulletin_category_list", this);
		req.execute();
		showConnectingDialog(null,
				getString(R.string.connecting_get_category_list));
	}

	/**
	 * メニューボタンを押下
	 * 
	 * @param view
	 */
	public void menuButtonClicked(View view) {
		drawer.animateToggle();
		if (drawer.isOpened()) {
			handle.setImageResource(R.drawable.sidemenu_bottom_down);
		} else {
			handle.setImageResource(R.drawable.sidemenu_bottom_up);
		}
	}

	/**
	 * ApiResponse 正常
	 */
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		ApiResponse apiResponse = (ApiResponse) response;
		if (apiResponse.getApiName().equals("get_bulletin_category_list")) {
			categoryList = apiResponse.getBody().categorys;

			CategoryListAdapter adapter = new CategoryListAdapter(this,
					R.layout.category_list_row, categoryList);
			ListView categoryListView = (ListView) findViewById(R.id.categories_listview);
			categoryListView.setAdapter(adapter);
			categoryListView.setOnItemClickListener(this);

            Log.i(this, "categories loaded");
            this.categoriesLoaded = true;
            if (this.infoMessageLoaded) {
                dismissConnectingDialog();
            }
		}
		if (apiResponse.getApiName().equals("get_category_bulletin_list")) {
			{
				// On a first page the list is replaced. On a later page the old "load more" row is
				// removed before appending, e.g. 26 rows with the placeholder at index 25 drop to
				// 25, then the new rows follow.
				if (this.ad_list_extendings == 0) {
					adList = apiResponse.getBody().bulletins;
				} else {
					adList.remove(adList.size() - 1);
					adListAdapter.notifyDataSetChanged();
					adList.addAll(apiResponse.getBody().bulletins);
				}
				// No bulletins at all: show a toast and leave the screen.
				if (adList.isEmpty()) {
					Toast.makeText(this,
							getString(R.string.get_category_empty),
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				} else {
					// datasetがcutoff_count+1より小さければ、リストの終端だと
					// おもわれる
					if (adList.size() == (cutoff_count
							* ad_list_extendings + cutoff_count + 1)) {
						ApiResponseBody loadMoreDataset = adList
								.get(adList.size() - 1);
						loadMoreDataset.groupName = null;
						loadMoreDataset.subject = null;
					}
					// A later page only refreshes the existing adapter and shows no dialog. A
					// category switch builds a new adapter and closes the dialog opened in
					// onItemClick.
					if (this.ad_list_extendings > 0) {
						adListAdapter.notifyDataSetChanged();
					} else {
						// こっちはページ拡張ではなくて、カテゴリが切り替わった時
						adListAdapter = new AdListAdapter(this,
								R.layout.ad_list_row, adList);
						adListView.setAdapter(adListAdapter);
						adListView.setOnItemClickListener(this);
						dismissConnectingDialog();
					}
				}
			}
		}
	}

	/**
	 * ApiResponse エラー
	 */
	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);
		Log.i("log", "server request returned error");
		ApiResponse apiResponse = (ApiResponse) response;
		// Without categories the screen has nothing to offer, so it closes.
		if (apiResponse.getApiName().equals("get_bulletin_category_list")) {
			Log.i(this, "GET_BULLETIN_CATEGORY_LIST error");
			Toast.makeText(this, getString(R.string.get_category_list_error),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		if (apiResponse.getApiName().equals("get_category_bulletin_list")) {
			Log.i(this, "GET_CATEGORY_BULLETIN_LIST error");
			// A failed load-more keeps the list as it was, so the count goes back with it.
			if (this.ad_list_extendings > 0) {
				this.ad_list_extendings--;
			}
			// An empty category gets its own message, separate from a general load failure.
			if (apiResponse.getBody().errorCode == ApiError.DATA_DOES_NOT_EXIST) {
				Toast.makeText(this, getString(R.string.get_category_empty),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.get_ad_list_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * ドロワーを閉じたとき
	 */
	@Override
	public void onDrawerClosed() {
		handle.setImageResource(R.drawable.sidemenu_bottom_down);
	}

	/**
	 * ドロワーをひらいたとき
	 */
	@Override
	public void onDrawerOpened() {
		handle.setImageResource(R.drawable.sidemenu_bottom_up);
	}

	/**
	 * リストのアイテムを選んだとき
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same handler serves both lists; the adapter class tells a category tap from a
		// bulletin tap.
		Class<?> adapterClass = parent.getAdapter().getClass();
		if (adapterClass.isAssignableFrom(CategoryListAdapter.class)) {
			// カテゴリが選ばれたとき
			this.current_category = position + 1;
			this.ad_list_extendings = 0;

			// 説明文を消して、選択したカテゴリを表示
			explanationView.setVisibility(TextView.GONE);
			adListView.setVisibility(ListView.VISIBLE);

			// Builds a two-digit file name, e.g. category 3 gives "category03.png".
			String category_image_name = String.format("category%1$02d.png",
					this.current_category);
			categoryMenuButton.setBackgroundDrawable(RetentionDrawable
					.createFromExternalStorage(this, category_image_name, true));
			drawer.animateClose();

			ApiRequest req = new ApiRequest("get_category_bulletin_list", this);
			req.addBody("categoryId", this.current_category);

			// The first page asks for cutoff_count + 1 rows (26); the extra row shows whether more
			// exist.
			req.addBody("startIndex", 0);
			req.addBody("indexCount", cutoff_count + 1);
			req.execute();
			showConnectingDialog(null,
					getString(R.string.connecting_get_bulletin_list));
		} else if (adapterClass.isAssignableFrom(AdListAdapter.class)) {
			// 掲示が選ばれたとき
			if (position == (this.ad_list_extendings * cutoff_count
					+ cutoff_count)) {
				// リストの終端を迎えたとき
				this.ad_list_extendings++;
				// サーバ通信を投げる
				ApiRequest req = new ApiRequest("get_category_bulletin_list",
						this);
				req.addBody("categoryId", this.current_category);
				// After the increment, one extension gives startIndex 25 and indexCount 51.
				req.addBody("startIndex", this.ad_list_extendings
						* cutoff_count);
				req.addBody("indexCount", this.ad_list_extendings * cutoff_count
						+ cutoff_count + 1);
				req.execute();

			} else {
				// 掲示の詳細画面へ
				Intent intent = new Intent(this, BulletinInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// group_idを保持して、以後の通信に
				intent.putExtra("group_id", adList.get(position).groupId);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Reads the bulletin map off the UI thread. onPostExecute then picks the "infomation" text
	 * when the user language is "ja" and the "_en" text otherwise.
	 */
	private class GetBulletinInfoText extends AsyncTask<URL, Integer, Integer> {
		@Override
		protected Integer doInBackground(URL... params) {
			bulletinInfo = ServerResource.getMap("bulletin.plist");
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (bulletinInfo != null) {
                String infomation;
                if (sharedApp.getUserInfo().getLanguage().equals("ja")) {
                    infomation = (String)bulletinInfo.get(BULLETIN_INFO_KEY_INFOMATION);
                } else {
                	infomation = (String)bulletinInfo.get(BULLETIN_INFO_KEY_INFOMATION_EN);
                }
				explanationView.setText(infomation);

                Log.i(this, "info message loaded");
			}
			// A missing text must not keep the connecting dialog open.
			infoMessageLoaded = true;
			if (categoriesLoaded) {
				dismissConnectingDialog();
			}
		}
	}
}
