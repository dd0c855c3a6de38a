/*
 * Adapts a list of cover file names to views for an AdapterView. Each position becomes a fresh
 * ImageView whose drawable comes from RetentionDrawable.createFromExternalStorage with the
 * "interiorItem" tag, and getItem builds that same drawable separately.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.RetentionDrawable;

/**
 * ImageBaseAdapter
 * 
 */
public class ImageBaseAdapter extends BaseAdapter {

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * カバーネーム(filePathName)
     */
    private List<String> coverNames;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param coverNames
     *            カバーネーム(filePathName)
     */
    public ImageBaseAdapter(Context context, List<String> coverNames) {
        this.context = context;
        // The list is kept by reference, so later changes to it show up in getCount and getView.
        this.coverNames = coverNames;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return coverNames.size();
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return RetentionDrawable.createFromExternalStorage(context, coverNames.get(position), true, "interiorItem");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call builds a new ImageView.
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(RetentionDrawable.createFromExternalStorage(context, coverNames.get(position), true,
                "interiorItem"));
        // The file name is set as the view's tag, so whoever receives the view can recover which
        // cover it shows.
        imageView.setTag(coverNames.get(position));
        return imageView;
    }

}
