/*
 * Shows one diary as a book on the home screen or the bookshelf. setType sizes this view and its
 * inner diaryLayout, and setDiaryObject paints the cover and applies the title in the cover's text
 * colour. That colour comes from a local database row for the cover image, whose JSON metadata is
 * decoded into MetadataBody. Both setters look up child views by ID, so the children must already
 * be inflated before either is called. The diary set last is kept for getDiaryObject and
 * getDiaryId.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.MetadataBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.ImageEntity;

import net.arnx.jsonic.JSON;

/**
 * 日記の本棚表示に使用するViewGroup
 *
 */
public class DiaryLayout extends LinearLayout {
    /**
     * 表示種別
     *
     */
    public enum Type {
        HOME,
        BOOKSHELF
    }

    //表示させる日記データ
    private DiaryEntity diaryObject;
    

    public DiaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiaryLayout(Context context) {
        super(context);
    }

    /**
     * 表示種別を設定する
     * @param type 表示種別
     */
    public void setType(Type type) {
        // Resolves to the Type overload below, not View.setLayoutParams, because the argument is a
        // Type.
        setLayoutParams(type);

        // The minimum sizes are always reset to 0 after the layout params are applied.
        this.setMinimumWidth(0);
        this.setMinimumHeight(0);
    }

    /**
     * 表示させる日記データをセットする。
     * ついでに表示も行う
     * @param diaryObject 日記データ
     */
    public void setDiaryObject(DiaryEntity diaryObject) {
        this.diaryObject = diaryObject;

        RelativeLayout diaryLayout = (RelativeLayout) findViewById(R.id.diaryLayout);
        // The cover number is zero-padded to two digits, so cover 3 gives book03.png and cover 12
        // gives book12.png; the same name is the key for the image lookup below.
        String imageName = String.format("book%1$02d.png", diaryObject.getCover());

        Drawable drawable = RetentionDrawable.createFromExternalStorage(getContext(), imageName, true, "interiorItem");
        diaryLayout.setBackgroundDrawable(drawable);


        // 表紙画像のメタデータを取得する
        DatabaseContext dbContext = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("IMAGE_NAME", "=", imageName);
        List<SQLEntity> imageObjects = SharedApplication.getInstance().getDbManager().select(ImageEntity.class, option, dbContext);
        // When no image row matches, the title text is not set at all and keeps whatever the
        // layout held.
        if(imageObjects.size() > 0){
            ImageEntity imageObject = (ImageEntity)imageObjects.get(0);
            MetadataBody.ColorInfo colorInfo = null;
            if(imageObject.getMetaData() != null){
                MetadataBody metadata = JSON.decode(imageObject.getMetaData(), MetadataBody.class);
                colorInfo = metadata.color;
            }

            TextView titleTextView = (TextView) findViewById(R.id.diaryTitle_textView);
            // タイトルを適用
            titleTextView.setText(diaryObject.getDiaryName());
            // カラーコードが合ったらそれも適用する
            if(colorInfo != null){
                    // Metadata colour components are fractions scaled to 0–255 and truncated, e.g.
                    // red 0.5 gives 127.
                    titleTextView.setTextColor(Color.rgb((int)(colorInfo.red * 255), (int)(colorInfo.green * 255), (int)(colorInfo.blue * 255)));
            }
        }
    }

    /**
     * 初期値設定处理。
     * @param type 初期値種別
     */
    public void setLayoutParams(Type type) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT is held as a float so the same variables can take the HOME dimensions; for
        // any other type the inner layout's params below also become wrap_content.
        float width = LayoutParams.WRAP_CONTENT;
        float height = LayoutParams.WRAP_CONTENT;

        // Only HOME reads sizes from dimension resources, and the casts truncate them to whole
        // pixels. Other types wrap their content.
        if(type == Type.HOME) {
            height = getContext().getResources().getDimension(R.dimen.home_diary_height);
            width =  getContext().getResources().getDimension(R.dimen.home_diary_width);
            layoutParams = new LinearLayout.LayoutParams((int)width, (int)height, 1);
        }

        // Calls View.setLayoutParams, since the argument is a LayoutParams rather than a Type.
        this.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams out = new LinearLayout.LayoutParams((int)width, (int)height);
        RelativeLayout diaryLayout = (RelativeLayout) findViewById(R.id.diaryLayout);
        diaryLayout.setMinimumWidth((int)width);
        diaryLayout.setMinimumHeight((int)height);
        diaryLayout.setLayoutParams(out);
    }

    /**
     * 表示している日記情報を丸ごと返す
     * @return 日記情報
     */
    public DiaryEntity getDiaryObject() {
        return this.diaryObject;
    }

    /**
     * このLayoutが持っている日記のIDを返す
     * @return ID
     */
    public Integer getDiaryId() {
        // Throws NullPointerException if setDiaryObject has not been called yet.
        return this.diaryObject.getDiaryId();
    }
}
