/*
 * Loads images by name from local folders or from the image server, saving downloads as PNG files
 * in per-tag subfolders and keeping an ImageEntity record with a hash for each. createFromCache
 * and createFromExternalStorage only choose and prepare a base folder, add a tag or "etc"
 * subfolder with a .nomedia marker, and then hand off to createFromFile. createFromFile reads the
 * local file or, if allowed, downloads it, saves it, records its hash and posts "ADDED_IMAGE". For
 * a file already on disk, it compares the loaded image's hash with the stored one and returns null
 * on a mismatch. makeHash samples a 10x10 grid of pixels.
 */
package jp.co.belletor.ExchangeDiary;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import jp.co.belletor.ExchangeDiary.server.ServerDefine;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.DatabaseManager;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.util.Log;

public class RetentionDrawable extends BitmapDrawable
{
	private static final int HASHCODE = 0;
	
	/** 0:色情報から生成したものをハッシュにする
	 *  それ以外:空文字列をハッシュにする */
	private static int HASH_METHOD = 0;
	
	/** 画像名(画像ファイル名)からサーバの画像を読み込み、Drawableを作成します。
	 * 読み込めなかった場合はnullを返します。 */
	
	public static Drawable createFromServer(String imageName)
	{
		// Stays null on any failure, such as a bad URL, a failed connection or an undecodable
		// stream, because every exception is caught below.
		Drawable drawable = null;
		try
		{
			// The name is first adjusted for screen size and density, so the server may be asked
			// for the "@2x" variant.
			String fileName= imageNameToServerFileName(imageName);
			URL url = new URL(ServerDefine.getImageUrl() + fileName);
			Log.d("RetentionDrawable", "createFromServer:"+url.getFile());
			Log.d("RetentionDrawable", "url:"+url.toString());

			drawable = Drawable.createFromStream(url.openStream(), imageName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return drawable;
	}
	
	/** キャッシュファイルがあれば、それを読み込んで返却する
	 */
	public static Drawable createFromCache(Context context, String imageName, boolean findFromServer, String tag)
	{
		Log.d("RetentionDrawable", "createFromCache:"+imageName);
		// Cached images live under an "image" folder in the app's cache directory.
		File directory = new File(context.getCacheDir(), "image");

		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);				// フォルダを「隠す」
		}
		
		if (tag != null)
		{
			// A null tag maps to "etc", so all untagged images share one folder; the same tag is
			// also used as the database key in createFromFile.
			directory = new File(directory, tag); // タグ名のフォルダ
		}
		else
		{
			directory = new File(directory, "etc");
		}
		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);
		}
		return createFromFile(context, directory, imageName, findFromServer, tag);
	}

	/** 持ってきたBitmapをPNG画像として保存 */
	private static void writePng(Drawable drawable, File imageFile) throws IOException {
		// PNG is lossless, so the quality value 100 has no effect; a drawable that is not a
		// BitmapDrawable fails the cast.
		FileOutputStream out = new FileOutputStream(imageFile);
		((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void hideDirectoryFromMediaScanner(File directory) {
		// An empty file is enough to hide the folder from the media scanner; its contents don't
		// matter.
		File tempFile = new File(directory.getPath() + "/.nomedia");
		if (!tempFile.exists()) {		// ファイルがなければ新規作成
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}		// ".nomedia"ファイルを生成(中身はないので保存しなくてもいい)
		}
	}
	
	public static Drawable createFromCache(Context context, String imageName, boolean findFromServer)
	{
		return createFromCache(context, imageName, findFromServer, null);
	}

	
	/** ストレージから画像を読み込む。
	 * 画像が無い場合はnullを返す
	 * 
	 * @param imageName		ファイル名
	 * @param findFromServer	端末ストレージ内に画像が無い場合　サーバーから読み込む
	 * @param tag			カテゴリーを表す文字列
	 */
	public static Drawable createFromExternalStorage(Context context, String imageName, boolean findFromServer, String tag)
	{
		Log.d("RetentionDrawable", "createFromExternalStorage:"+imageName);
		// getExternalFilesDir returns null when external storage is unavailable, so a private
		// internal folder is used instead.
		File directory = context.getExternalFilesDir("image");
		if (directory == null){
			directory = context.getDir("image", Context.MODE_PRIVATE);
		}
		
		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);

		}
		if (tag != null)
		{
			directory = new File(directory, tag);
		}
		else 
		{
			directory = new File(directory, "etc");
		}
		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);
		}
		return createFromFile(context, directory, imageName, findFromServer, tag);
	}

	public static Drawable createFromExternalStorage(Context context, String imageName, boolean findFromServer)
	{
		return createFromExternalStorage(context, imageName, findFromServer, null);
	}
	
	public static Drawable createFromFile(Context context,
										  File fileDirectory,
										  String fileName,
										  boolean findFromServer,
										  String tag)
	{
		Log.d("RetentionDrawable", "createFromFile:"+fileName);
		
		Drawable resultDrawable = null;
		
		File imageFile = new File(fileDirectory, fileName);
		// Only the download path clears this, because a freshly downloaded image has its hash
		// stored just below; when the file is missing and downloading is off, the check still runs
		// but the result is null either way.
		boolean hashCheck = true;
		if (imageFile.exists())
		{
			Log.i("RetentionDrawable", "directory exists");
			// createFromPath returns null when the file cannot be decoded.
			resultDrawable = Drawable.createFromPath(imageFile.getPath());
		    if (resultDrawable==null){
				Log.i("RetentionDrawable", "resultDrawable == null");
		      }
			
		}
		else if (!imageFile.exists() && findFromServer)	
		{
			hashCheck = false;
			try
			{
				resultDrawable = createFromServer(fileName);
			
				if (resultDrawable != null)
				{
					// The file is saved under the requested, unadjusted name, so the next call
					// finds it locally.
					writePng(resultDrawable, imageFile);
					
					DatabaseContext databaseContext = new DatabaseContext();
					SQLSelectOption option = new SQLSelectOption();
					// 同じ画像名・同じフォルダ(同じタグ)の格納管理用のレコードは一つでよい
					option.setWhere("IMAGE_NAME", "=", fileName,
								"AND",	"IMAGE_TAG", "=", tag);
					List<SQLEntity> imageEntity = DatabaseManager.getInstance(context).select(ImageEntity.class, option, databaseContext);
					if (imageEntity.size() <= 0)
					{
						// ファイルに保存し、レコードがない場合
						Log.i("RetentionDrawable", "image does not exists in database");
						ImageEntity entity = new ImageEntity(databaseContext.clear(), null);
						entity.setImageName(fileName);
						entity.setTag(tag);
						// The hash is taken from the PNG read back from disk, not from the
						// downloaded drawable, so it matches what later local loads will hash.
						entity.setHash(makeHash(Drawable.createFromPath(imageFile.getPath())));
						DatabaseManager.getInstance(context).commit(databaseContext);
						
						// InternalNotificationMonitor receives this and may fetch item metadata
						// for images tagged "interiorItem".
						InternalNotification.getInstance().postNotification("ADDED_IMAGE", null, fileName);
					}
					else
					{
						// レコードが既存の場合
						Log.i("RetentionDrawable", "image exists in database");
					}
				}
			}
			catch (Exception e)
			{
				// If saving or the database step fails after a successful download, the downloaded
				// drawable is still returned.
				e.printStackTrace();			// ファイルに保存できなかった場合
			}
		}
		
		// 指定されたタグの画像が、ローカルに保存した画像と差し替わっていないかチェック
		if (hashCheck)
		{
			DatabaseContext databaseContext = new DatabaseContext();
			SQLSelectOption option = new SQLSelectOption();
			// 同じ画像名・同じフォルダ(同じタグ)の格納管理用のレコードは一つでよい
			option.setWhere("IMAGE_NAME", "=", fileName,
						"AND",	"IMAGE_TAG", "=", tag);
			List<SQLEntity> imageEntity = DatabaseManager.getInstance(context).select(ImageEntity.class, option, databaseContext);
			if (imageEntity.size() > 0)
			{
				// Hashes the drawable just loaded from disk, which is null when the file was
				// missing or unreadable.
				String newHash = makeHash(resultDrawable);
				String oldHash = ((ImageEntity)imageEntity.get(0)).getHash();

				Log.i("RetentionDrawable", "comparing hashes: " + newHash + " and " + oldHash);
				
				// ハッシュのチェックをする
				// 読み込んだ画像と、ローカルDB内のハッシュを比較する
				if (oldHash == null)
				{
					Log.i("RetentionDrawable", "old hash does not exist...");
					((ImageEntity)imageEntity.get(0)).setHash(newHash);
					DatabaseManager.getInstance(context).commit(databaseContext);
				}
				else
				{
					// A local file whose pixels no longer match the recorded hash is returned as
					// null, exactly like a missing image.
					if (!oldHash.equals(newHash))
					{
						Log.i("RetentionDrawable", "hashes don't match...");
						// ハッシュが一致しない場合
						resultDrawable = null;
					}
				}
			}
		}
		return resultDrawable;
	}
	
	public static void saveForCache(Context context, Drawable drawable, String fileName, String tag)
	{
		// キャッシュディレクトリ/image/タグ名/ に保存する
		File directory = new File(context.getCacheDir(), "image"); // キャッシュディレクトリ
		
		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);
		}
		
		// タグは分類先のフォルダ
		if (tag != null)
		{
			directory = new File(directory, tag);
		}
		else {
			directory = new File(directory, "etc");
		}
		if (!directory.exists())
		{
			directory.mkdirs();
			hideDirectoryFromMediaScanner(directory);
		}
		
		File imageFile = new File(directory, fileName);
		// Only IOException is caught. A drawable that is not a BitmapDrawable throws
		// ClassCastException to the caller.
		try
		{
			writePng(drawable, imageFile);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static String imageNameToServerFileName(String imageName)
	{
		String result = null;
		Context context = SharedApplication.getInstance().getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// 小・通常サイズの画面で低・中密度なら等倍画像、それ以外は@2x画像を使う
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		  case Configuration.SCREENLAYOUT_SIZE_SMALL:
			  result = (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM) ? imageName : imageName.replace(".", "@2x.");
			  break;
		  case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			  result = (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM) ? imageName : imageName.replace(".", "@2x.");
		  	  break;
		  case Configuration.SCREENLAYOUT_SIZE_LARGE:
			  result = imageName.replace(".", "@2x.");
			  break;
		  // XLARGE and any other or undefined size get the "@2x" name.
		  case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			  result =  imageName.replace(".", "@2x.");
		  default:
			  result =  imageName.replace(".", "@2x.");
		}
		return result;
	}

	/** Bitmap のハッシュ値を計算する */
	public static String makeHash(Drawable drawable)
	{
		// A null drawable gives a null hash.
		String result = null;

		if (drawable != null)
		{
			result = "";
			Bitmap target = ((BitmapDrawable)drawable).getBitmap();
			int[] colors = new int[100];		// 10x10 画像全体
			
			int index = 0;
			for (int x = 0; x < 10; x++)
			{
				for (int y = 0; y < 10; y++)
				{
					// Samples are stored row by row, with x as the column; for a 200-pixel-wide
					// image, the sampled columns are 0, 20, …, 180.
					index = y * 10 + x;
					colors[index] = target.getPixel(target.getWidth() * x / 10, target.getHeight() * y / 10);
				}
			}
			if (HASH_METHOD == 0)
			{
				// Arrays.hashCode can be negative, so the string may begin with "-"; only this
				// branch runs while HASH_METHOD keeps its value of 0.
				result = String.format("%d", Arrays.hashCode(colors));
			}
		}
		return result;
	}
}
