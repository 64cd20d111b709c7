/*
 * Lists the device's image folders, taken from MediaStore, with a count and a cover image for
 * each, and passes the current selection to the per-folder photo screen. The selection list is
 * shared by reference with the adapter, which starts the photo screen for a result. A confirmed
 * result is returned to this screen's caller and the screen closes. A cancelled result only
 * replaces the shared list, so opening another folder keeps the picks made so far.
 */
package cn.beldavel.android.view.mip;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.beldavel.R;
import cn.beldavel.android.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAlbumListActivity extends BaseActivity implements View.OnClickListener {

	private int maxCanSelect = 0;//最多能选择的照片数量，0和-1代表不限
	/**
	 * The same list object is handed to the adapter, so it must be updated in place rather than
	 * replaced.
	 */
	private ArrayList<String> selectedList = null;

	private RelativeLayout rlBack;
	private ListView lvList;

	private List<GalleryAlbum> galleryAlbumList;//相簿列表
	private Map<String, GalleryAlbum> galleryAlbumMap;//相簿列表键值对形式

	private GalleryAlbumListAdapter galleryAlbumListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mip_gallery_album_list);
		setTranslucentStatus();

		Intent intent = this.getIntent();
		if (intent != null) {
			maxCanSelect = intent.getIntExtra("maxCanSelect", 0);
			selectedList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
		}

		if (selectedList == null) {
			selectedList = new ArrayList<String>();
		} else {
			// Removes only the first empty entry, if there is one.
			selectedList.remove("");
		}

		initView();
		initData();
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
		lvList = (ListView) findViewById(R.id.lvList);
		rlBack.setOnClickListener(this);
	}

	private void initData() {
		galleryAlbumMap = new HashMap<String, GalleryAlbumListActivity.GalleryAlbum>();
		galleryAlbumList = new ArrayList<GalleryAlbumListActivity.GalleryAlbum>();
		ContentResolver contentResolver = this.getContentResolver();
		String[] columns={BaseColumns._ID, MediaStore.Images.ImageColumns.DATA};
		// Newest-first order makes the first image seen for each folder its most recent one, which
		// becomes the cover.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String data = cursor.getString(dataIdx);
					// The folder is everything before the last slash; the map groups images by
					// that full folder path.
					String path = data.substring(0, data.lastIndexOf('/'));
					if (galleryAlbumMap.containsKey(path)) {
						GalleryAlbum ga = galleryAlbumMap.get(path);
						ga.count++;
					} else {
						GalleryAlbum galleryAlbum = new GalleryAlbum();
						galleryAlbum.name = path.substring(path.lastIndexOf('/') + 1);
						galleryAlbum.count = 1;
						galleryAlbum.coverImage = data;
						galleryAlbum.path = path;

						//get the cover image id
						int idx = cursor.getColumnIndex(BaseColumns._ID);
						String columId = cursor.getString(idx);
						galleryAlbum.coverImageId = columId;

						galleryAlbumMap.put(path, galleryAlbum);
						// The list keeps folders in order of first appearance, so folders with
						// newer photos come first.
						galleryAlbumList.add(galleryAlbum);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// selectedList always holds a list here because onCreate creates one when none was passed.
		galleryAlbumListAdapter = new GalleryAlbumListAdapter(this, galleryAlbumList, selectedList, maxCanSelect);
		lvList.setAdapter(galleryAlbumListAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo screen confirmed: its list becomes this screen's result and the picker closes.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(Intent.EXTRA_STREAM, data.getExtras().getStringArrayList(Intent.EXTRA_STREAM));
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (resultCode == RESULT_CANCELED) {
			selectedList.clear();
			selectedList.addAll(data.getExtras().getStringArrayList(Intent.EXTRA_STREAM));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			this.finish();
		}
	}

	/**
	 * Serializable so a whole album can travel as an intent extra to the photo screen.
	 */
	public static class GalleryAlbum implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;
		public String path;
		public String coverImage;
		public String coverImageId;

		public int count = 0;
	}
}
