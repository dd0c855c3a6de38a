/*
 * Lists the pages of one diary read from the local database, sorted by an order kept in
 * sharedApp's diary info, and opens a page for reading on tap. Before showing, onStart checks that
 * page indexes run without gaps. If one is missing, it requests that page from the server and
 * stops, and the reply reruns onStart to reload from the database. Closed diaries hide the write
 * button and use a separate sort order from open ones.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import jp.co.belletor.ExchangeDiary.OrderComparator;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.PageListAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.PageEntity;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

/**
 * ページ一覧画面アクティビティ<br>
 * 日記のページ一覧を表示する画面
 */
public class PageListActivity extends AbstractApiRequestActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Options menu id for toggling the sort order.
	 */
	private static final int MENU_SORT = Menu.FIRST;

	public static final String EXTRA_DIARY_ID = "diaryId";

	/** ページ一覧を表示するリストビュー */
	private ListView pageListView;

	/** リストのアダプタ */
	private PageListAdapter pageListAdapter;

	/** ページ追加ボタン */
	private Button writeButton;

	/** 選択した日記の識別子 */
	private Integer diaryId;

	/** 日記が終了済みか */
	private boolean closed = false;

	/**
	 * コンストラクタ
	 */
	public PageListActivity() {
		super(R.layout.page_list_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		diaryId = (Integer) getIntent().getSerializableExtra(EXTRA_DIARY_ID);

		pageListView = (ListView) findViewById(R.id.pageList_listView);

		writeButton = (Button) findViewById(R.id.pageList_write_button);
	}

	@Override
	public void onStart() {
		super.onStart();
		DatabaseContext context = new DatabaseContext();
		SQLSelectOption selectOption = new SQLSelectOption();
		selectOption.setWhere("DIARY_ID", "=", diaryId);
		List<SQLEntity> diaryEntityList = sharedApp.getDbManager().select(
				DiaryEntity.class, selectOption, context);
		// An unknown diary id closes the screen.
		if (diaryEntityList.size() <= 0) {
			finish();
			return;
		}
		DiaryEntity diaryEntity = (DiaryEntity) diaryEntityList.get(0);
		List<PageEntity> pages = diaryEntity.getPageEntitys();
		// Returns early while a missing page is fetched; the list is built when onStart reruns.
		if (verifyDiarySynchronization(pages) == false)
			return;
		if (diaryEntity.getClosed() == 1) {
			closed = true;
			writeButton.setVisibility(View.GONE);
		}
		pageListAdapter = new PageListAdapter(this, R.layout.page_list_row,
				pages);
		// A true result from getOrder means ascending.
		pageListAdapter.sort(new OrderComparator<PageEntity>(
				getOrder() ? OrderComparator.Order.ASCENDING
						: OrderComparator.Order.DESCENDING));
		pageListView = (ListView) findViewById(R.id.pageList_listView);
		pageListView.setAdapter(pageListAdapter);
		pageListView.setOnItemClickListener(this);
	}

	/**
	 * ページ追加 (writeButtonのクリックリスナ)<br>
	 * 
	 * @param aView
	 *            ボタンを押した部品のView
	 */
	public void onClickWriteButton(View aView) {
		// ▼ページ追加画面へ移動▼
		Intent intent = new Intent(this, WriteDiaryActivity.class);
		// Brings an existing write screen to the front instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("diaryId", diaryId);
		startActivityForResult(intent, 0);
		// ▲ページ追加画面へ移動▲
	}

	public void onClickOrderButton(View view) {
		changeOrder();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// リストのページをタップ
		// 選択したページのデータを取得
		ListView listView = (ListView) parent;
		PageEntity pageEntity = (PageEntity) listView
				.getItemAtPosition(position);
		// ▼日記閲覧画面へ移動▼
		Intent intent = new Intent(this, ReadDiaryActivity.class);
		intent.putExtra("diaryId", diaryId);
		intent.putExtra("pageIndex",
				pageEntity.getPageIndex());
		startActivityForResult(intent, 0);
		// ▲日記閲覧画面へ移動▲
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, MENU_SORT, Menu.NONE, R.string.order);
		item.setIcon(android.R.drawable.ic_menu_sort_by_size);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SORT:
			changeOrder();
			break;
		}
		return true;
	}

	private void changeOrder() {
		// Flips the stored order, saves it and resorts the current adapter.
		boolean isAscending = getOrder() ? false : true;
		setOrder(isAscending);
		pageListAdapter
				.sort(new OrderComparator<PageEntity>(
						isAscending ? OrderComparator.Order.ASCENDING
								: OrderComparator.Order.DESCENDING));
		pageListAdapter.notifyDataSetChanged();
	}

	private void setOrder(boolean order) {
		// Closed and open diaries keep separate order settings.
		if (closed) {
			sharedApp.getDiaryInfo().setPageOrderClosed(order);
		} else {
			sharedApp.getDiaryInfo().setPageOrderValid(order);
		}
	}

	private boolean getOrder() {
		if (closed) {
			return sharedApp.getDiaryInfo().isPageOrderClosed();
		} else {
			return sharedApp.getDiaryInfo().isPageOrderValid();
		}
	}

	/**
	 * Returns false after requesting a missing page, and true when the list can be shown. With
	 * pages in ascending order and indexes 1, 2, 4, the size is 3 and the max is 4, and the loop
	 * stops at i = 2 since 4 > 3. With indexes 1, 1, the max of 1 differs from the size of 2, but
	 * no index exceeds its position, so it returns true.
	 */
	private boolean verifyDiarySynchronization(List<PageEntity> aPages) {
		int size = aPages.size();
		int pageIndexMax = 0;
		for (PageEntity page : aPages) {
			if (page.getPageIndex() > pageIndexMax) {
				pageIndexMax = page.getPageIndex();
			}
		}
		Log.i(this, "size:" + size + " maxPageIndex:" + pageIndexMax);

		// ページ数とページのインデックスの最大値が合わない場合同期を行う
		if (pageIndexMax != size) {
			OrderComparator<PageEntity> comp = new OrderComparator<PageEntity>(
					OrderComparator.Order.ASCENDING);
			Collections.sort(aPages, comp);
			for (int i = 0; i < size; i++) {
				PageEntity page = aPages.get(i);
				if (page.getPageIndex() > i + 1) {
					Log.i(this, "requesting content from missing page: "
							+ (i + 1));
					ApiRequest apiRequest = new ApiRequest("get_new_page", this);
					apiRequest.addBody("diaryId", diaryId);
					// Sends i, the zero-based position where the first gap was found.
					apiRequest.addBody("pageIndex", i);
					apiRequest.execute();
					showConnectingDialog(null,
							getString(R.string.connecting_get_pages));
					// Only one page is requested per pass; the rerun of onStart checks again and
					// fetches the next gap.
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void serverRequestDidFinish(ServerResponse serverResponse) {
		super.serverRequestDidFinish(serverResponse);
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		if (apiResponse.getApiName().equals("get_new_page")) {
			Log.i(this, "received missing diary content");
			dismissConnectingDialog();
			// Reruns the whole load, rereading the diary and its pages from the database.
			onStart();
		}
	}

	@Override
	public void serverRequestError(ServerResponse serverResponse) {
		super.serverRequestError(serverResponse);
		ApiResponse apiResponse = (ApiResponse) serverResponse;
		if (apiResponse.getApiName().equals("get_new_page")) {
			dismissConnectingDialog();
			Toast.makeText(this, getString(R.string.get_new_page_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
