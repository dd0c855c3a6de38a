/*
 * Composes a new page for the diary whose id comes in the EXTRA_DIARY_ID extra, with an optional
 * picture gated by the same add-on as photo icons. onStart loads the DiaryEntity and refills the
 * text and picture from its saved draft (RoughEntity). onStop writes the text and image path back
 * to the draft, or deletes the draft once a send has succeeded, and then commits. The camera,
 * gallery and browser buttons each go through checkimageIconAddOn; the verification and purchase
 * callbacks keep the cached imageIconAddOn current. Sending passes a confirmation dialog that
 * posts "write_page" with the text and any temp image. Success marks the send complete, counts it
 * and returns to the home screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiError;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.RoughEntity;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.util.Log;

public class WriteDiaryActivity extends AbstractBillingImageActivity {
	
	/**
	 * Bounds handed to adaptImage for attached pictures.
	 */
	static final int imageMaxWidth = 360;
	static final int imageMaxHeight = 360;
	
    /**
     * The value is read back as a serializable Integer.
     */
    public static final String EXTRA_DIARY_ID = "diaryId";
	
	private DiaryEntity currentDiaryObject;
	private Integer diaryId;
	private EditText contentEditText;
	/**
	 * Source codes: 0 browser, 1 gallery, 2 camera. The initial 3, or any other value, makes
	 * onClickImageField do nothing. The value is saved across recreation.
	 */
	private int lastMethodUsed;
	/**
	 * Cached add-on ownership, refreshed in onStart, in onRestoreInstanceState and in both
	 * purchase callbacks.
	 */
	private boolean imageIconAddOn = false;
	/**
	 * Becomes true only after a successful "write_page" response, and tells onStop to delete the
	 * draft instead of saving it.
	 */
	private boolean sendCompleted = false;
	private static final int MENU_HOME = Menu.FIRST;
	
	public WriteDiaryActivity(){
		super(R.layout.write_diary_screen);
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productId = "icon_image_and_post_image";
        
        // Null when the extra is missing; the value is used as-is in the DIARY_ID query.
        diaryId = (Integer) getIntent().getSerializableExtra(EXTRA_DIARY_ID);
        contentEditText = (EditText) findViewById(R.id.writeDiary_content_editText);

    	if (getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_CAMERA)){
        	findViewById(R.id.write_diary_camera_button).setVisibility(View.VISIBLE);
    		Log.i(this, "camera found");
    	}
    	// 3 means no source has been used yet, so tapping the image field does nothing.
    	lastMethodUsed = 3;
        
    }    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	DatabaseContext dbContext=new DatabaseContext();

    	SQLSelectOption diaryOption= new SQLSelectOption();
    	diaryOption.setWhere("DIARY_ID", "=", diaryId);

    	List<SQLEntity> diaryList=sharedApp.getDbManager().select(DiaryEntity.class, diaryOption, dbContext);
    	// Takes the first row only; if no diary matches, get(0) throws IndexOutOfBoundsException.
    	currentDiaryObject=(DiaryEntity)diaryList.get(0);
   		// The saved draft, or null when none exists.
   		RoughEntity rough = currentDiaryObject.getRoughEntity();
   		
    	if (rough != null){
    		contentEditText.setText(rough.getContent());
    		// Reuses the normal image pipeline for the draft's picture; a null path returns early.
    		onImageReceived(rough.getImagePath());
    	}

    	// Re-read on each start so a purchase made on another screen is picked up.
    	imageIconAddOn = sharedApp.getAddOnStatus(productId);
    	Log.i(this, "imageIconAddOn status: " + imageIconAddOn);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Uses the diary's own context so the draft changes go into the same commit as the diary.
    	DatabaseContext dbContext = currentDiaryObject.getDbContext();
		
    	RoughEntity rough =currentDiaryObject.getRoughEntity();
    	
    	if(!sendCompleted) {
    		if(rough == null){
    			// A new draft is attached to the diary only when none existed.
    			rough =new RoughEntity(dbContext, null);
    		}
    		rough.setContent(contentEditText.getText().toString());
    		// After removal, imagePresent is false, so the draft forgets the picture.
    		if(!imagePresent){
    			imageFilePath=null;
    		}
    		rough.setImagePath(imageFilePath);
    		if(currentDiaryObject.getRoughEntity()==null){
    			currentDiaryObject.setRoughEntity(rough);
    		}
        } else if (rough != null) {
            // Once sent, the draft is removed so the next visit starts empty.
            rough.delete();
        }
    	
    	// Applies either the saved or the deleted draft.
    	sharedApp.getDbManager().commit(dbContext);
    			
    	// 送信用一時ファイルの削除
    	if(tempImageFile != null){
   		 	tempImageFile.delete();
    	}
    }
    
    
    /// 日記閲覧画面
    public void onClickReadButton(View v){
        Intent intent = new Intent(this, PageListActivity.class);
        // These flags reuse an existing page list instance and clear the activities above it; the
        // negative request code means no result comes back.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent,-1);
    }

    /// 日記投稿ボタンクリックイベント
    public void onClickWriteButton(View v){
    	
    	// Only empty text is refused; whitespace counts as content.
    	if (contentEditText.getText().length()<=0) {
			Toast.makeText(this, getString(R.string.no_content), Toast.LENGTH_SHORT).show();
		} 
    	else{
        	// onCreateDialog ignores the id and always builds the send confirmation.
        	showDialog(0);   // confirmDialog
    	} 
    }

    /// 画像削除ボタンクリックイベント
    public void onClickRemoveButton(View v){
    	// Hides the preview and drops the picture, so sending no longer uploads it. The path is
    	// dropped from the draft in onStop.
    	if(imagePresent)  {
            ImageView imageView = (ImageView) findViewById(R.id.write_diary_image_field);
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
        	findViewById(R.id.write_diary_rotate_left).setVisibility(View.INVISIBLE);
        	findViewById(R.id.write_diary_rotate_right).setVisibility(View.INVISIBLE);
        	imagePresent = false;
        	if (tempImageFile != null) {
        		tempImageFile.delete();
        		tempImageFile = null;
        	}
        	image = null;
    	}
    }

    /// 反時計回り90度回転ボタン
    public void onClickRotateLeft(View v){
		// Only the bitmap and the preview change; the temp file is regenerated from image when
		// sending.
		rotateImage(false);
        ImageView imageView = (ImageView) findViewById(R.id.write_diary_image_field);
		setImageToScaledView(imageView, image);
    }

    /// 時計回り90度回転ボタン
    public void onClickRotateRight(View v){
		rotateImage(true);
        ImageView imageView = (ImageView) findViewById(R.id.write_diary_image_field);
		setImageToScaledView(imageView, image);
    }
    
    ///  追加画像アイコン購入を確認する
    public boolean checkimageIconAddOn(){	
    	// Unlike the profile screen, this checks the cached field. While a verification or
    	// purchase is pending it returns false, so the tapped source doesn't open; the user taps
    	// again once the add-on is enabled.
    	if(!imageIconAddOn){	// アドオン購入なし
    		Log.i(this, "checking whether verification necessary");
    		if(getPurchaseVerification()){
    			Log.i(this," verification is necessary");
    			performPurchaseVerification(true);
    		}
    		else{
    			requestPurchase(productId);
    		}
    	}
    	return imageIconAddOn;
    }
    
    @Override
    protected void purchaseVerificationFinished(boolean verified){
    	super.purchaseVerificationFinished(verified);
    	Log.i(this, "purchaseVerificationFinished. success = " + verified);
    	if(verified){
    		// Refreshes the cache. If the add-on is owned, a toast confirms it; if verified but
    		// not owned, the purchase starts.
    		imageIconAddOn = sharedApp.getAddOnStatus(productId);
    		if(imageIconAddOn)
    		{
        		Toast.makeText(this,getString(R.string.enabling_addon_image_icon), Toast.LENGTH_LONG).show();
    		}
    		else{
    			// 確認済みで買っていない場合に購入処理
    			requestPurchase(productId);
    		}
    		
    	}
    	// 失敗した場合は何もせず終了する
    }
    

    /// ギャラリーからの画像呼び出し
    public void onClickGalleryButton(View v){
    	if(checkimageIconAddOn()){
    		// Recorded so a tap on the image field reopens this source.
    		lastMethodUsed = 1;
    		imagePresent = false;
    		imageFromGallery();
    	}
    }
    
    
    /// ブラウザからの画像呼び出し
    public void onClickBrowseButton(View v){
		Log.i(this, "browse button clicked");
    	if(checkimageIconAddOn()){
    		lastMethodUsed = 0;
    		imagePresent = false;
    		imageFromBrowser();
    	}
    }
    
    /// カメラからの画像呼び出し
    public void onClickCameraButton(View v){
    	if(checkimageIconAddOn()){
    		imagePresent = false;
    		lastMethodUsed = 2;
    		imageFromCamera();
    	}
    }

    /// 画像表示エリアをクリックした場合は前回と同じメソッドで画像選択
    public void onClickImageField(View v){
    	// Handlers get a null view, because they don't use it.
    	switch (lastMethodUsed){
    	case 0: onClickBrowseButton(null); break;
    	case 1: onClickGalleryButton(null); break;
    	case 2: onClickCameraButton(null); break;
    	}
    }
    
    /// 画像が選択された後の処理
	@Override
	protected void onImageReceived(String filePath) {
		if (filePath == null) return;
		image = adaptImage(filePath,imageMaxWidth, imageMaxHeight, true);
		if (image == null) return;
	
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface exif = new ExifInterface(imageFilePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Log.i(this, "image orientation:" + orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only 90 and 270 are rotated; other orientations leave the bitmap as loaded.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
			Log.i(this, "rotate for orientation:" + orientation);
			rotateImage(true);
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
			Log.i(this, "rotate for orientation:" + orientation);
			rotateImage(false);
		}	
				
		// Written after rotation so a send uploads what the preview shows.
		createTempImageFile(image);
    
		ImageView imageView = (ImageView) findViewById(R.id.write_diary_image_field);
		setImageToScaledView(imageView, image);
		imageView.setVisibility(View.VISIBLE);
    	findViewById(R.id.write_diary_rotate_left).setVisibility(View.VISIBLE);
    	findViewById(R.id.write_diary_rotate_right).setVisibility(View.VISIBLE);
	}
    
    /// ボタンの有効 / 無効の状態設定
    public void updateButtons(){
    	// Colours only: gray when the action applies, dark gray when it doesn't; no button is
    	// disabled here.
    	if(imagePresent){
        	findViewById(R.id.write_diary_remove_button).setBackgroundColor(getResources().getColor(R.color.gray));
        	findViewById(R.id.write_diary_rotate_left).setBackgroundColor(getResources().getColor(R.color.gray));
        	findViewById(R.id.write_diary_rotate_right).setBackgroundColor(getResources().getColor(R.color.gray));
    	}
    	else{
        	findViewById(R.id.write_diary_remove_button).setBackgroundColor(getResources().getColor(R.color.dark_gray));
        	findViewById(R.id.write_diary_rotate_left).setBackgroundColor(getResources().getColor(R.color.dark_gray));
        	findViewById(R.id.write_diary_rotate_right).setBackgroundColor(getResources().getColor(R.color.dark_gray));
    	}
    	if(imageIconAddOn){
        	findViewById(R.id.write_diary_camera_button).setBackgroundColor(getResources().getColor(R.color.gray));
        	findViewById(R.id.write_diary_gallery_button).setBackgroundColor(getResources().getColor(R.color.gray));
        	findViewById(R.id.write_diary_browse_button).setBackgroundColor(getResources().getColor(R.color.gray));
    	}
    	else{
        	findViewById(R.id.write_diary_camera_button).setBackgroundColor(getResources().getColor(R.color.dark_gray));
        	findViewById(R.id.write_diary_gallery_button).setBackgroundColor(getResources().getColor(R.color.dark_gray));
        	findViewById(R.id.write_diary_browse_button).setBackgroundColor(getResources().getColor(R.color.dark_gray));
    	}
    }
    
    
    /// サーバーAPIのレスポンスを取得した場合の処理
	@Override
	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);
		ApiResponse apiResponse = (ApiResponse) response;
    	// Only "write_page" is handled here; other APIs get only the base handling.
    	if(apiResponse.getApiName().equals("write_page")){  
    		sendCompleted = true;
    		Toast.makeText(this, getString(R.string.write_page_complete), Toast.LENGTH_SHORT).show();
    		// Adds one to the stored write count for each successful send.
    		sharedApp.getUsage().setWriteCount(sharedApp.getUsage().getWriteCount() + 1);
    		Intent intent = new Intent(this, HomeActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivityForResult(intent,-1);
    	}
		
	}
	
	
    /// サーバーAPIからエラーレスポンスを取得した場合の処理
	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);
		ApiResponse apiResponse = (ApiResponse) response;
    	if(apiResponse.getApiName().equals("write_page")){
    		// When the user doesn't hold the diary, the screen returns home. Other errors show a
    		// short toast and stay so the send can be retried.
    		if(apiResponse.getBody().errorCode == ApiError.DOSE_NOT_DIARY_HOLDER){
    			// 投稿権利を持たないためエラー
    			Toast.makeText(this, getString(R.string.write_page_error_dose_not_holder), Toast.LENGTH_LONG).show();
        		Intent intent = new Intent(this, HomeActivity.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		startActivityForResult(intent,-1);   		
        	}
        	else{
        		Toast.makeText(this, getString(R.string.write_page_error), Toast.LENGTH_SHORT).show();
        	}
    		
    	}
    	else if(apiResponse.getApiName().equals("update_user_info")){  
    		// A failed user info update is only logged.
    		Log.i(this, "UPDATE_USER_INFO request returned error...");
    	}
	}
    
    
    
    
    // メニューを生成する
    @Override
	public boolean onCreateOptionsMenu(Menu menu){
	    // MENU_HOME equals Menu.FIRST and is the only item added.
	    MenuItem item = menu.add(Menu.NONE, MENU_HOME, Menu.NONE, R.string.home);
	    item.setIcon(android.R.drawable.ic_menu_revert);
	    return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
    }
    

    /// 各メニューの反応設定
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case MENU_HOME:
	    	Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent,-1);   		
	    	break;
	    default:
	        break;
	    }
	    // Returns true for every item, including ids other than MENU_HOME.
	    return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the source code is saved; imageIconAddOn is re-read on restore instead.
        outState.putInt("lastMethodUsed", lastMethodUsed);
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    	// getInt falls back to 0, the browser, if the key is missing.
    	lastMethodUsed = savedInstanceState.getInt("lastMethodUsed");
		imageIconAddOn = sharedApp.getAddOnStatus(productId);
    }
    
    
	@Override
	public void onPurchaseStateChanged(String productId, Transaction.PurchaseState state) {
		// Sets both the shared status and the cached field, so the next source tap opens without
		// another check.
		if(!restoring && state == Transaction.PurchaseState.PURCHASED){
    		Log.i(this,"onPurchaseStateChanged: productId" + this.productId);
    		sharedApp.setAddOnStatus(this.productId, true);  // 本来のIDで設定
    		imageIconAddOn = true;

    		Toast.makeText(this, getString(R.string.enabling_addon_image_icon), Toast.LENGTH_LONG).show();
    		Log.i(this, "imageIconAddOn status: " + imageIconAddOn);
    		onPurchaseFinished();
		}
	}
    
    /// 投稿するか否かを尋ねるDialog
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	// The id is ignored, so every id yields this same dialog.
    	super.onCreateDialog(id);
    	            
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
     
        alertDialogBuilder.setTitle(getString(R.string.confirm_send_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.confirm_send_dialog_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
            	
            		// The outer activity is the callback; inside the listener, plain this would be
            		// the listener.
            		ApiRequest request = new ApiRequest("write_page",WriteDiaryActivity.this);
            		request.addBody("diaryId",diaryId);
            		request.addBody("content",contentEditText.getText());
            		
            		// The temp file is rewritten from the current bitmap so rotations made after
            		// picking are sent. It is skipped when the picture was removed, because
            		// removal sets tempImageFile to null.
            		if (tempImageFile != null){
            			createTempImageFile(image);
            			Log.i(this, tempImageFile.toString());
            			request.addFile("pageImage",tempImageFile);
            		}
            		
            		request.execute();
                        	
            	showConnectingDialog(null,getString(R.string.writing_page));
            }
        });
        // A null listener just closes the dialog without sending.
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        return alertDialogBuilder.create();
    }
    
    
}
