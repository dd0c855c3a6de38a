/*
 * Binds each InteriorEntity to a grid cell: a thumbnail image loaded through RetentionDrawable
 * under the "interiorThumb" tag, and the item name in the user's language.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.database.entity.InteriorEntity;

/**
 * ItemGridAdapter
 *
 */
public class ItemGridAdapter extends AbstractAdapter<InteriorEntity> {

    /**
     * コンストラクタ
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public ItemGridAdapter(Context context, int textViewResourceId, List<InteriorEntity> objects) {
        super(context, textViewResourceId, objects);
    }

    /* (非 Javadoc)
     * @see jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter#assignmentRowContent(int, android.view.View, java.lang.Object)
     */
    @Override
    public void assignmentRowContent(int position, View rowView, InteriorEntity interiorObject) {
        ImageView imageView = (ImageView) rowView.findViewById(R.id.item_grid_content_imageView);
        // The thumbnail name is the entity's file name with a "thumb_" prefix, so an entity file
        // "desk01.png" loads "thumb_desk01.png".
        imageView.setImageDrawable( RetentionDrawable.createFromExternalStorage(getContext(), "thumb_" + interiorObject.getFileName(), true, "interiorThumb") );
        TextView nameText = (TextView) rowView.findViewById(R.id.item_grid_content_textView);
        // The label language comes from the shared application's user info at the moment the cell
        // is bound, so a language change shows only on cells bound afterwards.
        nameText.setText( interiorObject.getItemName( SharedApplication.getInstance().getUserInfo().getLanguage() ) );
    }


}
