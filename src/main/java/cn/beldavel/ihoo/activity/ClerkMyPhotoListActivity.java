/*
 * Shows one album's photos in a grid and lets the user add photos from the camera or from a
 * gallery picker. onCreate reads type, relateId, albumId and albumName from the intent and
 * finishes at once when type or relateId is 0; otherwise it loads the user's album list and sets
 * up the header and empty text, and onResume reloads photos whenever the cache has expired. The
 * camera path writes tempImageFile, opens ClerkPhotoEditActivity, then decodes and uploads the
 * file in addPhoto. Gallery picks go to a multi-upload dialog whose cancel reloads the list.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkMyPhotoListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqPhotoService;
import cn.beldavel.ihquan.view.MultipleUploadPhotoProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class ClerkMyPhotoListActivity extends IHooActivity implements View.OnClickListener {
	public ArrayList<MqPhoto> photoList = new ArrayList<MqPhoto>();
	private GridView gvPhotoList;
	private TextView tvNoContent;
	private ClerkMyPhotoListAdapter adapter;
	
	/**
	 * The capture result and the edit result both use this one file: the camera writes the full
	 * image here and the REQUEST_CODE_PHOTO_EDIT branch decodes it from here.
	 */
	private final File tempImageFile = ImageUtils.getTempImageFile(); // 拍照产生的原图临时文件
	public Long albumId;
	public String albumName;
	public MqPhoto mqPhoto;
	private Byte type;
	private Long relateId;
	public ArrayList<MqAlbum> albumList = new ArrayList<MqAlbum>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_my_photo_list);
		setCacheInfo(getIntent().getLongExtra("albumId", 0), CacheItem.CLERK_PHOTO_LIST);
		
		type = getIntent().getByteExtra("type", Byte.parseByte("0"));
		relateId = getIntent().getLongExtra("relateId", 0);
		// 0 means no album, so the field becomes null and getPhotoList and uploads pass null; e.g.
		// extra 42 stays 42, a missing extra gives null, while the cache key above keeps the raw
		// 0.
		albumId = (getIntent().getLongExtra("albumId", 0) == 0 ? null : getIntent().getLongExtra("albumId", 0));
		albumName = getIntent().getStringExtra("albumName");
		if (type.equals(Byte.parseByte("0")) || relateId.equals(0L)) {
			finish();
		} else {
			getIntent().getExtras();
			// getAlbumList runs asynchronously; the photos themselves are loaded by onResume once
			// the cache counts as expired.
			getAlbumList();
			//先绑定view，使用getPhotoList的返回数据放入adapter
			initView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getPhotoList();
		}
	}

	private void initView() {
		gvPhotoList = (GridView) findViewById(R.id.gvPhotoList);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		
		headerBar.setMainTitleText(albumName);
		//PS:这里设置副标题用于占位，不可删除
		headerBar.setSubTitleText("0");
		headerBar.tvHeaderTitleLR.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_28px));
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL_TLRB);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_photo_s);
		headerBar.btnHeaderRight1.setOnClickListener(this);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = ViewUtils.dip2px(2.66F);
		headerBar.tvHeaderTitleLR.setLayoutParams(textParams);
		headerBar.tvHeaderTitleLR.setTextColor(Color.parseColor("#666666"));
		
		int[][] stringId = {
				{
					R.string.clerk_my_photo_list_text1, R.string.clerk_my_photo_list_text2
				}
		};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		bottomCloudBar.setVisibility(View.GONE);
		
		// For the unclassified album the empty text is only a notice; for other albums it gets a
		// click listener, so tapping it opens the add-photo dialog through onClick.
		if (albumName.equals(getResources().getString(R.string.clerk_my_album_list_unclassified))) {
			tvNoContent.setText(R.string.clerk_my_photo_list_no_content_private);
			tvNoContent.setTextColor(getResources().getColor(R.color.list_no_content));
		} else {
			tvNoContent.setOnClickListener(this);
			tvNoContent.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
			tvNoContent.setText(R.string.clerk_my_photo_list_no_content);
		}
		
	}
	
	/**
	 * Each successful call replaces photoList with the server list, or a fresh empty list, and
	 * builds a new adapter over it. refreshList then sets the count and visibility, and the home
	 * and album-list caches are marked changed. Errors go to the handler's default onComplete.
	 */
	public void getPhotoList() {
		showLoading(R.string.system_loading);
		MqPhotoService.getPhotoList(albumId, type, relateId, new QnServiceHandler<MqPhoto>() {
			
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					notifyCacheDataUpdated();
					//PS:这里设置副标题用于占位，不可删除
					headerBar.setSubTitleText("0");
					tvNoContent.setVisibility(View.GONE);
					if (result.list != null && result.list.size() > 0) {
						// The adapter is built on this very list object, so later in-place edits
						// by addPhoto and updatePhoto show up after notifyDataSetChanged.
						photoList = (ArrayList<MqPhoto>) result.list;
					} else {
						photoList = new ArrayList<MqPhoto>();
						tvNoContent.setVisibility(View.VISIBLE);
					}
					
					adapter = new ClerkMyPhotoListAdapter(ClerkMyPhotoListActivity.this, photoList, albumName);
					gvPhotoList.setAdapter(adapter);
					refreshList();
					CacheService.notifyCacheItemChanged(CacheItem.USER_MY_HOME);
					CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Needs the adapter created in getPhotoList's success path. The subtitle shows the photo
	 * count, e.g. 3 photos give "3", and an empty list swaps the grid for the empty text.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
		headerBar.setSubTitleText(String.valueOf(photoList.size()));
		if (photoList.size() == 0) {
			tvNoContent.setVisibility(View.VISIBLE);
			gvPhotoList.setVisibility(View.GONE);
		} else {
			tvNoContent.setVisibility(View.GONE);
			gvPhotoList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Index 0 starts the system camera with EXTRA_OUTPUT pointing at tempImageFile; index 1 opens
	 * the gallery album picker. Each uses its own request code so onActivityResult can tell them
	 * apart.
	 */
	private void showCameraDialog() {
		final String[] moreOption = { getResources().getString(R.string.btn_camera), "相片添加" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(moreOption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
					startActivityForResult(takePhoto, REQUEST_CODE_PHOTO_TAKE);
				} else if (which == 1) {
					Intent intent = new Intent(ClerkMyPhotoListActivity.this, GalleryAlbumListActivity.class);  
					startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);  
				}
			}
		}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Refills albumList in place with the user's albums for relateId and inserts an unclassified
	 * album with a null id at index 0, so the list is never empty after a successful call. The
	 * adapter is notified only if getPhotoList has already built it.
	 */
	private void getAlbumList() {
		showLoading(R.string.system_loading);
		MqAlbumService.getAlbumList(MqAlbumService.TYPE_USER, relateId, null, new QnServiceHandler<MqAlbum>() {

			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					albumList.clear();
					if (result.list != null && result.list.size() > 0) {
						albumList.addAll(result.list);
					}
					
					MqAlbum mqAlbum = new MqAlbum();
					mqAlbum.type = MqAlbumService.TYPE_USER;
					mqAlbum.relateId = relateId;
					mqAlbum.setId(null);
					mqAlbum.name = getResources().getString(R.string.clerk_my_album_list_unclassified);
					albumList.add(0, mqAlbum);
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result except camera capture needs data; the capture is read from tempImageFile,
		// so it is let through even when data is null.
		if (!(requestCode == REQUEST_CODE_PHOTO_TAKE) && data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_PHOTO_TAKE && resultCode == RESULT_OK) {
			String picPath = tempImageFile.getPath();
			showPhotoEdit(picPath, true);

		} else if (requestCode == REQUEST_CODE_PHOTO_GET && resultCode == RESULT_OK) {
			// The picker returns file paths under EXTRA_STREAM; an empty selection ends here.
			ArrayList<String> mSelected = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
			if (mSelected == null || mSelected.size() == 0) {
				return;
			}

			MultipleUploadPhotoProgressDialog dialog = new MultipleUploadPhotoProgressDialog(this, 
					mSelected, 
					albumId, 
					(byte) 1, 
					R.string.unit_mgt_photo_list_upload_photo_succeed);
			// Max equals the number of picked paths, e.g. 5 picks give 5. Cancelling the dialog
			// marks the album-list cache changed and reloads the photos.
			dialog.setMax(mSelected.size());
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
					getPhotoList();
				}
			});
			dialog.show();

		} else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			try {
				// Decodes the edited temp file and hands the bitmap to addPhoto with albumId; the
				// finally block recycles it whether decoding or the call threw or not.
				bitmap = BitmapFactory.decodeFile(tempImageFile.getPath());
				addPhoto(bitmap, albumId, true);
			} catch (Exception ex) {
				Log.e(ex);
			} finally {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// mqPhoto must already hold the photo being renamed; an unchanged name returns without
			// a server call.
			if (bundle.getString("value").equals(mqPhoto.name)) {
				return;
			}
			updatePhoto(mqPhoto.getId(), "name", bundle.getString("value"));
			
		}
	}

	private void showPhotoEdit(String picPath, boolean isPhoto) {
		Intent intent = new Intent(this, ClerkPhotoEditActivity.class);
		intent.putExtra("picPath", picPath);
		intent.putExtra("isPhoto", isPhoto);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
	}

	/**
	 * The type argument names the field to change. On success it marks the album-list cache and
	 * the photo-list cache for the photo's album ("0" when it has none), copies the new name onto
	 * each photoList entry with the same id, then calls refreshList.
	 */
	private void updatePhoto(Long photoId, String type, String name) {
		showLoading(R.string.system_loading);
		
		MqPhotoService.updatePhoto(photoId, type, name, new QnServiceHandler<MqPhoto>() {
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.CLERK_PHOTO_LIST, result.entity.albumId == null ? "0" : result.entity.albumId.toString());
					for (MqPhoto photo : photoList) {
						if (photo.getId().equals(result.entity.getId())) {
							photo.name = result.entity.name;
						}
					}
					
					refreshList();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * Uploads one bitmap as type 1 to albumId. On success it marks that album's photo-list cache,
	 * shows a toast and inserts the new photo at index 0 so it appears first in the grid.
	 */
	private void addPhoto(Bitmap bitmap, Long albumId, boolean needCompress) {
		showLoading(R.string.system_loading);
		MqPhotoService.addPhoto(this, null, bitmap, (byte)1, albumId, new QnServiceHandler<MqPhoto>() {
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					CacheService.notifyCacheItemChanged(CacheItem.CLERK_PHOTO_LIST, result.entity.albumId == null ? "0" : result.entity.albumId.toString());
					ViewUtils.showToast("添加照片成功！");
					photoList.add(0, result.entity);
					refreshList();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The header add button and, outside the unclassified album, the empty text both lead to
		// the add-photo dialog.
		if (v == headerBar.btnHeaderRight1 || v == tvNoContent) {
			showCameraDialog();
		}
	}
}
