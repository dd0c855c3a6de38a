package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.View.TouchListView;
import jp.co.belletor.ExchangeDiary.adapter.BookShelfListAdapter;
import jp.co.belletor.database.entity.DiaryEntity;

/**
 * This activity is the view of the book shelf in list display mode.
 */
public class BookShelfListActivity extends AbstractBookShelfActivity {

    private ListView diaryListView;

    public BookShelfListActivity() {
        super(R.layout.book_shelf_list_screen);
    }
    
    /**
     * This function create and initialize BookshelfListAdapter instance
     * and set it to the list view. And it also prepare diary list data.
     */
    public void onStart() {
        super.onStart();

        // Diary data must be loaded before the adapter is built from diaryEntities.
        prepareDiaryListData();

        bookShelfAdapter = new BookShelfListAdapter(BookShelfListActivity.this,
                R.layout.book_shelf_list_row, diaryEntities);
        
        numberDiaryList(0);
        
        diaryListView = (ListView) findViewById(R.id.listview);
        diaryListView.setAdapter(bookShelfAdapter);
        diaryListView.setOnItemClickListener(this);
        // The layout's listview must be a TouchListView, or this cast fails.
        TouchListView tlv = (TouchListView)diaryListView;
        tlv.setDropListener(onDrop);
    }

    /**
     * OnItemClickListener interface method implementation
     * @param parent parent view.
     * @param view this view
     * @param position position of item.
     * @param id identifier of item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView l = (ListView)parent;
        DiaryEntity diaryObject = (DiaryEntity)l.getItemAtPosition(position);

        Intent intent = new Intent(this, PageListActivity.class);
        intent.putExtra("diaryId", diaryObject.getDiaryId());
        startActivityForResult(intent, 0);
    }
    
    /**
     * Override interface method.
     * Called when changing display mode.
     */
    @Override
    public void changeDisplayMode() {
        startActivityForResult(
                new Intent(BookShelfListActivity.this, BookShelfGridActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        finish();
    }
    
    /**
     * Update each diary order and save the data.
     */
    public void onPause() {
        super.onPause();

        indexDiariesByRow();
        sharedApp.getDbManager().commit(dbContext);
    }

    /**
     * Gives each diary its row position as its index.
     */
    private void indexDiariesByRow() {
        for (int i = 0; i < bookShelfAdapter.getCount(); i++) {
            ((DiaryEntity)bookShelfAdapter.getItem(i)).setIndex(i);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_MODE, 0, R.string.book_shelf_menu_mode)
            .setIcon(android.R.drawable.ic_menu_view);
        menu.add(0, MENU_EDIT, 0, R.string.book_shelf_menu_edit)
            .setIcon(android.R.drawable.ic_menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    private TouchListView.DropListener onDrop = new TouchListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Removing before inserting makes "to" a position in the shortened list. For example,
            // moving from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
            DiaryEntity item = (DiaryEntity)bookShelfAdapter.getItem(from);
            bookShelfAdapter.remove(item);
            bookShelfAdapter.insert(item, to);
            // The indexes follow the rows, so a delete that re-sorts the list keeps this order.
            indexDiariesByRow();
        }
    };

}
