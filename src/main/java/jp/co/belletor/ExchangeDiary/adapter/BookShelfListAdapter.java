/*
 * Binds each diary to a list row with its cover image and title, shows the grabber and delete
 * button only in edit mode, and sets the diary index as the row's view ID.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.database.entity.DiaryEntity;

/**
 * 本棚表示、ListView読み込み版
 */
public class BookShelfListAdapter extends AbstractBookShelfAdapter {
	public BookShelfListAdapter(final Context context, final int textViewResourceId, final List<DiaryEntity> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * 本棚表示用セルのレイアウトを設定します。
	 * @param position 行の位置
	 * @param rowView 既存のビュー
	 * @param diaryObject データーベース内の日記データ
	 */
	@Override
	public void assignmentRowContent(final int position, View rowView, final DiaryEntity diaryObject){
		// 表紙
		ImageView book_view = (ImageView) rowView.findViewById(R.id.diary_cover_image);
		// Cover number 7 gives book07.png, loaded with the same interiorItem argument as in the
		// grid version.
		String imageName = String.format("book%1$02d.png", diaryObject.getCover());
		Drawable drawable = RetentionDrawable.createFromExternalStorage(getContext(), imageName, true, "interiorItem");
		book_view.setBackgroundDrawable(drawable);

		// タイトル
		TextView diary_name_view = (TextView) rowView.findViewById(R.id.diary_name_field);
		diary_name_view.setText(diaryObject.getDiaryName());

		if(edit_mode) {
			// つまみ
			rowView.findViewById(R.id.grabber).setVisibility(View.VISIBLE);
			// 削除ボタン
			ImageView delete_button = (ImageView) rowView.findViewById(R.id.delete_button);
			delete_button.setVisibility(View.VISIBLE);
			// The tag holds the position at bind time, so it only matches the row's diary until
			// the list is reordered and rebound.
			delete_button.setTag(position);
		}else{
			// 削除ボタン
			rowView.findViewById(R.id.delete_button).setVisibility(View.GONE);
			rowView.findViewById(R.id.grabber).setVisibility(View.GONE);
		}

		// 日記のID
		rowView.setId(diaryObject.getIndex());
	}
}
