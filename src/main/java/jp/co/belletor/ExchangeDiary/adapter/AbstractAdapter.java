/*
 * Base ArrayAdapter whose getView inflates the given resource as a whole row, or reuses a recycled
 * row, and hands it with its item and position to the subclass's assignmentRowContent. Items are
 * read from the list given to the constructor.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapterにメソッドを追加するためのラッパーです
 *
 * @param <TYPE> アダプタに設定するデータ
 */
public abstract class AbstractAdapter<TYPE> extends ArrayAdapter<TYPE> {
  private List<TYPE> objectList;
  private LayoutInflater inflater;
  private int resourceId;
  
  public AbstractAdapter(final Context context, final int textViewResourceId, final List<TYPE> objects) {
    super(context, textViewResourceId, objects);
    this.objectList = objects;
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.resourceId = textViewResourceId;
  }

  public View getView(final int position, View view, final ViewGroup parent) {
    if(view == null){
      // 受け取ったビューがnullなら新しくビューを生成
      view = inflater.inflate(this.resourceId, null);
    }
    
    TYPE targetObject = objectList.get(position);
    // A null item returns the row unchanged, so a recycled row keeps its previous contents.
    if(targetObject != null){
      assignmentRowContent(position,view,targetObject);
    }
    
    return view;
  }
  
  /**
   * 親クラスからもらったセルViewに
   * 実装側でデータを取り込んで返す
   */
  public abstract void assignmentRowContent(int position, View view, TYPE targetObject);
}
