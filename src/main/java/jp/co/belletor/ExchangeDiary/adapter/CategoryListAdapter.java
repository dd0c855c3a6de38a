/*
 * Fills a category row with an icon loaded from external storage by category ID and with the
 * category's name, both taken from the ApiResponseBody at that position.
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
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

/**
 * 日記一覧で画面上部のカテゴリ一覧を構築するAdapter。
 * 
 */
public class CategoryListAdapter extends AbstractAdapter<ApiResponseBody> {

    public CategoryListAdapter(Context context, int textViewResourceId, List<ApiResponseBody> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public void assignmentRowContent(int position, View view, ApiResponseBody object) {
        // カテゴリーIDからファイル名を作る
        String image_name = String.format("category%1$02d.png", object.categoryId);
        
        // アイコンを設定
        ImageView category_image = (ImageView)view.findViewById(R.id.category_image_field);
        // Uses the three-argument loader, without the interiorItem argument that the cover images
        // pass.
        Drawable image = RetentionDrawable.createFromExternalStorage(getContext(), image_name, true);
        category_image.setImageDrawable(image);

        // カテゴリータイトル
        TextView category_name = (TextView)view.findViewById(R.id.category_name_field);
        category_name.setText(object.categoryName);
    }

}
