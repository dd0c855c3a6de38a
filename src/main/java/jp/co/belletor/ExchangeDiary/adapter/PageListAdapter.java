/*
 * Fills a diary page row with a date, the writer name, the page content and the page index, all
 * taken from a PageEntity.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.database.entity.PageEntity;

/**
 * PageListAdapter
 * 
 */
public class PageListAdapter extends AbstractAdapter<PageEntity> {

    /**
     * コンストラクタ
     * 
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public PageListAdapter(Context context, int textViewResourceId, List<PageEntity> objects) {
        super(context, textViewResourceId, objects);
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter#assignmentRowContent
     * (int, android.view.View, Object)
     */
    @Override
    public void assignmentRowContent(int position, View rowView, PageEntity pageObject) {
        String writeDateTime = pageObject.getWriteDate();
        // Without a write date the row falls back to the creation date and time joined by one
        // space, so create date D and time T show as "D T".
        if (writeDateTime == null) {
            writeDateTime = pageObject.getCreateDate() + " " + pageObject.getCreateTime();
        }
        TextView writeDateText = (TextView) rowView.findViewById(R.id.pageListRow_date_textView);
        writeDateText.setText(writeDateTime);
        TextView nameText = (TextView) rowView.findViewById(R.id.pageListRow_writerName_textView);
        nameText.setText(pageObject.getWriterName());
        TextView contentText = (TextView) rowView.findViewById(R.id.pageListRow_content_textView);
        contentText.setText(pageObject.getContent());
        TextView pageIndexText = (TextView) rowView.findViewById(R.id.pageListRow_pageIndex_textView);
        // getPageIndex returns an object that is turned into text with toString, so a null index
        // throws NullPointerException.
        pageIndexText.setText(pageObject.getPageIndex().toString());
    }

}
