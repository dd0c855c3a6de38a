/*
 * Fills an interior configuration row from an InteriorEntity through the AbstractAdapter hook
 * assignmentRowContent. The row shows the entity's kind, resolved through a string resource, and
 * its item name in the current user's language.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.InteriorInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.database.entity.InteriorEntity;

/**
 * InteriorConfigAdapter
 *
 */
public class InteriorConfigAdapter extends AbstractAdapter<InteriorEntity> {

    /**
     * コンストラクタ
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public InteriorConfigAdapter(Context context, int textViewResourceId, List<InteriorEntity> objects) {
        super(context, textViewResourceId, objects);
    }
    
    /* (非 Javadoc)
     * @see jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter#assignmentRowContent(int, android.view.View, Object)
     */
    @Override
    public void assignmentRowContent(int position, View rowView, InteriorEntity interiorObject) {
        TextView kindText = (TextView) rowView.findViewById(R.id.interiorConfigRow_kind_textView);
        // getKindDisplayName yields a string resource id for getString; getItemKind is unboxed
        // with intValue, so a null kind throws NullPointerException.
        kindText.setText( getContext().getString( InteriorInfo.getKindDisplayName(interiorObject.getItemKind().intValue()) ));
        TextView nameText = (TextView) rowView.findViewById(R.id.interiorConfigRow_name_textView);
        // The name is picked by the language held in the shared application's user info, so it
        // follows whatever that value is when the row is bound.
        nameText.setText( interiorObject.getItemName( SharedApplication.getInstance().getUserInfo().getLanguage() ));
    }


}
