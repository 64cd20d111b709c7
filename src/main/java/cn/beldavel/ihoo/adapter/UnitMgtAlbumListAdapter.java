/*
 * Shows a grid of albums. A null entry becomes a tile for creating a new album, and an album
 * without an id is shown as the unclassified album. Each bind sets that tile's own listeners: a
 * tap opens the photo list with every non-null album plus the chosen one, and a long press on an
 * album with an id offers rename or delete. Create and rename open an edit-text dialog whose
 * result goes to the hosting activity, and rename first stores the target id on that activity.
 * Delete calls the album service and, on success, removes the album from the shared list and
 * redraws the grid. The context must be a UnitMgtAlbumListActivity, and it is also cast to
 * IHooActivity.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtAlbumListActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.ArrayList;

public class UnitMgtAlbumListAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * Held by reference to the caller's list, and removeAlbum removes from it in place, so the
	 * caller's list shrinks too.
	 */
	private ArrayList<MqAlbum> albumList;

	public UnitMgtAlbumListAdapter(ArrayList<MqAlbum> albumList, Context context) {
		this.albumList = albumList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeMenuHolder homeMenuHolder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
			homeMenuHolder = new HomeMenuHolder();
			homeMenuHolder.ivPic = (RoundedImageView) convertView.findViewById(R.id.ivPic);
			homeMenuHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(homeMenuHolder);
		} else {
			homeMenuHolder = (HomeMenuHolder) convertView.getTag();
		}
		// A row whose tag yields no holder is returned without being bound.
		if (homeMenuHolder == null) {
			return convertView;
		}
		
		final MqAlbum album = albumList.get(position);
		
		// A null entry stands for the "new album" button
		if (album == null) {
			initAddView(homeMenuHolder, convertView);
		} else {
			initAlbumView(homeMenuHolder, album, convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Binds one real album. Both listeners are replaced on every bind, since a recycled row may
	 * still hold listeners from the add tile or from another album.
	 */
	private void initAlbumView(HomeMenuHolder homeMenuHolder, final MqAlbum album, View convertView) {
		// With no picture, a built-in drawable is shown with corner cutting off: the new-album
		// icon for an album with an id, the unclassified icon for one without.
		if (album.picInfo == null || album.picInfo.equals("")) {
			homeMenuHolder.ivPic.setCornerCut(false);
			homeMenuHolder.ivPic.setTag(R.id.tag_imageUrlLoading, "local");
			if (album.getId() != null) {
				homeMenuHolder.ivPic.setImageResource(R.drawable.ic_album_new_90);
			} else {
				homeMenuHolder.ivPic.setImageResource(R.drawable.btn_album_unclassified);
			}
		}	else {
			// Clears any picture a recycled row still shows before loadImageM fills the view with
			// this album's thumbnail.
			homeMenuHolder.ivPic.setImageBitmap(null);
			homeMenuHolder.ivPic.setCornerCut(true);
			ImageManager.loadImageM(album.picInfo, homeMenuHolder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity) context).getWindowManager(), null, null);
		}
		// A missing id or an empty name both display as unclassified. The label is also written
		// back into album.name, so the long-press dialog title and the serialized album carry it.
		if (album.getId() == null || album.name == null || album.name.equals("")) {
			homeMenuHolder.tvName.setText(R.string.clerk_my_album_list_unclassified);
			homeMenuHolder.tvName.setTextColor(Color.parseColor("#5B8EA4"));
			album.name = context.getResources().getString(R.string.clerk_my_album_list_unclassified);
		} else {
			homeMenuHolder.tvName.setText(album.name);
			homeMenuHolder.tvName.setTextColor(Color.parseColor("#333333"));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UnitMgtPhotoListActivity.class);
				Bundle b = new Bundle();
				// Copies only non-null entries, which leaves out the add-tile placeholder, so the
				// photo list receives just real albums under "data".
				ArrayList<MqAlbum> arr = new ArrayList<MqAlbum>();
				for(MqAlbum a : albumList){
					if(a!=null)
						arr.add(a);
				}
				b.putSerializable("data", arr);
				b.putSerializable("album", album);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The unclassified album (no id) gets no rename/delete menu, and returning false
				// leaves the long press unconsumed.
				if (album.getId() == null) {
					return false;
				} else {
					showChoseDialog(album);
				}
				return true;
			}
		});
	}

	/**
	 * Binds the placeholder tile. Clearing the long-click listener stops a recycled album row from
	 * keeping its rename/delete action.
	 */
	private void initAddView(HomeMenuHolder homeMenuHolder, View convertView) {
		homeMenuHolder.tvName.setTextColor(Color.parseColor("#ff6600"));
		homeMenuHolder.ivPic.setImageResource(R.drawable.btn_new_album_90);
		homeMenuHolder.ivPic.setCornerCut(false);
		homeMenuHolder.tvName.setText(R.string.btn_new);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The entered name comes back to UnitMgtAlbumListActivity under
				// REQUEST_CODE_MGT_NEW_ALBUM.
				DialogUtils.showEditTextDialog((UnitMgtAlbumListActivity) context, DialogEditTextActivity.REQUEST_CODE_MGT_NEW_ALBUM, Byte.valueOf("1"), context.getResources().getString(R.string.dialog_edit_new_unit_album_title), "", context.getResources().getString(R.string.dialog_edit_new_unit_album_hint), "", true, "", 15, context.getResources().getString(R.string.btn_new));
			}
		});
		
		convertView.setOnLongClickListener(null);
	}
	
	private class HomeMenuHolder {
		public RoundedImageView ivPic;

		public TextView tvName;
	}
	
	/**
	 * Builds a chooser titled with the album name: index 0 renames, and index 1 asks for
	 * confirmation and then deletes.
	 */
	private void showChoseDialog(final MqAlbum album) {
		String names[] = new String[] { context.getResources().getString(R.string.btn_rename), context.getResources().getString(R.string.btn_delete) };
		AlertDialog alertDialog = new AlertDialog.Builder((UnitMgtAlbumListActivity) context).setTitle(album.name).setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					((UnitMgtAlbumListActivity) context).albumId = album.getId();
					// The rename field is prefilled with the current name, and the result returns
					// under REQUEST_CODE_MGT_ALBUM_NAME to the activity that now holds albumId.
					DialogUtils.showEditTextDialog((UnitMgtAlbumListActivity) context, DialogEditTextActivity.REQUEST_CODE_MGT_ALBUM_NAME, Byte.valueOf("1"), context.getResources().getString(R.string.dialog_edit_rename_title), "", context.getResources().getString(R.string.dialog_edit_new_unit_album_hint), album.name, true, "", 15, context.getResources().getString(R.string.btn_modify));
				} else if (which == 1) {
					// The album is removed only after the user confirms in this second alert.
					ViewUtils.alert(album.name, MqCategoryService.getUISchemeString( R.string.class,
									"clerk_my_album_list_delete_text"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									removeAlbum(album);
								}
							});
				}
			}
		}).create();
		
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Shows the loading indicator, then asks the service to remove the album by id. The handler
	 * hides the indicator before looking at the result.
	 */
	private void removeAlbum(final MqAlbum album){
		((UnitMgtAlbumListActivity) context).showLoading(R.string.system_loading);
		MqAlbumService.removeAlbum(album.getId(), new QnServiceHandler<MqAlbum>(){

			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				((UnitMgtAlbumListActivity) context).hideLoading();
				// An empty error code means success: that same album object is removed from
				// albumList and the grid is redrawn. Any other code is passed to the base
				// handler's onComplete.
				if(result.errCode.equals("")){
					albumList.remove(album);
					ViewUtils.showToast("删除相册成功！");
					notifyDataSetChanged();
				}else
					super.onComplete(result);
			}
			
		});
	}

}
