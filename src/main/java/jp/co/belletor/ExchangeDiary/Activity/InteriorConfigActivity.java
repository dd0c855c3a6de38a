/*
 * Shows one list row per interior kind and lets the user pick an item for it or go to the shop.
 * updateInteriorList builds the rows by taking the file name that the shared interior holds for
 * each kind and querying the database for entities with those file names. The rows are sorted and
 * bound to the list view. The list is rebuilt on every onStart and whenever an "ITEM_NAME_CHANGED"
 * internal notification arrives. Tapping a row passes that row's kind to ItemGridActivity, and
 * returning from that screen triggers onStart and so a fresh list.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.OrderComparator;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.InteriorConfigAdapter;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.notification.InternalNotificationCallback;
import jp.co.belletor.notification.NotificationInfo;

public class InteriorConfigActivity
	extends AbstractCommonActivity
	implements AdapterView.OnItemClickListener, InternalNotificationCallback
{
	private ListView interiorListView;


	/**
	 * コンストラクタ
	 */
	public InteriorConfigActivity()
	{
		super(R.layout.interior_config_screen);
	}


	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

        // イベントの登録
        InternalNotification.getInstance().addCallback(this, "ITEM_NAME_CHANGED");
	}


	/**
	 * onStart
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// バッジのクリア
		sharedApp.getBadge().setInterior(0);

		// インテリアリストの更新
		updateInteriorList();
	}


	/**
	 * ショップへボタン・クリック
	 * @param v
	 */
	public void goToShop(View v)
	{
		// If ItemShopActivity is already in the task, CLEAR_TOP closes the activities above it and
		// SINGLE_TOP hands this intent to that existing instance instead of creating a new one.
		startActivityForResult(
			new Intent(this, ItemShopActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP
			), 0
		);
	}


	/**
	 * インテリアリスト・アイテム・クリック
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    ListView listView = (ListView) parent;

	    // リストービューからアイテムを取得
	    InteriorEntity interiorObject =
	    		(InteriorEntity)listView.getItemAtPosition(position);

	    Intent intent = new Intent(this, ItemGridActivity.class);
	    // ItemGridActivity reads this key back as an Integer and uses it both to filter its items
	    // and to choose its column count.
	    intent.putExtra(ItemGridActivity.EXTRA_ITEM_KIND, interiorObject.getItemKind());
	    startActivityForResult(intent, 0);
	}


    /**
     * イベントを受信
     */
    @Override
    public void internalNotificationReceived(NotificationInfo n)
    {
        // Any other notification name is ignored.
        if (n.getName().equals("ITEM_NAME_CHANGED"))
        {
            // インテリアリストの更新
            updateInteriorList();
        }
    }


	/**
	 * インテリアリストの更新
	 */
	private void updateInteriorList()
	{
		// インテリア・ファイル名のリスト
		List<String> itemNames = new ArrayList<String>();
		// Every kind index from 0 up to the kind count minus one contributes one file name, so a
		// count of 6 gives six names for the IN filter.
		for (int kind = 0; kind < InteriorInfo.getItemKindCount(); kind++)
		{
			itemNames.add(sharedApp.getInterior().fileNameAtKind(kind));
		}

		// インテリア・アイテムを取得
		DatabaseContext	dbContext = new DatabaseContext();
		SQLSelectOption	sqlOption = new SQLSelectOption();
		// Only rows whose file name is one of the current selections come back, so an item that is
		// owned but not placed does not appear.
		sqlOption.setInPhrase("INTERIOR_FILE_NAME", itemNames);
		// The cast goes through List<?> because the select call is not typed to InteriorEntity.
		List<InteriorEntity> interiorObjects = (List<InteriorEntity>) (List<?>) sharedApp.getDbManager().
				select(InteriorEntity.class, sqlOption, dbContext);

		// インテリアアダプターを生成
		InteriorConfigAdapter interiorAdapter = new InteriorConfigAdapter(
				this, R.layout.interior_config_row, interiorObjects);
		// The order comes from OrderComparator, not from the query, so the database row order does
		// not matter.
		interiorAdapter.sort(new OrderComparator<InteriorEntity>(OrderComparator.Order.ASCENDING));
		interiorAdapter.notifyDataSetChanged();

		// インテリアリストを生成
		interiorListView = (ListView) findViewById(R.id.interiorConfig_listView);
		// Each refresh binds a new adapter, which replaces the previous rows entirely.
		interiorListView.setAdapter(interiorAdapter);
		interiorListView.setOnItemClickListener(this);
	}
}
