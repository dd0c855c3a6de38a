/*
 * Shows the closed diaries kept in the database as a shelf and lets the user delete them one at a
 * time in edit mode. prepareDiaryListData loads the list and keeps the database context that
 * deleteDiary later commits. That call, and the subclass's creation of bookShelfAdapter, must come
 * before any delete or menu action. The options menu either switches the display mode, which each
 * subclass implements, or turns on edit mode. Back leaves edit mode before it leaves the screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.OrderComparator;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.AbstractBookShelfAdapter;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;

public abstract class AbstractBookShelfActivity
	extends AbstractCommonActivity
	implements AdapterView.OnItemClickListener {
	protected DatabaseContext dbContext;
	protected SQLSelectOption option;
	protected static final int MENU_MODE = Menu.FIRST;
	protected static final int MENU_EDIT = Menu.FIRST + 1;
	protected boolean edit_mode;
	protected List<DiaryEntity> diaryEntities;
	protected AbstractBookShelfAdapter bookShelfAdapter;
	protected int clicked_diary_index;
	public AbstractBookShelfActivity(final int layoutResourceId){
		super(layoutResourceId);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart(){
		super.onStart();
		// Opening the shelf clears its badge count.
		sharedApp.getBadge().setBookshelf(0);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The button's tag must hold the diary's list index as an Integer; it is kept in a field
	 * because the dialog's listener runs later.
	 */
	public void deleteButtonClicked(final View view){
		this.clicked_diary_index = ((Integer)view.getTag()).intValue();
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setTitle(R.string.delete_diary_dialog_title);
		alertDialogBuilder.setMessage(R.string.delete_diary_dialog_body);
		alertDialogBuilder.setPositiveButton(R.string.delete,
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(final DialogInterface dialog, final int which){
					deleteDiary(clicked_diary_index);
				}});

		alertDialogBuilder.setNegativeButton(R.string.cancel, null);

		alertDialogBuilder.show();
	}

	/**
	 * Deletes the database row first, then drops the entry, renumbers the remaining diaries from 0
	 * and refreshes the list, and finally commits through the context from prepareDiaryListData.
	 */
	protected void deleteDiary(final int diary_index){
		this.diaryEntities.get(diary_index).delete();
		this.diaryEntities.remove(diary_index);
		this.numberDiaryList(0);
		this.bookShelfAdapter.notifyDataSetChanged();
		this.sharedApp.getDbManager().commit(this.dbContext);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		switch(item.getItemId()){
			case MENU_MODE:
				changeDisplayMode();
				break;
			case MENU_EDIT:
				this.edit_mode = true;
				this.bookShelfAdapter.setEditMode(true);
				this.bookShelfAdapter.notifyDataSetChanged();
				break;
		}
		// Every item is reported as handled, including ids this switch does not match.
		return true;
	}

	@Override
	public void onBackPressed(){
		if (edit_mode){
			edit_mode = false;
			this.bookShelfAdapter.setEditMode(false);
			this.bookShelfAdapter.notifyDataSetChanged();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Sorts the adapter in ascending order, then gives each diary a consecutive index in the order
	 * of diaryEntities: from 0 with three diaries gives 0, 1, 2.
	 */
	protected void numberDiaryList(int from){
		final OrderComparator<DiaryEntity> comp = new OrderComparator<DiaryEntity>(OrderComparator.Order.ASCENDING);
		this.bookShelfAdapter.sort(comp);
		for (final DiaryEntity diary: this.diaryEntities){
			diary.setIndex(from);
			from += 1;
		}
	}

	protected void prepareDiaryListData(){
		this.dbContext = new DatabaseContext();
		this.option = new SQLSelectOption();
		// Only diaries whose DIARY_CLOSED column equals 1 are loaded.
		this.option.setWhere("DIARY_CLOSED","=", 1);
		final List<SQLEntity> diaryObjects = this.sharedApp.getDbManager().select(
			DiaryEntity.class, this.option, this.dbContext);
		// select returns generic entities, and List<SQLEntity> cannot be cast straight to
		// List<DiaryEntity>, hence the double cast through List<?>.
		this.diaryEntities = (List<DiaryEntity>)(List<?>)diaryObjects;
	}

	abstract public void changeDisplayMode();
}
