/*
 * Renders shop rows for ItemShopActivity.ShopItemInfo entries in one of two layouts, chosen by
 * itemSetMode. getView inflates a row when none is recycled and hands the entry to
 * assignmentRowContent, which fills the name, image and price and marks owned items. In item set
 * mode the price is formatted as currency for the device locale. setItemSetMode builds that
 * formatter, so it must be called with true before rows are drawn in that mode.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import jp.co.belletor.ExchangeDiary.Activity.ItemShopActivity;
import jp.co.belletor.ExchangeDiary.Activity.ItemShopActivity.ShopItemInfo;
import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.util.Log;

/**
 * ShopItemAdapter
 *
 */
public class ShopItemAdapter extends ArrayAdapter<ItemShopActivity.ShopItemInfo> {

    /**
     * 行を定義するxml
     */
    private int resourceId;
    
    /**
     * 描画用
     */
    private LayoutInflater inflater;

    /**
     * リスト
     */
    private List<ShopItemInfo> itemList;
    
    /**
     * 本セットで使用するかどうかのフラグ
     */
    private boolean itemSetMode;

    /**
     * numberFormat
     */
    private NumberFormat currencyFormat;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param textViewResourceId 行を定義するxmlID
     * @param objects リスト
     */
    public ShopItemAdapter(Context context, int textViewResourceId, List<ShopItemInfo> objects) {
        super(context, textViewResourceId, objects);

        // getView reads rows from this reference rather than through getItem.
        itemList = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = textViewResourceId;
    }

    /*
     * (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // The row is inflated without a parent. A recycled convertView is reused as is and
            // only overwritten by the fields set below.
            rowView = inflater.inflate(resourceId, null);
        }

        ShopItemInfo itemInfo = itemList.get(position);
        // A null entry leaves the row untouched, so a recycled row keeps whatever it showed
        // before.
        if (itemInfo != null) {
            assignmentRowContent( rowView, itemInfo );
        }

        return rowView;
    }

    /**
     * 行の内容を代入します。
     */
    public void assignmentRowContent(View rowView, ShopItemInfo shopItemInfo) {
        // currencyFormat is created only by setItemSetMode(true); reaching this branch with a
        // price before that call throws NullPointerException.
        if ( itemSetMode ) {
            // 本セットモードの場合
            Log.i(this, shopItemInfo.productId);
            TextView nameText = (TextView) rowView.findViewById(R.id.item_shop_grid_content_textView);
            nameText.setText( shopItemInfo.itemInfo.productName  );
            ImageView imageView = (ImageView) rowView.findViewById(R.id.item_shop_grid_content_imageView);
            // The image file name is the product id plus ".png", so product id 42 loads "42.png"
            // under the "pageAttach" tag.
            imageView.setImageDrawable( RetentionDrawable.createFromExternalStorage(getContext(), String.valueOf(shopItemInfo.productId) + ".png", true, "pageAttach") );
            // Without a price the coin text view is not written at all.
            if ( shopItemInfo.itemInfo.productPrice != null ) {
                TextView coinText = (TextView) rowView.findViewById(R.id.item_shop_grid_coin_textView);
                coinText.setText( currencyFormat.format( shopItemInfo.itemInfo.productPrice ) );
            }
        } else {
            // 通常モードの場合
            TextView nameText = (TextView) rowView.findViewById(R.id.item_shop_grid_content_textView);
            nameText.setText( shopItemInfo.itemInfo.itemName  );
            ImageView imageView = (ImageView) rowView.findViewById(R.id.item_shop_grid_content_imageView);
            imageView.setImageDrawable( RetentionDrawable.createFromExternalStorage(getContext(), "thumb_" + shopItemInfo.itemInfo.fileName, true, "interiorThumb") );
            TextView coinText = (TextView) rowView.findViewById(R.id.item_shop_grid_coin_textView);
            // The price is followed by the coin string resource, so a price of 100 reads as 100
            // plus that suffix.
            coinText.setText( shopItemInfo.itemInfo.price + getContext().getResources().getString(R.string.coin) );
        }
        // すでに所持しているフラグ
        if (shopItemInfo.alreadyBought) {
            TextView boughtText = (TextView) rowView.findViewById(R.id.item_shop_grid_already_bought_textView);
            boughtText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 本セットモードの状態を設定します。
     * 本セットモードの場合は、他の表示とは異なる表示様式となります。
     * 
     * @param modeIsItemSetMode
     */
    public void setItemSetMode(boolean modeIsItemSetMode) {
        // The formatter is built only when the mode is turned on; turning the mode off keeps the
        // old formatter, which the normal branch does not use.
        itemSetMode = modeIsItemSetMode;
        
        //小数点表記設定
        if (itemSetMode) {
            Locale locale = getContext().getResources().getConfiguration().locale;
            // Currency.getInstance needs a locale with a supported country and throws
            // IllegalArgumentException otherwise.
            Currency currency = Currency.getInstance(locale);
            currencyFormat = NumberFormat.getCurrencyInstance(locale);
            // Yen amounts show no decimal places, so 500 formats as the yen sign and 500. Other
            // currencies keep the locale default, such as two places for dollars.
            if ("JPY".equals(currency.getCurrencyCode())) {
                currencyFormat.setMaximumFractionDigits(0);
            }
        }
    }

}
