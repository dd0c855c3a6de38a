/*
 * Shows every stored interior item of one kind in a shelf-style grid, using the kind passed in
 * EXTRA_ITEM_KIND. Desks are shown in two columns and every other kind in three. Tapping an item
 * stores its file name in the shared interior through the setter for its kind. It then loads that
 * item's drawable with the "interiorItem" tag and closes the screen. The calling list rebuilds
 * itself from the new selection when it starts again.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.View.ShelfGridView;
import jp.co.belletor.ExchangeDiary.adapter.ItemGridAdapter;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.InteriorEntity;

public class ItemGridActivity
	extends AbstractCommonActivity
	implements AdapterView.OnItemClickListener
{
	/**
	 * Callers must supply an Integer under this key, because onCreate unboxes it with intValue.
	 */
	public static final String EXTRA_ITEM_KIND = "itemKind";

	private ShelfGridView itemGridView;
	private Integer itemKind;


	/**
	 * コンストラクタ
	 */
	public ItemGridActivity()
	{
		super(R.layout.item_grid_screen);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    this.itemKind = (Integer) this.getIntent().getSerializableExtra(EXTRA_ITEM_KIND);

		// アイテムグリッドの生成
		this.itemGridView = (ShelfGridView) findViewById(R.id.itemGrid_gridView);
		// getDimension returns pixels as a float, and the cast truncates it to whole pixels for
		// the shelf height.
		this.itemGridView.setShelfHeight((int)this.getResources().getDimension(R.dimen.item_grid_row_height));
		// 机は2列、それ以外は3列
		if (this.itemKind.intValue() == InteriorInfo.KIND_INDEX_DESK)
		{
			this.itemGridView.setNumColumns(2);
		}
		else
		{
			this.itemGridView.setNumColumns(3);
		}

		// インテリア・アイテムを取得
		DatabaseContext	dbContext = new DatabaseContext();
		SQLSelectOption	sqlOption = new SQLSelectOption();
		// Only rows of the requested kind are loaded. The grid shows them in the order the query
		// returns them.
		sqlOption.setWhere("INTERIOR_ITEM_KIND", "=", this.itemKind);
		List<InteriorEntity> interiorObjects = (List<InteriorEntity>) (List<?>) sharedApp.getDbManager().
				select(InteriorEntity.class, sqlOption, dbContext);

		// アイテムグリッドアダプターを生成
		ItemGridAdapter itemGridAdapter = new ItemGridAdapter(
				this, R.layout.item_grid_content, interiorObjects);
		this.itemGridView.setAdapter(itemGridAdapter);
		this.itemGridView.setOnItemClickListener(this);
	}


	/**
	 * アイテムグリッド・アイテム・クリック
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    GridView gridView = (GridView) parent;

	    // アイテムを取得
	    InteriorEntity interiorObject =
	    		(InteriorEntity)gridView.getItemAtPosition(position);

	    // Each kind maps to exactly one setter. A kind outside these six changes nothing, but the
	    // drawable is still loaded and the screen still closes.
	    switch (interiorObject.getItemKind())
	    {
			case InteriorInfo.KIND_INDEX_WALLPAPER:
				sharedApp.getInterior().setWallpaper(interiorObject.getFileName());
				break;
			case InteriorInfo.KIND_INDEX_DESK:
				sharedApp.getInterior().setDesk(interiorObject.getFileName());
				break;
			case InteriorInfo.KIND_INDEX_MESSAGE_BOARD:
				sharedApp.getInterior().setMessageBoard(interiorObject.getFileName());
				break;
			case InteriorInfo.KIND_INDEX_CHEST:
				sharedApp.getInterior().setChest(interiorObject.getFileName());
				break;
			case InteriorInfo.KIND_INDEX_GARNISH:
				sharedApp.getInterior().setGarnish(interiorObject.getFileName());
				break;
			case InteriorInfo.KIND_INDEX_HANGING:
				sharedApp.getInterior().setHanging(interiorObject.getFileName());
				break;
	    }

		// 選択アイテムを保持する
	    RetentionDrawable.createFromExternalStorage(this, interiorObject.getFileName(), true,
	    		"interiorItem");

	    // Closing the screen returns to InteriorConfigActivity, whose onStart then rebuilds its
	    // list from the interior just updated.
	    finish();
	}
}
