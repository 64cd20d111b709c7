/*
 * Builds the menu on one user's home page, where each item is either an action key ("contact",
 * "phone", "profile" or "status") or an MqAlbum, and handles taps on those items. getView inflates
 * a row or reuses one, stores the item under R.id.tag_object, resets the shadow, badge and name
 * colour, then fills the row through initStringItem or initAlbumItme. The adapter is itself the
 * click listener for every row it inflates. onClick reads the same tag back to open a chat, the
 * dialer, the profile, the status list or an album. The MoUser given at construction supplies the
 * id, phone number and nickname for those actions.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkStatusListActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitPhotoListActivity;
import cn.beldavel.ihoo.activity.UserProfileActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqAlbum;

import java.util.List;

public class UserHomeMenuAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Holds String keys and MqAlbum objects in one list; getView casts any element that is not a
	 * String to MqAlbum.
	 */
	private List<Object> items;
	private Context context;
	private MoUser user;

	public UserHomeMenuAdapter(Context context, List<Object> items, MoUser user) {
		this.context = context;
		this.items = items;
		this.user = user;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);

		UnitHomeMenuHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.unit_home_menu_item);

			holder = new UnitHomeMenuHolder();
			holder.init(view);

			view.setOnClickListener(this);
			view.setTag(holder);
		} else {
			holder = (UnitHomeMenuHolder) view.getTag();
		}

		if (holder == null)
			return view;

		// The item is tagged again on every bind because a recycled row may have shown another
		// position, and onClick relies on this tag.
		view.setTag(R.id.tag_object, item);

		// A reused row can still carry an earlier item's state, such as the shadow turned on for
		// "status" or the #333333 colour of an album name, so all of it is reset before binding.
		holder.ivShadow.setVisibility(View.GONE);
		holder.ivSShadow.setVisibility(View.GONE);
		holder.rlNumHint.setVisibility(View.GONE);
		holder.tvName.setTextColor(context.getResources().getColor(R.color.black));

		if (item instanceof String) {
			initStringItem((String) item, holder);
		} else {
			initAlbumItme((MqAlbum) item, holder, view);
		}

		return view;
	}

	/**
	 * A key that matches none of these four leaves the caption and icon of a reused row as they
	 * were.
	 */
	private void initStringItem(String item, UnitHomeMenuHolder holder) {
		if (item.equals("contact")) {
			holder.tvName.setText("联络");
			holder.ivPic.setImageResource(R.drawable.btn_contact);
		} else if (item.equals("phone")) {
			holder.tvName.setText("电话");
			holder.ivPic.setImageResource(R.drawable.btn_tel);
		} else if (item.equals("profile")) {
			holder.tvName.setText("资料");
			holder.ivPic.setImageResource(R.drawable.btn_my_profile_90);
		} else if (item.equals("status")) {
			holder.tvName.setText("风采");
			holder.ivPic.setImageResource(R.drawable.btn_status);
			holder.ivShadow.setVisibility(View.VISIBLE);
		}
	}

	private void initAlbumItme(MqAlbum album, UnitHomeMenuHolder holder, View view) {
		// 将图片设置到 ImageView 上.
		// 如果 ImageView 上有图片存在, 则将原有图片清空(设置为 null)
		if (album.picInfo != null && !album.picInfo.equals("")) {
			// 清除原有的图片
			holder.ivPic.setImageBitmap(null);
			holder.ivPic.setCornerCut(true);
			// The cast requires the context to be an IHooActivity, because the loader is given its
			// WindowManager.
			ImageManager.loadImageM(album.picInfo, holder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity) context).getWindowManager(), null,
					null);
		} else {
			// 本地的图片标记
			holder.ivPic.setTag(R.id.tag_imageUrlLoading, "local");

			// 将图片设置到 ImageView 上
			if (album.getId() != null) {
				holder.ivPic.setImageResource(R.drawable.btn_album);
			} else {
				holder.ivPic.setImageResource(R.drawable.btn_album);
			}
		}

		// 设置相册名称
		if (album.getId() != null && album.name != null && !album.name.equals("")) {
			// A name is shown only when the album also has an id; for example, an album with a
			// null id and the name "Trip" gets an empty caption.
			holder.tvName.setText(album.name);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
		} else {
			holder.tvName.setText("");
		}
	}

	/**
	 * 刷新数量示签
	 * 
	 * @param msgNum
	 * @param tvNumHint
	 * @param rlNumHit
	 */
	private void refreshNumHint(int msgNum, TextView tvNumHint, RelativeLayout rlNumHit) {
		// 根据示签数量标记显示的字符串
		if (msgNum > 0) {
			// [有未读消息]
			rlNumHit.setVisibility(View.VISIBLE);
			tvNumHint.setVisibility(View.VISIBLE);
			// Counts above 99 show the fixed text "n", so 100 shows "n" and 99 shows "99". Zero or
			// a negative count hides both the badge container and its text.
			if (msgNum > 99) {
				tvNumHint.setText("n");
			} else {
				tvNumHint.setText(String.valueOf(msgNum));
			}
		} else {
			rlNumHit.setVisibility(View.GONE);
			tvNumHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// 联络/电话/资料/风采功能
		if (v.getTag(R.id.tag_object) instanceof String) {
			String param = (String) v.getTag(R.id.tag_object);
			if (param.equals("contact")) {
				// 聊天
				if (user.getId() == MoUserService.getCurrentUserId()) {
					// On the current user's own page, the contact item only shows this toast and
					// returns before chatTo is called.
					ViewUtils.showToast("亲，不能自言自语哦！");
					return;
				}
				DialogUtils.chatTo(context, user.getId());
			} else if (param.equals("phone")) {
				// 打电话
				if (user == null || !StringUtils.stringIsNotEmpty(user.phoneNum)) {
					ViewUtils.showToast(R.string.clerk_home_no_phone);
				} else {
					// ACTION_DIAL opens the dialer with the number already filled in, and the user
					// places the call from there.
					Uri uri = Uri.parse("tel:" + user.phoneNum);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
				}
			} else if (param.equals("profile")) {
				// 资料
				Intent intent = new Intent(context, UserProfileActivity.class);
				intent.putExtra("id", user.getId());
				context.startActivity(intent);
			} else if (param.equals("status")) {
				// 风采
				Intent intent = new Intent(context, ClerkStatusListActivity.class);
				intent.putExtra("name", user.nickName);
				intent.putExtra("userId", user.getId());
				context.startActivity(intent);
			}
		}

		else if (v.getTag(R.id.tag_object) instanceof MqAlbum) {
			// 相册进入
			MqAlbum album = (MqAlbum) v.getTag(R.id.tag_object);
			// A tag that is neither a String nor an MqAlbum matches neither branch, so the tap
			// does nothing.
			Intent intent = new Intent(context, UnitPhotoListActivity.class);
			intent.putExtra("albumId", album.getId());
			intent.putExtra("name", album.name);
			intent.putExtra("tel", album.tel);
			context.startActivity(intent);
		}
	}
}
