package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

/**
 * 直近のお知らせ(おすすめ交換日記)の一覧を構築するAdapter。
 * グループ名のない行には次のお知らせへ誘導するためのボタンを設定する 
 */
public class AdListAdapter extends AbstractAdapter<ApiResponseBody> {

	public AdListAdapter(Context context, int textViewResourceId, List<ApiResponseBody> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public void assignmentRowContent(int position, View view, ApiResponseBody object) {
		// グループ名
		TextView group_name_view = (TextView)view.findViewById(R.id.group_name_field);
		group_name_view.setText(object.groupName);

		// 件名
		TextView subject_view = (TextView)view.findViewById(R.id.subject_field);
		subject_view.setText(object.subject);

		// A row without a group name becomes the "more" button. Its group text is overwritten by
		// the string resource and centred.
		if(object.groupName == null){
			// グループ名がない場合は「次のお知らせ」という意味のボタンを返す
			view.findViewById(R.id.layout).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bb_caption_next));
			group_name_view.setText(getContext().getString(R.string.ads_view_more));
			group_name_view.setGravity(Gravity.CENTER);
		}else{
			// Every branch sets the background so recycled rows never keep an old one.
			group_name_view.setGravity(Gravity.LEFT);

			Drawable drawable;
			// Backgrounds cycle every three rows: position 4 uses bb_caption02 and position 5 uses
			// bb_caption03.
			switch(position % 3){
			case 0:
				drawable = getContext().getResources().getDrawable(R.drawable.bb_caption01);
				break;
			case 1:
				drawable = getContext().getResources().getDrawable(R.drawable.bb_caption02);
				break;
			default:
				drawable = getContext().getResources().getDrawable(R.drawable.bb_caption03);
				break;
			}

			LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout);

			layout.setBackgroundDrawable(drawable);
		}
	}

}
