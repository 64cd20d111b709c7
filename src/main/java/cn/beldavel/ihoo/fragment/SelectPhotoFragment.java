/*
 * Collects up to maxCanSelect pictures in selectedList, each entry a local file path or a
 * picture-info string. Pictures come from the gallery, whose result replaces the whole list, or
 * from the camera, whose capture passes through UnitPhotoEditActivity before addPic stores it.
 * After each change refreshPicList rebuilds the grid adapter, adds an empty-string entry that the
 * grid shows as the add button while under the limit, resizes the container and fires
 * ChangeInterface. getSelectPicsPath returns the stored pictures joined with "|".
 */
package cn.beldavel.ihoo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitPhotoEditActivity;
import cn.beldavel.ihoo.adapter.MultipleUploadPicListAdapter;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPhotoFragment extends IFragment {

	
	

	private GridView gvPhotos;
	private ImageView ivPic;
	/**
	 * Default 9; arguments can override it, but a matching icon is set only for 9 and 5.
	 */
	private int maxCanSelect = 9;// 用户最多选择图片数量
	/**
	 * Null until the first picture; after refreshPicList it may end with one "" entry used as the
	 * add slot.
	 */
	private ArrayList<String> selectedList = null;
	private MultipleUploadPicListAdapter adapter;
	
	/**
	 * Index of the temp file read back after the camera and edit steps; both branches use this
	 * same value.
	 */
	private int tempSn = 1;
	private String replacePic = null;
	private ChangeInterface changeInterface;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		view = inflater.inflate(R.layout.select_photo_fragment, container, false);
		
		ivPic = (ImageView) view.findViewById(R.id.ivPic);
		gvPhotos = (GridView) view.findViewById(R.id.gvPhotos);
		if (getArguments() != null) {
			Bundle bd = getArguments();
			// Falls back to 9 when the argument is absent.
			maxCanSelect = bd.getInt("maxCanSelect", 9);
			if (maxCanSelect == 9) {
				ivPic.setImageResource(R.drawable.ic_photo_x9_s);
			} else if (maxCanSelect == 5) {
				ivPic.setImageResource(R.drawable.ic_photo_x5_s);
			}
		}
		
		
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageMenu(null);
			}
		});
		return view;
	}

	/**
	 * 打开页面后，初始化之前选取的图片
	 * @param picInfo
	 */
	public void initPicInfo(String picInfo) {
		// Empty input leaves the list untouched; otherwise entries are appended to any already
		// held.
		if (!StringUtils.stringIsNotEmpty(picInfo))
			return;
		
		if (selectedList == null) {
			selectedList = new ArrayList<String>();
		}
		
		// Each array element is stored re-serialised as its own JSON string; only the first 18 are
		// kept, so a 20-element array adds 18, and a parse error logs and keeps what was added so
		// far.
		if (ImageManager.hasMultiPic(picInfo)) {
			try {
				JSONArray array = new JSONArray(picInfo);
				for (int i = 0; i < array.length(); i++) {
					if (i < 18) {// 最多不能超过18张图片
						JSONObject object = array.getJSONObject(i);
						selectedList.add(object.toString());
					}
				}
			} catch (Exception e) {
				Log.e(e);
			}
		} else {
			selectedList.add(picInfo);
		}
		refreshPicList();
	}

	public interface ChangeInterface{
		public void change(boolean hasPic);
	}
	
	public void setChangeInterface(ChangeInterface changeInterface) {
		this.changeInterface = changeInterface;
	}

	/**
	 * 点击添加图片，显示选项
	 */
	private void showImageMenu(String pic) {
		
		IDialogItem takePic2 = new IDialogItem() {
			@Override
			public void getTitleSize() {
				
			}
			@Override
			public String getTitle() {
				return getString(R.string.common_menu_from_camera);
			}

			@Override
			public void onClick(DialogInterface dialog) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(ImageUtils.getTempImageFile());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, IHooActivity.REQUEST_CODE_PHOTO_TAKE);
			}
		};
		

		IDialogItem imageItem = new IDialogItem() {
			@Override
			public void getTitleSize() {
				
			}
			@Override
			public String getTitle() {
				return getString(R.string.common_menu_from_image);
			}

			@Override
			public void onClick(DialogInterface dialog) {
				onAddPicClick();
			}
		};
		
		// The view option appears only when a picture was tapped; tapping the empty add icon
		// passes null and offers just camera and gallery.
		IDialogItem[] items = null;
		if (StringUtils.stringIsNotEmpty(pic)) {
			IDialogItem watchPic = new IDialogItem() {
				@Override
				public void getTitleSize() {}

				@Override
				public String getTitle() {
					return getString(R.string.common_menu_show_image);
				}

				@Override
				public void onClick(DialogInterface dialog) {
					IHooActivity.showImgViewerDialog(mActivity, pic);
				}
			};
			items = new IDialogItem[] { takePic2, imageItem, watchPic };
		} else {
			items = new IDialogItem[] { takePic2, imageItem };
		}
		DialogUtils.showDialogPopupWindow(getActivity(), null, items, null, null);
	}

	/**
	 * 刷新图片列表的显示
	 */
	private void refreshPicList() {
		// Drops the previous add-slot entry before recounting; remove(Object) removes only the
		// first "".
		if (selectedList != null && selectedList.size() != 0)
			selectedList.remove("");
		RelativeLayout rlPhoto = (RelativeLayout) view.findViewById(R.id.rlPhoto);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rlPhoto.getLayoutParams();
		if (selectedList == null || selectedList.size() == 0) {// 暂无图片可显示
			gvPhotos.setVisibility(View.GONE);
			ivPic.setVisibility(View.VISIBLE);
			layoutParams.height = ViewUtils.dip2px(76.66f);
		} else {
			gvPhotos.setVisibility(View.VISIBLE);
			ivPic.setVisibility(View.GONE);
			// The add slot is added only below the limit, e.g. with maxCanSelect 9 and 9 pictures,
			// no add button is shown.
			if (selectedList.size() < maxCanSelect)
				// 最后添加空字串，为了在显示时显示添加其他图片按钮
				selectedList.add("");
			adapter = new MultipleUploadPicListAdapter(mActivity, selectedList,
					new MultipleUploadPicListAdapter.MultipleUploadPicListener() {
				@Override
				public void onAddPicClick() {
					SelectPhotoFragment.this.onAddPicClick();
				}
				
				@Override
				public void onDeletePic(String picInfo) {
					SelectPhotoFragment.this.onDeletePic(picInfo);
				}
				
				@Override
				public void onViewPic(String picInfo) {
					SelectPhotoFragment.this.onViewPic(picInfo);
				}
			}, maxCanSelect);
			gvPhotos.setAdapter(adapter);
			// Sizes count the add slot: up to 5 entries gives 76.66dp, up to 10 gives 144dp, and
			// beyond that each further row of three adds 60.33dp, e.g. 12 entries gives 144 + (4 −
			// 2) × 60.33 = 264.66dp.
			if (selectedList.size() <= 5) {
				layoutParams.height = ViewUtils.dip2px(76.66f);
			} else if (selectedList.size() <= 10) {
				layoutParams.height = ViewUtils.dip2px(144.0f);
			} else {
				float value = 144.0f + (float) ((Math.ceil(selectedList.size() / 3.0) - 2) * 60.33f);
				layoutParams.height = ViewUtils.dip2px(value);
			}
		}
		rlPhoto.setLayoutParams(layoutParams);
		if (changeInterface != null) {
			// The count includes the add slot, so any non-empty list reports true and only an
			// empty or null list reports false.
			changeInterface.change(selectedList != null && selectedList.size() > 0 ? true : false);
		}
	}

	

	
	/**
	 * 点击添加图片
	 */
	public void onAddPicClick() {
		Intent intent = new Intent(mActivity, GalleryAlbumListActivity.class);
		intent.putExtra("maxCanSelect", maxCanSelect);
		// The current list, add slot included, is sent so the gallery can preselect the pictures
		// already chosen.
		intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
		startActivityForResult(intent, IHooActivity.REQUEST_CODE_PHOTO_GET);
	}

	/**
	 * 删除图片后，重新显示列表
	 * @param picInfo
	 */
	public void onDeletePic(String picInfo) {
		if (selectedList == null || selectedList.size() == 0)
			return;
		// Removes the first entry equal to picInfo; refreshPicList then recomputes the add slot
		// and height.
		selectedList.remove(picInfo);
		refreshPicList();
	}

	/**
	 * 重新返回选取的图片
	 * @return
	 */
	public String getSelectPicsPath() {
		// Skips the "" add slot and joins the rest with "|"; entries containing "https:" are
		// reduced to their URL through PicInfoManager, e.g. a local path plus one remote picture
		// gives "path|url".
		StringBuffer picsBuffer = new StringBuffer();
		if (selectedList != null && selectedList.size() > 0) {
			for (String pic : selectedList) {
				// 跳过空串(用于图片列表上的添加按钮)
				if (StringUtils.stringIsEmpty(pic))
					continue;
				if (picsBuffer.length() != 0)
					picsBuffer.append("|");
				if (pic.contains("https:"))// 网络图片取其地址
					picsBuffer.append(PicInfoManager.getPicUrl(pic));
				else
					picsBuffer.append(pic);
			}
		}
		return picsBuffer.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IHooActivity.REQUEST_CODE_PHOTO_GET) {// 从相册选取图片
			if (resultCode == Activity.RESULT_OK) {
				// The gallery result replaces the whole list; if the extra is absent the list
				// becomes null, and refreshPicList treats that as empty.
				selectedList = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
				refreshPicList();
			}
		} else if (requestCode == IHooActivity.REQUEST_CODE_PHOTO_TAKE) {// 拍照获得最终文件
			if (resultCode == Activity.RESULT_OK) {
				File file = ImageUtils.getTempImageFile(tempSn);
				// Builds the loader's cache key for this temp file at the 60.33dp thumbnail size
				// and removes it, so a thumbnail cached earlier under the reused temp path is not
				// shown for the new capture.
				String imgCacheKey = new StringBuffer().append("file://")
						.append(file.getPath()).append("||w:")
						.append(ViewUtils.dip2px(60.33f))
						.append("h:")
						.append(ViewUtils.dip2px(60.33f)).toString();
				AsyncImageLoader.removeCache(imgCacheKey);
				// Source and save path are the same file, so the edited image overwrites the
				// capture that addPic later reads.
				showPhotoEdit(file.getPath(), true, file.getPath());
			}
		} else if (requestCode == IHooActivity.REQUEST_CODE_PHOTO_EDIT) {
			if (resultCode == Activity.RESULT_OK) {
				File file = ImageUtils.getTempImageFile(tempSn);
				addPic(file);
			}
		}
	}

	/**
	 * 跳转到图片编辑页面
	 * @param uri
	 * @param isPhoto 判断进行拍照还是相册
	 * @param savePath 存放图片的路径
	 */
	private void showPhotoEdit(String uri, boolean isPhoto, String savePath) {
		
		Intent intent = new Intent(mActivity, UnitPhotoEditActivity.class);
		intent.putExtra("picPath", uri);
		intent.putExtra("isPhoto", isPhoto);
		intent.putExtra("savePath", savePath);
		startActivityForResult(intent, IHooActivity.REQUEST_CODE_PHOTO_EDIT);
	}
	
	/**
	 * 添加图片
	 * @param file
	 */
	private void addPic(File file) {
		if (selectedList == null)
			selectedList = new ArrayList<String>();
		int selectedPos = -1;
		// 替换指定的图片
		if (replacePic != null) {
			selectedPos = selectedList.indexOf(replacePic);
			replacePic = null;
		}
		if (selectedPos != -1)
			selectedList.set(selectedPos, file.getPath());
		else
			selectedList.add(file.getPath());
		// An append lands after the old "" slot; refreshPicList removes that first "" and puts a
		// new one at the end, keeping the add slot last.
		refreshPicList();
	}

	/**
	 * A grid tap opens the same menu as the add icon but with the view option included.
	 */
	public void onViewPic(final String picInfo) {
		showImageMenu(picInfo);
	}

}
