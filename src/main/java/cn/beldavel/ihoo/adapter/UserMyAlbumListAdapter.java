/*
 * Lists the user's albums with a thumbnail or placeholder and a name, and lets the user open,
 * rename or delete them. Each bound row gets a tap listener that opens ClerkMyPhotoListActivity.
 * For albums with an id, a long press calls showChoseDialog. That dialog and the delete flow cast
 * the context to UserMyAlbumListActivity, so the adapter must be created with that activity.
 * Renaming stores the album id on the activity and opens an edit dialog. Deleting asks for
 * confirmation, then calls MqAlbumService.removeAlbum, and on success drops the album from
 * albumList and refreshes the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkMyPhotoListActivity;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserMyAlbumListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.ArrayList;

public class UserMyAlbumListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor stores the caller's list itself. removeAlbum changes it in place and every
	 * tap sends it whole, so the caller sees those changes.
	 */
	private ArrayList<MqAlbum> albumList;

	public UserMyAlbumListAdapter(Context context, ArrayList<MqAlbum> albumList) {
		this.context = context;
		this.albumList = albumList;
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
		ClerkMyAlbumHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.user_my_album_list_row);

			holder = new ClerkMyAlbumHolder();
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);

			view.setTag(holder);
		} else {
			holder = (ClerkMyAlbumHolder) view.getTag();
		}

		if (holder == null)
			return view;

		final MqAlbum album = albumList.get(position);

		// 将图片设置到 ImageView 上.
		// 如果 ImageView 上有图片存在, 则将原有图片清空(设置为 null)
		if (album.picInfo != null && !album.picInfo.equals("")) {
			// 清除原有的图片
			holder.ivPic.setImageBitmap(null);
			ImageManager.loadImageM(album.picInfo, holder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB,
					((IHooActivity) context).getWindowManager(), null, null);
		} else {
			// 本地的图片标记
			holder.ivPic.setTag(R.id.tag_imageUrlLoading, "local");

			// 将图片设置到 ImageView 上
			if (album.getId() != null) {
				// 不是默认的相册则使用实际资源的相册图片
				holder.ivPic.setImageResource(R.drawable.btn_new_album);
			} else {
				// An album with no id gets the unclassified icon; the long-press handler below
				// also leaves these albums out of renaming and deleting.
				holder.ivPic.setImageResource(R.drawable.ic_album_unclassified_136);
			}
		}

		// 设置相册名称
		if (album.getId() != null && album.name != null && !album.name.equals("")) {
			holder.tvName.setText(album.name);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
		} else {
			holder.tvName.setText("");
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClerkMyPhotoListActivity.class);
				Bundle bundle = new Bundle();
				// The next screen receives the whole albumList as "data", together with the tapped
				// album's type, relateId, id and name.
				bundle.putSerializable("data", albumList);
				intent.putExtras(bundle);
				intent.putExtra("type", album.type);
				intent.putExtra("relateId", album.relateId);
				intent.putExtra("albumId", album.getId());
				intent.putExtra("albumName", album.name);
				context.startActivity(intent);
			}
		});

		// 长按事件处理
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 默认相册列表不能修改和删除
				if (album.getId() == null) {
					// Only this branch returns false, so here the long press is not reported as consumed.
					return false;
				}
				// 如果允许修改和删除,则显示重命名/删除选择框
				showChoseDialog(album);
				return true;
			}
		});
		return view;
	}

	private void showChoseDialog(final MqAlbum album) {
		// The order of these items fixes the meaning of which in onClick: index 0 renames and
		// index 1 deletes.
		String[] choseList = new String[] { context.getResources().getString(R.string.btn_rename),
				context.getResources().getString(R.string.btn_delete) };

		AlertDialog dialog = new AlertDialog.Builder((UserMyAlbumListActivity) context).setTitle("选择")
				.setItems(choseList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// 进行相册重命名操作
							((UserMyAlbumListActivity) context).albumId = album.getId();
							// The album id is left in the activity's albumId field, then the edit
							// dialog opens with the current name filled in. No rename request is
							// made in this adapter.
							DialogUtils.showEditTextDialog((UserMyAlbumListActivity) context,
									116, DialogEditTextActivity.TYPE_SINGLE_TEXT, context.getResources()
											.getString(R.string.dialog_edit_rename_title), "", context
											.getResources().getString(R.string.dialog_edit_rename_hint), album.name,
									true, "", 15, context.getResources().getString(R.string.btn_modify));
						} else if (which == 1) {
							// 进行相册删除操作
							ViewUtils.alert(album.name, MqCategoryService.getUISchemeString(R.string.class,
									"clerk_my_album_list_delete_text"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									removeAlbum(album);
								}
							});
						}
					}
				}).create();

		// setCanceledOnTouchOutside is called after show, so a tap outside the dialog dismisses it
		// without a choice.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void removeAlbum(final MqAlbum album) {
		((UserMyAlbumListActivity) context).showLoading(R.string.system_loading);
		MqAlbumService.removeAlbum(album.getId(), new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				((UserMyAlbumListActivity) context).hideLoading();
				// An empty errCode means success: the album is removed from the shared list and
				// notifyDataSetChanged redraws the rows. Any other code goes to the base handler's
				// onComplete. The loading indicator is hidden in both cases.
				if (result.errCode.equals("")) {
					// 修改的业务处理
					albumList.remove(album);
					// 提示删除的UI
					ViewUtils.showToast("删除相册成功！");
					notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	private class ClerkMyAlbumHolder {
		public ImageView ivPic;
		public TextView tvName;
	}
}
