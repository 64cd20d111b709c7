/*
 * Shows the photos of one unit album in a grid, under a header with the album name, the photo
 * count and a phone button, and lets the clerk add photos and set the album's phone number.
 * onCreate reads the album, or only its id, from the intent and ties the cache check to that album
 * before loading the album list. onResume reloads the photos only when that cache has expired.
 * Each server call reports back through a QnServiceHandler callback, which updates photoList,
 * album and the header views and then calls refreshList to resync the phone icon and the count.
 * Results from the camera, gallery, photo editor, name editor and phone editor all come back
 * through onActivityResult, which branches on the request code.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtPhotoListAdapter;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqPhotoService;
import cn.beldavel.ihquan.view.MultipleUploadPhotoProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class UnitMgtPhotoListActivity extends IHooActivity implements
		View.OnClickListener {
	/**
	 * Id of the listed album: the passed album's id, or else the "id" extra, which defaults to 0.
	 */
	private Long albumId;
	private GridView gvPhotoList;
	private TextView tvNoContent, tvHeaderTitle,tvHeaderTitleLD, tvHeaderSubTitle;
	private Button btnHeaderRight2,btnHeaderRight1;
	private RelativeLayout rlBack;
	/**
	 * Photo whose name is being edited; onActivityResult compares the returned name with its name
	 * and passes its id to updatePhoto.
	 */
	public MqPhoto mqPhoto;
	/**
	 * Album shown in the header. It may stay null, and then the title and adapter fall back to the
	 * intent's "name" extra.
	 */
	public MqAlbum album;
	private UnitMgtPhotoListAdapter adapter;
	/**
	 * getPhotoList replaces this list as a whole and addPhoto prepends to it; refreshList shows
	 * its size as the subtitle.
	 */
	public ArrayList<MqPhoto> photoList = new ArrayList<MqPhoto>();
	/**
	 * Holds the server's albums plus a shortcut entry with a null id at index 0.
	 */
	public ArrayList<MqAlbum> albumList = new ArrayList<MqAlbum>();
	/**
	 * The camera writes its image here, and the edited image is decoded from here after
	 * REQUEST_CODE_PHOTO_EDIT returns.
	 */
	private final File tempImageFile = ImageUtils.getTempImageFile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_photo_list);
		Bundle param = getIntent().getExtras();
		// A passed album takes precedence; otherwise only the id is known, and album may be filled
		// in later from the server list.
		if (param.containsKey("album")) {
			album = (MqAlbum) param.getSerializable("album");
			albumId = album.getId();
		} else {
			albumId = getIntent().getLongExtra("id", 0l);
		}
		// Keys the expiry check in onResume, and notifyCacheDataUpdated, to this album's
		// SHOP_PHOTO_LIST entry.
		setCacheInfo(albumId, CacheItem.SHOP_PHOTO_LIST);
		this.getAlbumList();
		initView();
	}

	protected void onResume() {
		super.onResume();
		// Photos are refetched only when the cache is expired, so returning from another screen
		// reloads them only after something flagged the list as changed.
		if (isCacheExpired()) {
			getPhotoList();
		}
	}

	private void initView() {
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle = (TextView) findViewById(R.id.tvHeaderSubTitle);
		tvHeaderTitleLD = (TextView) findViewById(R.id.tvHeaderTitleLD);
		btnHeaderRight1 = (Button) findViewById(R.id.btnHeaderRight1);
		btnHeaderRight2 = (Button) findViewById(R.id.btnHeaderRight2);
		gvPhotoList = (GridView) findViewById(R.id.gvPhotoList);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		btnHeaderRight2.setOnClickListener(this);
		tvNoContent.setOnClickListener(this);
		btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * 初始化显示头部相册信息
	 */
	private void initAlbumInfo() {
		// The title falls back to the intent's "name" extra when there is no album or its name is
		// empty.
		final boolean stringIsEmpty = (album == null || StringUtils
				.stringIsEmpty(album.name));
		tvHeaderTitle
				.setText(stringIsEmpty ? getIntent().getStringExtra("name")
						: album.name);
		tvHeaderSubTitle.setVisibility(View.VISIBLE);
		btnHeaderRight2.setBackgroundResource(R.drawable.btn_add_picture);
		tvHeaderSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_size_eq_60px));
		tvHeaderTitleLD.setText(MoUserService.getCurrentUser().mqClerk.unitName);
		rlBack.setVisibility(View.VISIBLE);
		rlBack.setOnClickListener(this);
		// The phone button is hidden for an album without an id, such as the unclassified
		// placeholder built in getAlbumList; otherwise its icon shows add or edit depending on
		// whether tel is set.
		if (album == null || album.getId() == null) {
			btnHeaderRight1.setVisibility(View.GONE);
		}else{
			btnHeaderRight1.setVisibility(View.VISIBLE);
			if(album.tel == null || album.tel.equals("")){
				btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_phone);
			}else{
				btnHeaderRight1.setBackgroundResource(R.drawable.btn_edit_phone);
			}
		}
	}

	// 获取相册列表
	private void getAlbumList() {
		showLoading(R.string.system_loading);
		MqAlbumService.getAlbumList(MqAlbumService.TYPE_UNIT, MoUserService
				.getCurrentUser().mqClerk.unitId, null,
				new QnServiceHandler<MqAlbum>() {
					public void onComplete(QnServiceResult<MqAlbum> res) {
						hideLoading();
						// An empty errCode means success; any other code is passed to the base
						// handler.
						if (res.errCode.equals("")) {
							notifyCacheDataUpdated();
							albumList.clear();
							if (res != null && res.list != null
									&& res.list.size() > 0) {
								albumList.addAll(res.list);
								// Searches the list for the album whose id equals albumId; if none
								// matches, album keeps its previous value.
								if (albumId != null) {
									for (MqAlbum alb : res.list) {
										if (alb.getId().longValue() == albumId.longValue()) {
											album = alb;
											break;
										}
									}
								}
								else {
									album = new MqAlbum();
									album.name = getResources().getString(
											R.string.clerk_my_album_list_unclassified);
								}
							}
							// The header is filled in even when the server returned no albums.
							initAlbumInfo();
							// A shortcut entry with a null id for the unit's unclassified photos
							// goes in at index 0 on every success, after the lookup above, so it
							// can never be picked as album.
							MqAlbum shortcutAlbum = new MqAlbum();
							shortcutAlbum.type = MqAlbumService.TYPE_UNIT;
							shortcutAlbum.relateId = MoUserService
									.getCurrentUser().mqClerk.unitId;
							shortcutAlbum.name = getResources().getString(
									R.string.unit_mgt_album_list_unclassified);
							shortcutAlbum.setId(null);
							albumList.add(0, shortcutAlbum);
							refreshList();
						} else {
							super.onComplete(res);
						}

					}

				});
	}

	// 获取图片列表
	public void getPhotoList() {
		showLoading(R.string.system_loading);
		// The type code 3 is the same one passed by addPhoto and by the multi-upload dialog.
		MqPhotoService.getPhotoList(albumId, (byte) 3, MoUserService
				.getCurrentUser().mqClerk.unitId,
				new QnServiceHandler<MqPhoto>() {
					public void onComplete(QnServiceResult<MqPhoto> res) {
						hideLoading();
						if (res.errCode.equals("")) {
							notifyCacheDataUpdated();
							// The empty-state view is hidden first and shown again only when no
							// photos came back. When albumId is 0 it also gets a neutral colour
							// and fixed text.
							tvNoContent.setVisibility(View.GONE);
							tvHeaderSubTitle.setText("0");
							if (res != null && res.list != null
									&& res.list.size() > 0) {
								photoList = (ArrayList<MqPhoto>) res.list;
							} else {
								photoList = new ArrayList<MqPhoto>();
								tvNoContent.setVisibility(View.VISIBLE);
								if(albumId.longValue() == 0){
									tvNoContent.setTextColor(getResources().getColor(R.color.list_no_content));
									tvNoContent.setText("暂无图片");
								}
							}
							// A new adapter is built on each load because photoList is replaced
							// rather than changed in place.
							adapter = new UnitMgtPhotoListAdapter(
									UnitMgtPhotoListActivity.this, photoList,
									album == null ? getIntent().getStringExtra(
											"name") : album.name);
							gvPhotoList.setAdapter(adapter);
							refreshList();
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(res);
						}
					}

				});
	}

	/**
	 * Chooses the edit-phone icon when album has a non-empty tel and the add-phone icon otherwise,
	 * then shows the photo count. Every path that changes photoList or album calls this.
	 */
	public void refreshList() {
		if (album!= null && album.tel != null && !album.tel.equals("")) {
			btnHeaderRight1.setBackgroundResource(R.drawable.btn_edit_phone);
		} else {
			btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_phone);
		}
		tvHeaderSubTitle.setText(String.valueOf(photoList.size()));
	}

	private void showCameraDialog() {
		// Index 0 is the camera and index 1 is the gallery; the click handler below branches on
		// these positions.
		final String[] from = { getResources().getString(R.string.btn_camera),getResources().getString(R.string.btn_image) };
		final AlertDialog dialog = new AlertDialog.Builder(
				UnitMgtPhotoListActivity.this).setTitle("选择").setItems(from,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image into tempImageFile instead of
							// returning it in the result intent, which is why onActivityResult
							// lets this request through with null data.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(tempImageFile));
							startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
						}else if (which == 1) {
							Intent intent = new Intent(UnitMgtPhotoListActivity.this, GalleryAlbumListActivity.class);
							startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
						}
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera request may return without a data intent; any other request arriving
		// with null data is ignored.
		if (requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_PHOTO_TAKE && resultCode == RESULT_OK) {
			// A captured photo goes to the editor first; the upload happens when
			// REQUEST_CODE_PHOTO_EDIT returns.
			showPhotoEdit(tempImageFile.getPath(), true);
		}else if (requestCode == REQUEST_CODE_PHOTO_GET && resultCode == RESULT_OK) {
			ArrayList<String> imagePaths = data
					.getStringArrayListExtra(Intent.EXTRA_STREAM);
			if (imagePaths == null || imagePaths.size() == 0) {
				return;
			}
			// 启动上传多个图片的进度窗口
			final MultipleUploadPhotoProgressDialog dlg = new MultipleUploadPhotoProgressDialog(
					UnitMgtPhotoListActivity.this, imagePaths, albumId,
					(byte) 3, R.string.unit_mgt_photo_list_upload_photo_succeed);
			dlg.setMax(imagePaths.size());
			// The photo list is reloaded, and the album, menu and home caches are flagged, only
			// when the progress dialog is cancelled.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
					getPhotoList();
					CacheService
							.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
					CacheService
							.notifyCacheItemChanged(CacheItem.UNIT_HOME);
				}
			});
			dlg.show();
		} else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK) {
			Bitmap bmp = null;
			try {
				// The finally block recycles the bitmap once addPhoto has returned or thrown.
				bmp = BitmapFactory.decodeFile(tempImageFile.getPath());
				addPhoto(bmp, albumId, false);
			} catch (Exception e) {
				Log.e(e);
			} finally {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// 图片名称编辑后返回
			if (bundle.getString("value").equals(mqPhoto.name)) {
				return;
			}
			updatePhoto(mqPhoto.getId(), "name",
					bundle.getString("value"));
		}else if (requestCode == 100 && resultCode == RESULT_OK) {
			if (album.tel != null && !album.tel.equals("")) {
				if (data.getStringExtra("value").equals(album.tel)) {
					return;
				}
			}
			updateAlbum(album.getId(),"tel",data.getStringExtra("value"));
		}
	}

	private void showPhotoEdit(String picPath, boolean isPhoto) {
		Intent intent = new Intent(UnitMgtPhotoListActivity.this,
				ClerkPhotoEditActivity.class);
		intent.putExtra("picPath", picPath);
		intent.putExtra("isPhoto", isPhoto);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
	}

	/**
	 * On success this flags the album list and the photo-list cache of the photo's album ("0" when
	 * it has no album id), then copies the new name into every entry with the same id.
	 */
	private void updatePhoto(Long id, String key, String value) {
		showLoading(R.string.system_loading);
		MqPhotoService.updatePhoto(id, key, value,
				new QnServiceHandler<MqPhoto>() {
					public void onComplete(QnServiceResult<MqPhoto> res) {
						hideLoading();
						if (res.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
							CacheService
									.notifyCacheItemChanged(
											CacheItem.SHOP_PHOTO_LIST,
											res.entity.albumId == null ? "0"
													: res.entity.albumId
															.toString());
							for (MqPhoto aphoto : photoList){
								if (aphoto.getId().equals(res.entity.getId())) {
									aphoto.name = res.entity.name;
								}
							}
							refreshList();
						} else {
							super.onComplete(res);
						}
					}
				});
	}
	
	/**
	 * No loading indicator is shown here. On success the returned tel is stored in album and the
	 * button switches to the edit-phone icon.
	 */
	private void updateAlbum(Long id, String key, String value) {
		MqAlbumService.updateAlbum(id, key, value,
				new QnServiceHandler<MqAlbum>() {
					public void onComplete(QnServiceResult<MqAlbum> res) {
						if (res.errCode.equals("")) {
							album.tel = res.entity.tel;
							btnHeaderRight1.setBackgroundResource(R.drawable.btn_edit_phone);
						} else {
							super.onComplete(res);
						}
					}
				});
	}

	/**
	 * On success the new photo goes to the head of photoList so it shows first, and the
	 * album-list, photo-list, menu and home caches are flagged.
	 */
	private void addPhoto(Bitmap bmp, Long aid, final boolean isBigPic) {
		showLoading(R.string.system_loading);
		MqPhotoService.addPhoto(this, null, bmp, (byte) 3,
				aid, new QnServiceHandler<MqPhoto>() {
					public void onComplete(QnServiceResult<MqPhoto> res) {
						hideLoading();
						if (res.errCode.equals("")) {
							CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
							CacheService.notifyCacheItemChanged(
											CacheItem.SHOP_PHOTO_LIST,
											res.entity.albumId == null ? "0"
													: res.entity.albumId
															.toString());
							CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
							CacheService.notifyCacheItemChanged(CacheItem.UNIT_HOME);
							ViewUtils.showToast("添加照片成功！");
							photoList.add(0, res.entity);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							refreshList();							
						} else {
							super.onComplete(res);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			finish();
		} else if (v == btnHeaderRight2 || v == tvNoContent) {
			showCameraDialog();
		} else if (v == btnHeaderRight1) {
			// Add mode sends only the type. Edit mode also passes the current phone, album.callAll
			// as the count, and the creation date formatted as MM-dd.
			Intent intent = new Intent(this, UnitMgtPhotoPhoneEditActivity.class);
			if (album.tel == null || album.tel.equals("")) {
				intent.putExtra("type", UnitMgtPhotoPhoneEditActivity.TYPE_ADD);
			} else {
				intent.putExtra("type", UnitMgtPhotoPhoneEditActivity.TYPE_EDIT);
				intent.putExtra("phone", album.tel);
				intent.putExtra("count", album.callAll);
				intent.putExtra("date", DateTimeUtils.formatDateByPattern(album.createTime,"MM-dd"));
			}
			startActivityForResult(intent, UnitMgtPhotoPhoneEditActivity.INTENT_TYPE_PHONE);
		}
	}

}
