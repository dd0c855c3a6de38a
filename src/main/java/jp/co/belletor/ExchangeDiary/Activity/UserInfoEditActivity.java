/*
 * Profile editing with a choice of five built-in icons (indices 0-4) or a photo icon (index 5)
 * that needs the "icon_image_and_post_image" add-on. Choosing the photo slot checks ownership. If
 * the add-on isn't owned, purchase verification or a purchase request starts, and the verification
 * and purchase callbacks later open the photo source list. A received picture is scaled within
 * 84x84, rotated by its EXIF orientation, written to a temp file and shown. On finish, a photo
 * icon is uploaded first; otherwise the user data is updated directly. iconIndex, imageFilePath,
 * image and tempImageFile are state shared with the base class.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.IOException;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

public class UserInfoEditActivity extends AbstractUserInfoActivity implements ServerResponseCallback{
	/**
	 * Bounds handed to adaptImage in setImage.
	 */
	private static final int	imageMaxWidth  = 84;	
	private static final int	imageMaxHeight = 84;


	public UserInfoEditActivity() {
		super(R.layout.user_info_edit_screen);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // Set after super.onCreate; checkimageIconAddOn and both purchase callbacks read this key.
        productId = "icon_image_and_post_image";
        
    	// Only logs; unlike the diary screen, no camera button is shown or hidden here.
    	if (getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_CAMERA)) {
    		Log.i(this, "camera found");
    	}

    }
    
    public void finishButtonClicked(View v){
    	if (verifyUserData()){
    		// Index 5 is set by setImage once a picture is loaded. With no temp file, for example
    		// when the photo icon was already on the server, the upload is skipped and the data is
    		// saved directly.
    		if(iconIndex == 5 &&  tempImageFile != null){
    			Log.i(this, "uploading new icon");
        		// This activity receives the response as the ServerResponseCallback.
        		ApiRequest request = new ApiRequest("upload_icon_image",this);
        		request.addFile("iconImage", tempImageFile);
        		Log.i(this, this.tempImageFile.toString());
        		request.execute();

    		}
    		else{
    	    	updateUserData();
    		}
    	}
    }
   
    
    @Override
	public void setIcon(View view) {
    	
    	LinearLayout iconListView = ((LinearLayout) findViewById(R.id.icon_list));
    	int previousIconIndex = iconIndex;
    	// Example: tapping the third child (child index 2) gives iconIndex 1, the blue icon. A
    	// view that isn't in the list gives -1 - 1 = -2 and lands in the photo branch.
    	iconIndex = iconListView.indexOfChild(view) - 1;  // it's origin is image title
    	ImageView iconSlotImageView = ((ImageView) findViewById(R.id.icon_slot));
    	
    	switch (iconIndex) {
    	case 0: iconSlotImageView.setImageResource(R.drawable.personal_icon_orange); break;
    	case 1: iconSlotImageView.setImageResource(R.drawable.personal_icon_blue); break;
    	case 2: iconSlotImageView.setImageResource(R.drawable.personal_icon_green); break;
       	case 3: iconSlotImageView.setImageResource(R.drawable.personal_icon_pink); break;
       	case 4: iconSlotImageView.setImageResource(R.drawable.personal_icon_red); break;
       	// Any index other than 0-4 is the photo option. The method list opens only if the add-on
       	// is already owned. Otherwise the verification or purchase flow starts and the previous
       	// icon stays.
       	default: // 画像アイコンの選択を要求
       		if(checkimageIconAddOn()){
       			photoIcon();
       		} else {
       			iconIndex = previousIconIndex;
       		}
       		break;
    	}
    	

    }
    /**
     * Swaps the icon list for the list of photo sources; setIconCancel swaps them back.
     */
    private void photoIcon(){
    	findViewById(R.id.icon_list).setVisibility(View.GONE);
    	findViewById(R.id.method_list).setVisibility(View.VISIBLE);
    }
    
    
    public void setIconCamera(View view) {
    	// Records the current index before the source opens; setImage sets 5 once a picture
    	// actually arrives.
    	userInfo.setIconNumber(iconIndex);
    	imageFromCamera();
    }

    public void setIconGallery(View view) {
    	userInfo.setIconNumber(iconIndex);
    	imageFromGallery();
    }
    public void setIconBrowser(View view) {
    	userInfo.setIconNumber(iconIndex);
    	imageFromBrowser();
    }
    public void setIconCancel(View view) {
    	findViewById(R.id.icon_list).setVisibility(View.VISIBLE);
    	findViewById(R.id.method_list).setVisibility(View.GONE);
    }
    

	
	
	@Override
	protected void onImageReceived(String filePath) {
		Log.i(this, "onImageReceived("+filePath+")");

		// A null path means nothing was picked, so the current icon and image stay as they were.
		if (filePath == null){
			Log.i(this, "filePath == null");
			return;
		}
		
		// Kept in the field so setImage and onRestoreInstanceState can reload the picture from
		// disk.
		imageFilePath = filePath;
		setImage();
	}
	
	
	
	@Override
	protected void displayGender(int v) {
	    RadioButton button;
	    
	    ((RadioGroup) findViewById(R.id.gender_selector)).clearCheck();
	    
		// Any value other than man or woman is undefined. The clearCheck above ensures
		// toggle() turns the chosen button on.
		switch(v){
		case PreferenceUserInfo.GENDER_MAN:	button = (RadioButton) findViewById(R.id.gender_male);		 break;
		case PreferenceUserInfo.GENDER_WOMAN:	button = (RadioButton) findViewById(R.id.gender_female); 	 break;
		default: button = (RadioButton) findViewById(R.id.gender_undefined); break;
		}
		button.toggle();
	}    
	
	@Override
	public void onPurchaseStateChanged(String productId, Transaction.PurchaseState state) {
		// restoring suppresses this while past purchases are being restored. Status is stored
		// under this.productId rather than the callback's productId argument. The photo source
		// list then opens, because the earlier tap on the photo slot was refused while the add-on
		// was missing.
		if(!restoring && state == Transaction.PurchaseState.PURCHASED){
    		sharedApp.setAddOnStatus(this.productId, true);
    		Toast.makeText(this, getString(R.string.enabling_addon_image_icon), Toast.LENGTH_LONG).show();

    		onPurchaseFinished();
    		
    		photoIcon();
		}				
	}


	
	
    @Override
    public void onRestoreInstanceState(Bundle state) {
    	Log.i(this, "onRestoreInstanceState()");
    	// Once the base class has restored its state, the picture is rebuilt from imageFilePath.
    	super.onRestoreInstanceState(state);
		setImage();
	}


	

	@Override
	protected void setImage() {
		image=adaptImage( imageFilePath, imageMaxWidth, imageMaxHeight, false);
		if (image == null){
			Log.i(this, "image == null");
			return;
		}
		
		// ORIENTATION_NORMAL is kept when EXIF can't be read. Only 90 and 270 are
		// rotated, so 180 or mirrored values leave the image as loaded.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			// EXIF is read from the original file, because the scaled bitmap carries no
			// orientation tag.
			ExifInterface exif = new ExifInterface(imageFilePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Log.i(this, "image orientation:" + orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
			Log.i(this, "rotate for orientation:" + orientation);
			rotateImage(true);
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
			Log.i(this, "rotate for orientation:" + orientation);
			rotateImage(false);
		}	
		
			
		// Written after rotation, so the uploaded file matches the preview.
		createTempImageFile(image);
		
		Log.i(this, "image size: " + image.getWidth() + "x" + image.getHeight());
		iconSlotImageView.setImageBitmap(image);
		// Marks the photo slot so finishButtonClicked uploads the file and displayIcon takes the
		// server branch.
		userInfo.setIconNumber(5);
		iconIndex=5;
	}
	
	
	
    @Override
	protected void displayIcon() {
		// 0-4 are drawn by the base class; 5 or more loads "<userId>.png" from the server.
		if (iconIndex < 5){
			super.displayIcon();
		}
		else {
			Log.i(this, "display existent icon");
			iconSlotImageView.setServerImage(userId+".png");
			iconSlotImageView.setVisibility(View.VISIBLE);
		}
	}

    

    
    
    /**
     * Returns ownership as it stands now. When the add-on isn't owned, an asynchronous
     * verification or purchase starts and this normally returns false, so setIcon restores the
     * previous index. The callbacks below open the method list later.
     */
    public boolean checkimageIconAddOn(){	
		if(!sharedApp.getAddOnStatus(productId)){	// アドオン購入なし
			Log.i(this, "checking whether verification necessary");
			if(getPurchaseVerification()){
				Log.i(this," verification is necessary");
				performPurchaseVerification(true);
			}
			else{
				requestPurchase(productId);
			}
		}
    	return sharedApp.getAddOnStatus(productId);
    }

    @Override
    protected void purchaseVerificationFinished(boolean verified){
    	super.purchaseVerificationFinished(verified);
    	Log.i(this, "purchaseVerificationFinished. success = " + verified);
    	if(verified){
    		// Verified and owned opens the photo sources; verified but not owned goes on to the
    		// purchase.
    		if(sharedApp.getAddOnStatus(productId))
    		{
    			photoIcon();
    		}
    		else{
    			// 確認済みで買っていない場合に購入処理
    			requestPurchase(productId);
    		}
    		
    	}
    	// 失敗した場合は何もせず終了する
    }
    

}
