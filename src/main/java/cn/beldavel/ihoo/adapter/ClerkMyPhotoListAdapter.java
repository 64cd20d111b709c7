/*
 * Binds a list of MqPhoto items to rows that show a thumbnail, an optional caption and a GIF
 * badge, and turns taps and long presses into actions on the hosting screen. A tap opens the photo
 * detail screen with the whole list and the tapped position. A long press offers three actions:
 * edit the caption, move the photo to another album, or delete it. Several steps cast the context
 * to ClerkMyPhotoListActivity and IHooActivity, so the adapter must be created with that activity,
 * whose albumList and mqPhoto fields it reads and writes. Deletion changes photoList in place and
 * then asks the activity to refresh.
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
import cn.beldavel.ihoo.activity.ClerkMyPhotoDetailActivity;
import cn.beldavel.ihoo.activity.ClerkMyPhotoListActivity;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.ArrayList;
import java.util.List;

/**
 * 店员管理界面-店员相片列表
 * 
 */
public class ClerkMyPhotoListAdapter extends BaseAdapter
{

	private Context				context;
	/**
	 * The caller's list object itself is kept, so the removal in removePhoto is visible to any
	 * other holder of that list, and getCount follows it.
	 */
	private ArrayList<MqPhoto>	photoList;
	/**
	 * Passed unchanged to the detail screen as the "name" extra.
	 */
	private String				name;

	public ClerkMyPhotoListAdapter(Context context, ArrayList<MqPhoto> photoList, String name)
	{
		this.context = context;
		this.photoList = photoList;
		this.name = name;
	}

	@Override
	public int getCount()
	{
		return photoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// New rows get a holder with their three views stored in the tag; recycled rows reuse it,
		// so findViewById runs once per row view.
		if (convertView == null)
		{
			convertView = ViewUtils.buildView(R.layout.clerk_my_photo_list_row);
			ClerkMyPhotoListHolder item = new ClerkMyPhotoListHolder();
			item.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			item.tvText = (TextView) convertView.findViewById(R.id.tvText);
			item.ivGif = (ImageView) convertView.findViewById(R.id.ivGif);
			convertView.setTag(item);
		}
		ClerkMyPhotoListHolder mHolder = (ClerkMyPhotoListHolder) convertView.getTag();

		// A view whose tag holds no holder is returned without binding.
		if (mHolder == null) return convertView;

		final MqPhoto photo = photoList.get(position);

		// A null or empty name hides the caption, so a recycled row never keeps the previous
		// photo's text.
		if (photo.name != null && !photo.name.equals(""))
		{
			mHolder.tvText.setText(photo.name);
			mHolder.tvText.setVisibility(View.VISIBLE);
		}
		else
		{
			mHolder.tvText.setVisibility(View.GONE);
		}
		ImageManager.loadImageM(photo.picInfo, mHolder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity) context).getWindowManager(), null, null);
		// The badge is decided from the original-size URL, not from the thumbnail.
		initGIF(PicInfoManager.getPicUrl(photo.picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL), mHolder.ivGif);
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The detail screen receives the full photo list and the activity's album list as
				// serializable extras, plus the index; for example, tapping the third row sends
				// position 2.
				Intent intent = new Intent(context, ClerkMyPhotoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", photoList);
				bundle.putSerializable("albumList", ((ClerkMyPhotoListActivity) context).albumList);
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				intent.putExtra("name", name);
				context.startActivity(intent);

			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View arg0)
			{
				showDialog(photo);
				// Returning true consumes the long press, so the ordinary click listener does not
				// also fire.
				return true;
			}
		});
		return convertView;
	}

	private void showDialog(final MqPhoto photo)
	{
		// The order of this array fixes the indices handled below: 0 is caption, 1 is move, 2 is
		// delete.
		String[] builderList = { context.getResources().getString(R.string.btn_photo_info_p), context.getResources().getString(R.string.btn_photo_move_p),
				context.getResources().getString(R.string.btn_photo_delete_p) };
		AlertDialog alert = new AlertDialog.Builder(context).setTitle("选择").setItems(builderList, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// For index 0, the photo is stored in the activity's mqPhoto field before the text
				// editor opens, with the photo's current name as its starting text.
				if (which == 0)
				{
					((ClerkMyPhotoListActivity) context).mqPhoto = photo;
					DialogUtils.showEditTextDialog((ClerkMyPhotoListActivity) context, DialogEditTextActivity.REQUEST_CODE_INTRO, DialogEditTextActivity.TYPE_MULTI_TEXT, "相片说明", "", "添加相片说明", photo.name, true, "", 140,
							context.getResources().getString(R.string.btn_add));
				}
				else if (which == 1)
				{
					// With exactly one album there is no other target, so a toast is shown instead
					// of the album picker.
					if (((ClerkMyPhotoListActivity) context).albumList.size() == 1)
					{
						ViewUtils.showToast("没有可以移至的相册");
					}
					else
					{
						showAlbumListDialog(context, ((ClerkMyPhotoListActivity) context).albumList, photo);
					}
				}
				else if (which == 2)
				{
					removePhoto(photo);
				}
			}
		}).create();
		alert.show();
		// Applied after show; tapping outside the dialog dismisses it without choosing an item.
		alert.setCanceledOnTouchOutside(true);
	}

	/**
	 * 删除相片
	 * 
	 * @param photo
	 */
	private void removePhoto(final MqPhoto photo)
	{
		((ClerkMyPhotoListActivity) context).showLoading(R.string.system_loading);
		// The loading indicator shown before the request is hidden in the callback on both success
		// and failure.
		MqPhotoService.removePhoto(photo.getId(), new QnServiceHandler<MqPhoto>()
		{
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result)
			{
				((ClerkMyPhotoListActivity) context).hideLoading();
				// An empty error code counts as success: the photo is dropped from the local list,
				// the cached album list is marked changed, and the activity redraws. Any other
				// code goes to the handler's default onComplete.
				if (result.errCode.equals(""))
				{
					photoList.remove(photo);
					ViewUtils.showToast("删除成功！");
					// 更新相册列表
					CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
					// 更新相片列表
					((ClerkMyPhotoListActivity) context).refreshList();
				}
				else
				{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 我的相册列表选择dialog
	 * 
	 * @param context
	 * @param list
	 */
	private void showAlbumListDialog(Context context, List<MqAlbum> list, final MqPhoto photo)
	{
		// An empty item array still makes the dialog build a list view. After show, that list view
		// gets an AlbumListAlertAdapter, which is handed both the dialog and the photo.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.clerk_my_photo_list_alert_title).setItems(new String[] {}, null).create();
		dialog.show();

		dialog.setCanceledOnTouchOutside(true);

		dialog.getListView().setAdapter(new AlbumListAlertAdapter(list, context, dialog, photo, true));
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 初始化GIF动画
	 */
	private void initGIF(String url, ImageView imageView)
	{
		// The badge shows only for a non-empty URL that ImageUtils.isGifFile accepts. Otherwise it
		// is hidden, which also clears it on recycled rows.
		if (StringUtils.stringIsNotEmpty(url))
		{
			if (ImageUtils.isGifFile(url))
			{
				imageView.setVisibility(View.VISIBLE);
			}
			else
			{
				imageView.setVisibility(View.GONE);
			}
		}
		else
		{
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's views in that row's tag.
	 */
	private class ClerkMyPhotoListHolder
	{
		public ImageView	ivPic;
		public TextView		tvText;
		public ImageView	ivGif;
	}
}
