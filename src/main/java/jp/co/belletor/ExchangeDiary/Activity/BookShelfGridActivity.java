package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import java.util.LinkedList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.View.ShelfGridView;
import jp.co.belletor.ExchangeDiary.adapter.BookShelfGridAdapter;
import jp.co.belletor.ExchangeDiary.server.MetadataBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.ImageEntity;

import net.arnx.jsonic.JSON;

/**
 * This activity is the view of the book shelf in grid display mode.
 */
public class BookShelfGridActivity extends AbstractBookShelfActivity {

    private ShelfGridView diaryGridView;
    private List<MetadataBody.ColorInfo> colorInfoList;

    public BookShelfGridActivity() {
        super(R.layout.book_shelf_grid_screen);
    }
    
    /**
     * This function create and initialize BookShelfGridAdapter instance
     * and set it to the grid view. And it also prepare diary list data.
     */
    public void onStart() {
        super.onStart();

        prepareDiaryListData();

        bookShelfAdapter = new BookShelfGridAdapter(BookShelfGridActivity.this,
                R.layout.book_shelf_grid_cell, diaryEntities);
        
        numberDiaryList(0);
        
        // colorInfoList runs parallel to diaryEntities: entry i is the cover color for diary i.
        // The adapter reads it by position, so both lists must keep the same length and order.
        colorInfoList = new LinkedList<MetadataBody.ColorInfo>();
        syncColorList();
        ((BookShelfGridAdapter)bookShelfAdapter).colorInfoList = colorInfoList;
        
        diaryGridView = (ShelfGridView) findViewById(R.id.gridview);
        diaryGridView.setAdapter(bookShelfAdapter);
        diaryGridView.setShelfHeight((int) getResources().getDimension(R.dimen.book_shelf_grid_shelf_height));
        diaryGridView.setOnItemClickListener(this);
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
        DiaryEntity diaryObject = (DiaryEntity)diaryGridView.getItemAtPosition(position);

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
        // Opens the list-mode shelf and finishes this one, so only one shelf mode stays on the
        // back stack.
        startActivityForResult(
                new Intent(BookShelfGridActivity.this, BookShelfListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        finish();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same ids the list screen uses.
        menu.add(0, MENU_MODE, 0, R.string.book_shelf_menu_mode)
            .setIcon(android.R.drawable.ic_menu_view);
        menu.add(0, MENU_EDIT, 0, R.string.book_shelf_menu_edit)
            .setIcon(android.R.drawable.ic_menu_delete);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the cover color list, one entry per diary (null when no metadata exists).
     */
    protected void syncColorList() {
        DatabaseContext dbContext = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        for (DiaryEntity diaryEntity : diaryEntities) {
            // The cover number is zero-padded to two digits: cover 3 gives "book03.png" and cover
            // 12 gives "book12.png".
            String imageName = String.format("book%1$02d.png", diaryEntity.getCover());
            option.setWhere("IMAGE_NAME", "=", imageName);
            List<SQLEntity> imageList = SharedApplication.getInstance().getDbManager()
                    .select(ImageEntity.class, option, dbContext);
            // A null is added whenever there is no image row or no metadata. This keeps every
            // index aligned with its diary.
            if (imageList.size() != 0) {
                ImageEntity imageObject = (ImageEntity)imageList.get(0);
                if (imageObject.getMetaData() != null) {
                    colorInfoList.add(JSON.decode(imageObject.getMetaData(), MetadataBody.class).color);
                } else {
                    colorInfoList.add(null);
                }
            } else {
                colorInfoList.add(null);
            }
        }
    }
    
    @Override
    protected void deleteDiary(int position) {
        // The color entry at the same position is removed so the two lists stay aligned after the
        // base class deletes the diary.
        super.deleteDiary(position);
        colorInfoList.remove(position);
    }
    
}
