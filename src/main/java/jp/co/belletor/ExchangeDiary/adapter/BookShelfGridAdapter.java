/*
 * Binds each diary to a grid cell: the cover image as background, the title in the cover's colour,
 * a delete button shown only in edit mode, and the diary index as the cell's view ID. Colours come
 * from colorInfoList, which the caller fills in parallel with the diaries.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.server.MetadataBody;
import jp.co.belletor.database.entity.DiaryEntity;

/**
 * 本棚表示、GridView読み込み版
 */
public class BookShelfGridAdapter extends AbstractBookShelfAdapter {
  /**
   * Must be set before binding and hold an entry for every position; a null entry keeps the cell's
   * current text colour.
   */
  public List<MetadataBody.ColorInfo> colorInfoList;
  
  public BookShelfGridAdapter(final Context context, final int textViewResourceId, final List<DiaryEntity> objects) {
    super(context, textViewResourceId, objects);
  }

  public void assignmentRowContent(final int position, View cellView, final DiaryEntity diaryObject){
    String imageName = String.format("book%1$02d.png", diaryObject.getCover());

    // 背景画像
    TextView diary_view = (TextView) cellView.findViewById(R.id.diary);
    diary_view.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(getContext(), imageName, true, "interiorItem"));

    // タイトル文字列
    diary_view.setText(diaryObject.getDiaryName());
    MetadataBody.ColorInfo colorInfo = colorInfoList.get(position);
    // フォントカラー
    if(colorInfo != null){
      diary_view.setTextColor(Color.rgb((int)(colorInfo.red * 255), (int)(colorInfo.green * 255), (int)(colorInfo.blue * 255)));
    }

    // 削除ボタン
    if(edit_mode) {
      ImageView delete_button = (ImageView) cellView.findViewById(R.id.delete_button);
      delete_button.setVisibility(View.VISIBLE);
      // Stores the row position on the button for whoever handles its clicks.
      delete_button.setTag(position);
    }else{
      ImageView delete_button = (ImageView)cellView.findViewById(R.id.delete_button);
      delete_button.setVisibility(View.INVISIBLE);
    }

    // 日記のID
    cellView.setId(diaryObject.getIndex());

  }
}
