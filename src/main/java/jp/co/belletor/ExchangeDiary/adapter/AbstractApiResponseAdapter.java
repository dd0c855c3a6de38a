/*
 * Same row recycling as AbstractAdapter, but fixed to ApiResponseBody items, and
 * assignmentRowContent receives only the row and its body, not the position. Rows are inflated
 * from the resource passed to the constructor and items are read from the list passed there.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

/**
 * ArrayAdapterにメソッドを追加するためのラッパーです。
 *
 */
public abstract class AbstractApiResponseAdapter extends ArrayAdapter<ApiResponseBody> {
  private List<ApiResponseBody> bodyList;
  private LayoutInflater inflater;
  private int resourceId;
  
  public AbstractApiResponseAdapter(final Context context, final int textViewResourceId, final List<ApiResponseBody> objects) {
    super(context, textViewResourceId, objects);
    this.bodyList = objects;
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.resourceId = textViewResourceId;
  }

  public View getView(int position, View view, ViewGroup parent) {
    if(view == null){
      // A null parent means the row root's layout_ attributes from XML are ignored.
      view = inflater.inflate(resourceId, null);
    }
    
    ApiResponseBody body = bodyList.get(position);
    // A null body leaves the row as freshly inflated, or as last filled when it was recycled.
    if(body != null){
      assignmentRowContent(view,body);
    }
    
    return view;
  }
  
  /**
   * 親クラスからもらったセルViewに
   * 実装側でデータを取り込んで返す
   * @param view 取り込み先ビュー
   * @param body 表示する内容
   */
  public abstract void assignmentRowContent(View view, ApiResponseBody body);
}
