/*
 * Builds a room screen from the user's interior settings. The wallpaper, desk, message board and
 * chest images become view backgrounds, and the garnish and hanging pictures are resized to keep
 * their proportion to the desk at the current screen width. onCreate looks up the views once, and
 * onStart calls loadInterior each time the screen starts, so a changed interior appears on return.
 * The message board's text colour comes from the color entry in the JSON metadata of the image
 * whose name matches the board setting.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.preference.PreferenceInterior;
import jp.co.belletor.ExchangeDiary.server.MetadataBody;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.util.Log;

import net.arnx.jsonic.JSON;

public abstract class AbstractRoomActivity
	extends AbstractBillingActivity {
    /**
     * Views are found in onCreate and stay null until then; loadInterior relies on them.
     */
    ImageView hangingImageView;
    ImageView garnishImageView;
    TextView messageBoardTextView;
    FrameLayout wallpaperFrameLayout;
    LinearLayout deskLinearLayout;
    LinearLayout diaryLinearLayout;
    TextView groupBadgeTextView;
    TextView bookshelfBadgeTextView;
    TextView interiorBadgeTextView;
    FrameLayout messageBoardFrameLayout;
    FrameLayout chestFrameLayout;
    List<SQLEntity> diaryObjects;

    public AbstractRoomActivity(final int layoutResourceId){
         super(layoutResourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wallpaperFrameLayout = (FrameLayout)this.findViewById( R.id.wallpaper_frameLayout );
        this.deskLinearLayout = (LinearLayout)this.findViewById( R.id.desk_linearLayout );
        this.messageBoardFrameLayout = (FrameLayout)this.findViewById( R.id.messageboard_frameLayout );
        this.chestFrameLayout = (FrameLayout)this.findViewById( R.id.chest_frameLayout );
        this.garnishImageView = (ImageView)this.findViewById( R.id.garnish_imageView );
        this.hangingImageView = (ImageView)this.findViewById( R.id.hanging_imageView );
        this.messageBoardTextView = (TextView)this.findViewById( R.id.messageboard_TextView );
        this.diaryLinearLayout = (LinearLayout)this.findViewById( R.id.diary_linearLayout );
        this.groupBadgeTextView = (TextView)this.findViewById(R.id.badge_group_textView);
        this.bookshelfBadgeTextView = (TextView)this.findViewById(R.id.badge_bookshelf_textView);
        this.interiorBadgeTextView = (TextView)this.findViewById(R.id.badge_interior_textView);
    }

    @Override
    public void onStart(){
        super.onStart();
        this.loadInterior();
    }

    protected void loadInterior(){
        final PreferenceInterior interior = sharedApp.getInterior();
        // Every interior image is read from external storage through RetentionDrawable with the
        // same interiorItem tag.
        final Drawable deskDrawable = RetentionDrawable.createFromExternalStorage(this, interior.getDesk(),true, "interiorItem");
        this.wallpaperFrameLayout.setBackgroundDrawable( RetentionDrawable.createFromExternalStorage(this, interior.getWallpaper(),true,"interiorItem"));

        this.deskLinearLayout.setBackgroundDrawable(deskDrawable);
        this.messageBoardFrameLayout.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(this, interior.getMessageBoard(),true,"interiorItem") );
        this.chestFrameLayout.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(this, interior.getChest(),true,"interiorItem") );

        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The desk image is treated as spanning the screen width, and other items scale by the
        // same factor: a 1080-pixel screen and a 540-pixel desk give 2.0, so a 100x50 garnish
        // becomes 200x100.
        final float scaler = (float)metrics.widthPixels / deskDrawable.getIntrinsicWidth();
        Log.i(this, "scaler:"+scaler);

        final Drawable garnishDrawable = RetentionDrawable.createFromExternalStorage(this, interior.getGarnish(),true,"interiorItem");
        final Drawable hangingDrawable = RetentionDrawable.createFromExternalStorage(this, interior.getHanging(),true,"interiorItem");
        this.garnishImageView.setBackgroundDrawable(garnishDrawable);
        this.hangingImageView.setBackgroundDrawable(hangingDrawable);

        final int garnishWidth  = (int)(garnishDrawable.getIntrinsicWidth() * scaler);
        final int garnishHeight = (int)(garnishDrawable.getIntrinsicHeight() * scaler);

        final int hangingWidth  = (int)(hangingDrawable.getIntrinsicWidth() * scaler);
        final int hangingHeight = (int)(hangingDrawable.getIntrinsicHeight() * scaler);


        Log.i(this, "garnish size: " + garnishWidth + "*" + garnishHeight);
        Log.i(this, "hanging size: " + hangingWidth + "*" + hangingHeight);

        // The cast requires the garnish view to sit inside a RelativeLayout, and the hanging view
        // below to sit inside a FrameLayout; any other parent throws ClassCastException.
        final RelativeLayout.LayoutParams garnishLayout = (RelativeLayout.LayoutParams)this.garnishImageView.getLayoutParams();
        garnishLayout.height = garnishHeight;
        garnishLayout.width  = garnishWidth;
        this.garnishImageView.setLayoutParams(garnishLayout);


        final FrameLayout.LayoutParams hangingLayout = (FrameLayout.LayoutParams)this.hangingImageView.getLayoutParams();
        hangingLayout.height = hangingHeight;
        hangingLayout.width  = hangingWidth;

        this.hangingImageView.setLayoutParams(hangingLayout);

        // Looks up the message board image by name. Only the first match is used, and with no
        // match the text colour is left as it is.
        final DatabaseContext dbContext = new DatabaseContext();
        final SQLSelectOption option = new SQLSelectOption();
        option.setWhere("IMAGE_NAME", "=", interior.getMessageBoard());
        final List<SQLEntity> imageObjects = SharedApplication.getInstance().getDbManager().select( ImageEntity.class, option, dbContext );
        if (imageObjects.size() > 0){
        	final ImageEntity imageObject = (ImageEntity)imageObjects.get(0);
        	final MetadataBody metadata = JSON.decode(imageObject.getMetaData(), MetadataBody.class);
        	final MetadataBody.ColorInfo colorInfo = metadata.color;

        	this.updateMessageBoard();
        	// Metadata colour components are fractions from 0 to 1, scaled to 0 to 255 and
        	// truncated: red 1.0, green 0.5 and blue 0 give rgb(255, 127, 0). Without colour
        	// information the text falls back to black.
        	if(colorInfo != null) {
        		messageBoardTextView.setTextColor(Color.rgb((int)(colorInfo.red.floatValue()*255),
        			(int)(colorInfo.green.floatValue()*255),
        			(int)(colorInfo.blue.floatValue()*255)));
        	}else{
        		messageBoardTextView.setTextColor(this.getResources().getColor(R.color.black));
        	}
        }
    }

    private void updateMessageBoard() {

    }
}
