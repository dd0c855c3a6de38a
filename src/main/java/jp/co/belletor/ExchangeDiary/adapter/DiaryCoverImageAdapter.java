/*
 * Lists cover image files by name for a picker, creating a fresh ImageView for each position and
 * tagging it with the cover number parsed from the file name.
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
 * 日記のカバーを撰択するDialog部分。
 * 
 */
public class DiaryCoverImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> coverNames;

    public DiaryCoverImageAdapter(Context context, List<String> coverNames) {
        this.context = context;
        this.coverNames = coverNames;
    }

    public int getCount() {
        return coverNames.size();
    }

    public Object getItem(int position) {
        // Loads a new drawable on every call rather than reusing the one already shown.
        return RetentionDrawable.createFromExternalStorage(context, coverNames.get(position), true, "interiorItem");
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(RetentionDrawable.createFromExternalStorage(context, coverNames.get(position), true, "interiorItem"));
        // convertView is ignored. All digits are joined and parsed, so book07.png gives 7, and a
        // name with no digits makes parseInt throw NumberFormatException.
        iv.setTag(Integer.parseInt(coverNames.get(position).replaceAll("[^0-9]", ""))); // ファイル名から数字以外を削除してカバー番号にする
        return iv;
    }

}
