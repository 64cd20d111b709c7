/*
 * Shows an album's photos as list rows, each with a thumbnail, an optional name caption and a GIF
 * badge. Tapping a row opens the photo detail screen with the whole list, the host's album list,
 * the row position and the name. Long-pressing opens a three-item menu that edits the caption,
 * moves the photo to another album, or deletes it. The adapter casts its context to
 * UnitMgtPhotoListActivity, so that must be the host: it reads albumList, writes mqPhoto and calls
 * showLoading, hideLoading and refreshList on it. Deletion changes the shared photoList in place
 * before the activity is asked to refresh.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoDetailActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.ArrayList;
import java.util.List;

public class UnitMgtPhotoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and not copied, so a photo removed by removePhoto is also gone from the
	 * caller's list.
	 */
	private ArrayList<MqPhoto> photoList;
	/**
	 * Used only as the "name" extra for the detail screen.
	 */
	private String name;
	public UnitMgtPhotoListAdapter(Context context, ArrayList<MqPhoto> photoList, String name) {
		super();
		this.context = context;
		this.photoList = photoList;
		this.name=name;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes for later rows when an earlier photo is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ShopMgtPhotoListHolder holder;
		
		// Only a newly built row looks up its views; a recycled row gets the holder stored in its
		// tag.
		if (null == view) {
			view = ViewUtils.buildView(R.layout.unit_mgt_photo_list_row);
			holder = new ShopMgtPhotoListHolder();
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
			holder.ivGif = (ImageView) view.findViewById(R.id.ivGif);
			view.setTag(holder);
		} else {
			holder = (ShopMgtPhotoListHolder) view.getTag();
		}

		// Guards against a recycled view whose tag holds no holder.
		if (null == holder)
			return view;

		final MqPhoto photo = photoList.get(position);
		// Both branches set visibility, so a recycled row never keeps the caption of the photo it
		// showed before.
		if(photo.name!=null && !photo.name.equals("")){
			holder.tvText.setText(photo.name);
			holder.tvText.setVisibility(View.VISIBLE);
		}else
		{
			holder.tvText.setVisibility(View.GONE);
		}
		
		// The context must also be an IHooActivity; any other context fails this cast with a
		// ClassCastException.
		ImageManager.loadImageM(photo.picInfo, holder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity)this.context).getWindowManager(), null, null);
		// Whether the badge shows is decided from the original-size URL, not from the thumbnail.
		initGIF(PicInfoManager.getPicUrl(photo.picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL), holder.ivGif);
		// The listeners are set again on every bind, so they capture this bind's position and
		// photo rather than those of an earlier use of a recycled row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UnitMgtPhotoDetailActivity.class);
				Bundle b=new Bundle();
				// The detail screen receives the full list plus the position, not just the tapped
				// photo.
				b.putSerializable("data",photoList);
				b.putSerializable("albumList", ((UnitMgtPhotoListActivity)context).albumList);
				intent.putExtras(b);
				intent.putExtra("position", position);
				intent.putExtra("name", name);
				context.startActivity(intent);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDialog(photo);
				// Returning true consumes the long press, so the row's click listener does not
				// fire when the finger is released.
				return true;
			}
		});
		return view;
	}

	private void showDialog(final MqPhoto photo) {
		// The order of these labels fixes the `which` indices tested below: 0 edits, 1 moves and 2
		// deletes.
		final String[] items = new String[] {
				context.getResources().getString(R.string.btn_photo_info),
				context.getResources().getString(R.string.btn_photo_move),
				context.getResources().getString(R.string.btn_photo_delete)
		};
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					((UnitMgtPhotoListActivity)context).mqPhoto = photo;
					DialogUtils.showEditTextDialog((UnitMgtPhotoListActivity)context, 
							DialogEditTextActivity.REQUEST_CODE_INTRO, 
							DialogEditTextActivity.TYPE_MULTI_TEXT, 
							context.getResources().getString(R.string.dialog_edit_photo_intro_title), 
							"", 
							context.getResources().getString(R.string.dialog_edit_photo_intro_hint), 
							photo.name, true, 
							"", 
							140,
							context.getResources().getString(R.string.btn_add));
				} else if (which == 1) {
					showAlbumListDialog(context,((UnitMgtPhotoListActivity) context).albumList,photo);
				} else if (which == 2) {
					removePhoto(photo);
				}
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("选择")
				.setItems(items, onClickListener).create();
		dialog.show();
		// Applied after show(), on the dialog that is already visible.
		dialog.setCanceledOnTouchOutside(true);
	}

	private void removePhoto(final MqPhoto photo) {
		((UnitMgtPhotoListActivity)context).showLoading(R.string.system_loading);
		// The loading indicator shown above is hidden first in the callback, on success and on
		// failure alike.
		MqPhotoService.removePhoto(photo.getId(), new QnServiceHandler<MqPhoto>(){
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result) {
				((UnitMgtPhotoListActivity)context).hideLoading();
				// An empty errCode means success; any other code goes to the handler's default
				// onComplete.
				if(result.errCode.equals("")){
					photoList.remove(photo);
					ViewUtils.showToast("删除成功！");
					// Marks the album list and this album's photo list as changed, because both
					// reflect the removed photo.
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_PHOTO_LIST, photo.albumId.toString());
					((UnitMgtPhotoListActivity)context).refreshList();
				}else{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * The context parameter shadows the field. The dialog is built with an empty item array and
	 * shown, and then the list view's adapter is replaced with AlbumListAlertAdapter. That adapter
	 * receives the dialog and the photo.
	 */
	private void showAlbumListDialog(final Context context, final List<MqAlbum> mqAlbumList, final MqPhoto photo) {
		AlertDialog itemDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.clerk_my_photo_list_alert_title)
				.setItems(new String[] {}, null).create();
		itemDialog.show();
		itemDialog.setCanceledOnTouchOutside(true);
		itemDialog.getListView().setAdapter(new AlbumListAlertAdapter(mqAlbumList, context, itemDialog, photo,false));
		itemDialog.setCanceledOnTouchOutside(true);
	}
	
	private class ShopMgtPhotoListHolder {
		public TextView tvText;
		public ImageView ivPic;
		public ImageView ivGif;
	}
	
	/**
	 * The badge shows only for a GIF URL. An empty URL hides it.
	 */
	private void initGIF(String url,ImageView ivGif){
		if(StringUtils.stringIsNotEmpty(url)){
			if(ImageUtils.isGifFile(url)){
				ivGif.setVisibility(View.VISIBLE);
			}else{
				ivGif.setVisibility(View.GONE);
			}
		}else{
			ivGif.setVisibility(View.GONE);
		}
	}
}
