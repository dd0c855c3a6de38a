package jp.co.belletor.ExchangeDiary.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.R;

/**
 * 端末内のフォルダを辿ってファイルを選ぶ画面。
 * 選んだファイルの絶対パスをRESULT_PATHで返す（戻るキーではRESULT_CANCELED）
 */
public class FileDialog extends ListActivity {
	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "RESULT_PATH";

	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";

	private final String root = Environment.getExternalStorageDirectory().getPath();
	private TextView pathTextView;
	private View selectButton;
	private ImageView previewImageView;
	private File currentDir;
	private File[] currentFiles;
	private File selectedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		pathTextView = (TextView) findViewById(R.id.path);
		previewImageView = (ImageView) findViewById(R.id.file_dialog_preview_image_slot);
		selectButton = findViewById(R.id.fdButtonSelect);
		selectButton.setEnabled(false);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(RESULT_PATH, selectedFile.getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.fdButtonRoot).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDir(new File(root));
			}
		});
		findViewById(R.id.fdButtonUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentDir.getParentFile() != null) {
					getDir(currentDir.getParentFile());
				}
			}
		});

		String startPath = getIntent().getStringExtra(START_PATH);
		getDir(new File(startPath != null ? startPath : root));
	}

	/**
	 * フォルダの中身を一覧にする（フォルダが先、名前順）
	 */
	private void getDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			Toast.makeText(this, getString(R.string.cant_read_folder), Toast.LENGTH_SHORT).show();
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.isDirectory() != b.isDirectory()
						? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
			}
		});
		currentDir = dir;
		currentFiles = files;
		pathTextView.setText(getString(R.string.location) + ": " + dir.getAbsolutePath());

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (File file : files) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(ITEM_KEY, file.getName());
			row.put(ITEM_IMAGE, file.isDirectory() ? R.drawable.folder : R.drawable.file);
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = currentFiles[position];
		if (file.isDirectory()) {
			getDir(file);
		} else {
			selectedFile = file;
			pathTextView.setText(getString(R.string.file_dialog_file) + ": " + file.getAbsolutePath());
			previewImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			selectButton.setEnabled(true);
		}
	}
}
