/*
 * Lets a screen take a picture from the system gallery picker, the FileDialog file browser or the
 * camera, and hands the chosen file's path to subclass hooks. Each source is started with its own
 * request code. onActivityResult matches that code, turns a content URI into a file path through
 * MediaStore when needed, then calls onImageReceived and, for browse and gallery, setImage.
 * adaptImage decodes and shrinks a file and records imageFilePath and imagePresent, while
 * rotateImage and createTempImageFile work on the shared image field. photoUri and imageFilePath
 * survive activity recreation through the instance state, and the cached PNG is deleted in onStop.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.util.Log;

public abstract class AbstractBillingImageActivity
	extends AbstractBillingActivity {
	private static final boolean IMAGE_UPSCALING = true;
	/**
	 * Request codes given to startActivityForResult; onActivityResult compares against them to
	 * tell which source returned.
	 */
	protected static final int REQUEST_BROWSE = 0;
	protected static final int REQUEST_GALLERY = 1;
	protected static final int REQUEST_CAMERA = 2;
	protected static final int REQUEST_UNKNOWN = 3;
	protected Bitmap image = null;
	protected File tempImageFile = null;
	/**
	 * Set before the camera starts, because onActivityResult reads the captured picture's location
	 * from this field rather than from the returned intent; it is also saved in the instance
	 * state.
	 */
	protected Uri photoUri = null;
	protected String imageFilePath =null;
	/**
	 * Folder of the last file picked in the browser, passed back as START_PATH so the next browse
	 * opens there.
	 */
	protected String browsePath = null;
	protected boolean imagePresent = false;
	public AbstractBillingImageActivity(final int layoutResourceId) {
		super(layoutResourceId);
	}

	public void imageFromGallery(){
		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
	}

	/**
	 * Opens the browser only when external storage is mounted, either read-write or read-only; in
	 * any other state nothing happens and no result arrives.
	 */
	public void imageFromBrowser(){
		boolean externalStorageAvailable = false;
		final String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)){
			externalStorageAvailable = true;
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			externalStorageAvailable = true;
		}

		if (externalStorageAvailable == true){
			final Intent intent = new Intent(this, FileDialog.class);

			if (this.browsePath != null){
				intent.putExtra("START_PATH", this.browsePath);
			}
			startActivityForResult(intent, REQUEST_BROWSE);
		}
	}

	public void imageFromCamera(){
		final ContentValues values = new ContentValues();
		// Inserting an empty row reserves a MediaStore URI for the camera to write the photo into.
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Decodes the file and shrinks it only when it is larger than the bounds in either dimension,
	 * so smaller images keep their own size. With keepRatio the smaller of the two ratios is used:
	 * 1600x1200 into 800x800 gives ratios 0.5 and about 0.67, so scale 0.5 and an 800x600 result.
	 * Without keepRatio the same image becomes exactly 800x800. Returns null for a null path or an
	 * undecodable file, showing a toast in the latter case. The result is returned, not stored in
	 * the image field.
	 */
	public Bitmap adaptImage(final String filePath,
		final int imageWidth, final int imageHeight, final boolean keepRatio){
		Bitmap image;
		if (filePath == null){
			Log.i(this, "image file path is null: " + filePath);
			image = null;
		}else{
			image = BitmapFactory.decodeFile(filePath);
			if (image != null){
				if ((image.getWidth() > imageWidth) ||
					(image.getHeight() > imageHeight)) {
					if (keepRatio == true){
						float ratioW = (float)imageWidth / image.getWidth();
						float ratioH = (float)imageHeight / image.getHeight();
						float scale = Math.min(ratioW, ratioH);
						image = Bitmap.createScaledBitmap(image,
							(int)Math.floor(image.getWidth() * scale),
							(int)Math.floor(image.getHeight() * scale),
							true);
					}else{
						image = Bitmap.createScaledBitmap(image,
							imageWidth,
							imageHeight,
							true);
					}
				}

				if (image == null) {
					Log.i(this, "failed to resize image: " + filePath);
					Toast.makeText(this,
						getString(R.string.write_page_error_image_loading_failed),
						Toast.LENGTH_LONG).show();
					this.imagePresent = false;
				} else {
					// The path is remembered only on success, so only a loaded image's path is
					// saved in the instance state.
					this.imageFilePath = filePath;
					this.imagePresent = true;
				}

			} else {
				Log.i(this, "failed to decode image: " + filePath);
				Toast.makeText(this,
					getString(R.string.write_page_error_image_loading_failed),
					Toast.LENGTH_LONG).show();
				this.imagePresent = false;
			}
		}

		return image;
	}

	/**
	 * Writes the bitmap as PNG under one fixed name in the cache directory, so each call replaces
	 * the previous file; any exception is logged and shown as a toast instead of propagating.
	 */
	protected void createTempImageFile(final Bitmap image){
		try {
			tempImageFile =new File(this.getCacheDir(), "temp_image.png");
			tempImageFile.createNewFile();
			final FileOutputStream out = new FileOutputStream(tempImageFile);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (final Exception e) {
			Log.i(this, "failed to convert image to png");
			Toast.makeText(this,
				getString(R.string.write_page_error_image_loading_failed),
				Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * true turns the image 90 degrees clockwise and false 90 degrees counter-clockwise, swapping
	 * its sides, so 800x600 becomes 600x800; does nothing when no image is loaded.
	 */
	protected void rotateImage(final boolean direction){
		if (this.image != null){
			final Matrix mat = new Matrix();
			mat.postRotate(direction ? 90 : -90);
			this.image = Bitmap.createBitmap(this.image, 0, 0,
				this.image.getWidth(), this.image.getHeight(), mat, false);
			Log.i(this, "rotated " + this.image.getWidth() + "x" + this.image.getHeight());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode , final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current image stays as it was.
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == REQUEST_BROWSE){
				final String filePath = data.getStringExtra("RESULT_PATH");
				// Remembers the folder of the chosen file for the next browse.
				this.browsePath =  new File(filePath).getParent();
				this.onImageReceived(filePath);
				this.setImage();
			}else if (requestCode == REQUEST_GALLERY){
				final Uri selectedImage = data.getData();
				this.onImageReceived(imagePathOf(selectedImage));
				this.setImage();
			}else if(requestCode == REQUEST_CAMERA){
				this.onImageReceived(imagePathOf(photoUri));

			}
		}
	}

	/**
	 * Only the first row's DATA column is read as the file path. An empty cursor or a missing
	 * column gives no path, and the image stays as it was.
	 */
	private String imagePathOf(final Uri imageUri){
		final String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// カーソルを取得
		final Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
		try {
			final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				return cursor.getString(columnIndex);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	protected void setImage(){

	}

	protected void onImageReceived(final String filePath){
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);

		if (photoUri != null){
			outState.putString("photoUri", photoUri.toString());
		}
		if (this.imageFilePath != null){
			outState.putString("imageFilePath", this.imageFilePath);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState){
		Log.i(this, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		final String photoUriString = savedInstanceState.getString("photoUri");
		if (photoUriString != null){
			photoUri = Uri.parse(photoUriString);
		}
		// Overwritten even when the key is absent from the bundle, in which case it becomes null.
		this.imageFilePath = savedInstanceState.getString("imageFilePath");
	}

	@Override
	public void onStop(){
		super.onStop();
		// The temp file is removed every time the activity stops, so it must be written again
		// after a restart before it is used.
		if (tempImageFile != null){
			tempImageFile.delete();
		}
	}

	/**
	 * Sets the bitmap and sizes the view against a 450-pixel-wide reference: on a 1080-pixel-wide
	 * screen the factor is 2.4, so a 200x100 image gets a minimum size of 480x240.
	 */
	protected void setImageToScaledView(final ImageView view, final Bitmap image){
		view.setImageBitmap(image);

		final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final float scaler = (float)(metrics.widthPixels/ 450.0);

		view.setMinimumWidth((int)(image.getWidth()*scaler));
		view.setMinimumHeight((int)(image.getHeight()*scaler));
	}

}
