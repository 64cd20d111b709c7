/*
 * Lists a unit's photo albums in a grid and lets the user add photos, create albums and rename
 * them. onResume reloads the list only when isCacheExpired reports true. The list shared with the
 * adapter is rebuilt with a placeholder first entry and a trailing null. The header camera button
 * offers camera or gallery: a camera shot goes through ClerkPhotoEditActivity and is then uploaded
 * with no album id, while gallery picks are uploaded by a progress dialog. New-album and rename
 * results arrive in onActivityResult as dialog text values, and each is sent to the album service.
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
import android.view.View;
import android.widget.GridView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtAlbumListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqPhotoService;
import cn.beldavel.ihquan.view.MultipleUploadPhotoProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class UnitMgtAlbumListActivity extends IHooActivity implements View.OnClickListener {

    private GridView gvMenu;

    private UnitMgtAlbumListAdapter adapter;

    /**
     * The same instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<MqAlbum> albumList = new ArrayList<MqAlbum>();

    private Long unitId;
    /**
     * Target of a rename: onActivityResult passes its current value to updateAlbum, so it has to
     * hold the chosen album's id by the time the rename dialog returns.
     */
    public Long albumId;
    /**
     * One temp file per activity instance: the camera writes to it, its path goes to the photo
     * editor, and the edited result is decoded from it.
     */
    private final File tempImageFile = ImageUtils.getTempImageFile();

    public static final int RESULTCODE_PHOTO_EDIT = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_album_list);

        // Registers the cache item whose expiry state onResume consults before deciding whether to
        // reload.
        setCacheInfo(new CacheItem[] { CacheItem.SHOP_ALBUM_LIST });

        initView();
        // A missing or zero unitId extra means the current clerk's own unit; loading waits until
        // onResume, so unitId is resolved before the first getAlbumList call.
        unitId = getIntent().getLongExtra("unitId", 0L);
        if (unitId.equals(0L)) {
            unitId = MoUserService.getCurrentClerk().unitId;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCacheExpired()) {
            getAlbumList();
        }
    }

    private void initView() {
        gvMenu = (GridView) findViewById(R.id.gvMenu);

        initHeaderBar();

        // Two rows of two string ids for the bottom bar, which must be set before its initView
        // runs.
        final int[][] s = { { R.string.unit_mgt_album_list_text1, R.string.unit_mgt_album_list_text2 }, { R.string.unit_mgt_album_list_text3, R.string.unit_mgt_album_list_text4 } };

        bottomCloudBar.setStringId(s);
        bottomCloudBar.initView();

        adapter = new UnitMgtAlbumListAdapter(albumList, this);

        gvMenu.setAdapter(adapter);
    }

    private void initHeaderBar() {
        headerBar.setMainTitleText(R.string.unit_mgt_album_list_title);
        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLDB);
        headerBar.setSubTitleText(MoUserService.getCurrentUser().mqClerk.unitName);
        headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_photograph_60);
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }

    private void getAlbumList() {
        showLoading(R.string.system_loading);
        MqAlbumService.getAlbumList(MqAlbumService.TYPE_UNIT, unitId, null, new QnServiceHandler<MqAlbum>() {

            @Override
            public void onComplete(QnServiceResult<MqAlbum> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    // The list is cleared only on success, so a failed load keeps showing the
                    // previous entries.
                    albumList.clear();

                    if (result.list != null && result.list.size() > 0) {
                        albumList.addAll(result.list);
                    }
                    // Builds a placeholder album with a null id, typed to this unit, and puts it
                    // at index 0, then appends null at the end; three server albums give five
                    // entries (placeholder, the three albums, null), and no albums still gives
                    // those two.
                    MqAlbum album = new MqAlbum();
                    album.type = MqAlbumService.TYPE_UNIT;
                    album.relateId = unitId;
                    album.setId(null);
                    albumList.add(0, album);
                    albumList.add(albumList.size(), null);
                    adapter.notifyDataSetChanged();
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == headerBar.btnHeaderRight1) {
            showCameraDialog();
        }
    }

    private void showCameraDialog() {

        // Item order matters: index 0 is the camera and index 1 the gallery, matching the which
        // checks below.
        String[] items = new String[] { getResources().getString(R.string.btn_camera), getResources().getString(R.string.btn_image) };
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {// 拍照
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes the full image into tempImageFile instead of returning it
                    // in the result Intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
                    startActivityForResult(cameraIntent, REQUEST_CODE_PHOTO_TAKE);
                } else if (which == 1) {// 选择单个或多个
                    Intent intent = new Intent(UnitMgtAlbumListActivity.this, GalleryAlbumListActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
                }
            }
        }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 手机系统跳转返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera branch must run even when data is null, because its image arrives through the
        // file rather than the Intent; every other branch needs data.
        if (requestCode == REQUEST_CODE_PHOTO_TAKE || data != null) {
            if (requestCode == REQUEST_CODE_PHOTO_TAKE && resultCode == RESULT_OK) {// 拍摄图片

                showPhotoEdit(tempImageFile.getPath(), true);

            } else if (requestCode == REQUEST_CODE_PHOTO_GET && resultCode == RESULT_OK) {// 多图选中

                ArrayList<String> selectedPaths = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    return;
                }
                // The progress dialog receives all selected paths and its maximum is set to their
                // count, so two picks give a bar of two steps.
                MultipleUploadPhotoProgressDialog dialog = new MultipleUploadPhotoProgressDialog(UnitMgtAlbumListActivity.this, selectedPaths, null, (byte) 3, R.string.unit_mgt_album_list_upload_photo_succeed);
                dialog.setMax(selectedPaths.size());
                dialog.show();

            } else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    // Decodes the image from the same temp file path that was handed to the editor
                    // and uploads it with a null album id; an exception is logged, and finally
                    // recycles the bitmap if one was decoded and is not already recycled.
                    bitmap = BitmapFactory.decodeFile(tempImageFile.getPath());
                    addPhoto(bitmap, null, false);
                } catch (Exception e) {
                    Log.e(e);
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } else if (requestCode == DialogEditTextActivity.REQUEST_CODE_MGT_NEW_ALBUM && resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // An empty name is ignored, so no album is created.
                if (bundle.getString("value")
                        .equals("")) {
                    return;
                }
                addAlbum(bundle.getString("value"));
            } else if (requestCode == DialogEditTextActivity.REQUEST_CODE_MGT_ALBUM_NAME && resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle.getString("value")
                        .equals("")) {
                    return;
                }

                // Renames the album held in the albumId field by sending a new value for its name
                // field.
                updateAlbum(albumId, "name", bundle.getString("value"));
            }
        }
    }

    /**
     * 展示图片编辑
     * 
     * @param picPath 图片路径
     * @param isPhoto true:照相，false:图库选取
     */
    private void showPhotoEdit(String picPath, boolean isPhoto) {
        Intent intent = new Intent(UnitMgtAlbumListActivity.this, ClerkPhotoEditActivity.class);
        intent.putExtra("picPath", picPath);
        intent.putExtra("isPhoto", isPhoto);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
    }

    /**
     * With albumId null the photo is not filed under any album, which the success toast reports as
     * the unclassified album.
     */
    private void addPhoto(Bitmap bitmap, Long albumId, boolean isAvatar) {
        showLoading(R.string.system_loading);
        MqPhotoService.addPhoto(this, null, bitmap, (byte) 3, albumId, new QnServiceHandler<MqPhoto>() {

            @Override
            public void onComplete(QnServiceResult<MqPhoto> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    ViewUtils.showToast("亲，相片添加至未分类相册中了！");
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    private void addAlbum(String albumName) {
        showLoading(R.string.system_loading);
        MqAlbumService.addAlbum(MqAlbumService.TYPE_UNIT, albumName, new QnServiceHandler<MqAlbum>() {

            @Override
            public void onComplete(QnServiceResult<MqAlbum> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    // Reloads the whole list on success, so the new album appears with its server
                    // id and the placeholder entries are rebuilt.
                    getAlbumList();
                } else {
                    super.onComplete(result);
                }
            }

        });
    }

    private void updateAlbum(final Long albumId, String fieldName, String value) {
        showLoading(R.string.system_loading);
        MqAlbumService.updateAlbum(albumId, fieldName, value, new QnServiceHandler<MqAlbum>() {

            @Override
            public void onComplete(QnServiceResult<MqAlbum> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    // Updates only the first album whose id matches, using the name returned by
                    // the server; the placeholder's null id keeps it from matching.
                    for (MqAlbum album : albumList) {
                        if (album.getId() != null && album.getId()
                                .equals(albumId)) {
                            album.name = result.entity.name;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    super.onComplete(result);
                }
            }
        });
    }
}
