/*
 * Shared base for the grid and list bookshelf adapters, adding an edit-mode flag, false by
 * default, that their row binding reads.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.belletor.database.entity.DiaryEntity;

/**
 * 本棚表示を担う二つの表示方法の共通クラス。
 * 
 */
public abstract class AbstractBookShelfAdapter extends AbstractAdapter<DiaryEntity> {
  protected boolean edit_mode;
  
  public AbstractBookShelfAdapter(final Context context, final int textViewResourceId, final List<DiaryEntity> objects) {
    super(context, textViewResourceId, objects);
  }
  
  /**
   * Does not refresh the view; rows change only when next bound, e.g. after notifyDataSetChanged.
   */
  public void setEditMode(boolean edit_mode){
    this.edit_mode = edit_mode;
  }

  @Override
  public abstract void assignmentRowContent(final int position, View view, final DiaryEntity object);
}
