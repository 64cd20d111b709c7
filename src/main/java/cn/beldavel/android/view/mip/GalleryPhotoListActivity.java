/*
 * Shows a grid of the photos in one folder and lets the user pick them up to an optional limit.
 * The folder and the cross-folder selection list arrive in the intent. The adapter calls back
 * through setImageSelected and isImageSelected. selectedList keeps every pick in order, across
 * folders; selectedPhotoSet holds only this folder's picks for lookups. Confirming returns the
 * list with RESULT_OK. The back button, or the header back area, returns it with RESULT_CANCELED
 * so the album list can keep the selection.
 */
package cn.beldavel.android.view.mip;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.R;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity.GalleryAlbum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryPhotoListActivity extends BaseActivity implements View.OnClickListener, GalleryPhotoListAdapter.OnSelectedImageListener {

	private int maxCanSelect = 0;//最多能选择的照片数
	private ArrayList<String> selectedList = null;
	/**
	 * Filled only with picks that belong to this folder, while selectedList also keeps picks from
	 * other folders.
	 */
	private Set<String> selectedPhotoSet;

	private GalleryAlbum galleryAlbum;

	private GridView gvList;
	private RelativeLayout rlBack;

	private TextView tvHeaderTitle;
	private Button btnHeaderRight;

	private List<String> photoList;
	private GalleryPhotoListAdapter galleryPhotoListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mip_gallery_photo_list);
		setTranslucentStatus();

		Intent intent = this.getIntent();
		if (intent != null) {
			galleryAlbum = (GalleryAlbum) intent.getSerializableExtra("galleryAlbum");
			maxCanSelect = intent.getIntExtra("maxCanSelect", 0);
			selectedList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
		}
		// Without an album there is nothing to show, so the screen closes before any view is
		// touched.
		if (galleryAlbum == null) {
			this.finish();
			return;
		}

		initView();
		initData();

		// Must follow initData, which replaces a null selectedList with an empty one.
		refreshButton();
	}

	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(layoutParams);
		}
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		gvList = (GridView) findViewById(R.id.gvList);
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		btnHeaderRight = (Button) findViewById(R.id.btnHeaderRight);

		rlBack.setOnClickListener(this);
		btnHeaderRight.setOnClickListener(this);

		tvHeaderTitle.setText(galleryAlbum.name);
	}

	private void initData() {
		photoList = new ArrayList<String>();
		selectedPhotoSet = new HashSet<String>();
		Set<String> alreadySelectedSet = new HashSet<String>();
		if (selectedList != null) {
			for (String string : selectedList) {
				alreadySelectedSet.add(string);
			}
		} else {
			selectedList = new ArrayList<String>();
		}

		ContentResolver contentResolver = this.getContentResolver();
		String[] columns={BaseColumns._ID, MediaStore.Images.ImageColumns.DATA};
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String data = cursor.getString(dataIdx);
					String path = data.substring(0, data.lastIndexOf('/'));
					// Exact match on the folder path, so photos in subfolders are left out.
					if (galleryAlbum.path.equals(path)) {
						photoList.add(data);
						// Photos picked earlier in this folder are marked selected again when the
						// screen reopens.
						if (alreadySelectedSet.contains(data)) {
							selectedPhotoSet.add(data);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		galleryPhotoListAdapter = new GalleryPhotoListAdapter(this, photoList, this);
		gvList.setAdapter(galleryPhotoListAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshButton(){
		String hint = ViewUtils.getStringByResID(R.string.btn_ok_n_num, Integer.valueOf(selectedList.size()));
		SpannableString spannableString = new SpannableString(hint);
		// Colours the text from index 2 to the end, so the string from R.string.btn_ok_n_num must
		// be at least two characters long.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnHeaderRight.setText(spannableString);
	}

	@Override
	public void onClick(View v) {
		// Backing out still returns the list, marked as cancelled, so the album list keeps the
		// picks.
		if (v == rlBack) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
			this.setResult(RESULT_CANCELED, intent);
			this.finish();
		} else if (v == btnHeaderRight) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The hardware back key gets the same cancelled result, and the event is consumed so the
		// default back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
				this.setResult(RESULT_CANCELED, intent);
				this.finish();
				return true;
			default:break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean setImageSelected(String path, boolean select) {
		if (select) {
			// The limit applies only when it is positive. For example, with a limit of 3 and 3
			// already picked, a fourth pick shows a toast and returns false, so nothing is
			// recorded.
			if (maxCanSelect > 0 && maxCanSelect <= selectedList.size()) {
				ViewUtils.showToast("最多只能选择" + maxCanSelect + "张照片");
				return false;
			}
			selectedPhotoSet.add(path);
			selectedList.add(path);
		} else {
			selectedPhotoSet.remove(path);
			// Removes the path from both collections; the list loses only its first matching
			// entry.
			selectedList.remove(path);
		}

		this.refreshButton();
		return true;
	}

	@Override
	public boolean isImageSelected(String path) {
		// Answers from the set rather than the list, so each lookup avoids scanning the list.
		return selectedPhotoSet.contains(path);
	}
}
