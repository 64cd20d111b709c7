/*
 * Feeds the menu cells of one clerk's home page to an adapter view, and the same object handles
 * each cell's click. getView maps each key in items to a label and icon. A key that starts with
 * '{' is instead parsed as a JSON album, and the cell shows that album's name and picture. Each
 * key is stored on its cell view under R.id.tag_object, and onClick reads it back to choose the
 * action: open a chat, call a service behind a loading indicator, dial the clerk, or start an
 * activity with extras taken from mqClerk. The clerk, the member flag and the member type list
 * given to the constructor are shared by all clicks.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkRankListActivity;
import cn.beldavel.ihoo.activity.ClerkStatusListActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitPhotoListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqClientService;
import cn.beldavel.ihquan.service.MqOperateLogService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClerkHomeMenuAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	/**
	 * Each entry is either a fixed key such as "book" or "phone", or an album written as JSON
	 * object text beginning with '{'.
	 */
	private String[] items;
	private MqClerk mqClerk;
	/**
	 * Unboxed in onClick for the member item, so it must be non-null when that cell is clicked.
	 */
	private Boolean isMember;
	/**
	 * May be null or empty; the member dialog is then built from the clerk's unitId instead.
	 */
	private List<MqMemberType> typeList;

	public ClerkHomeMenuAdapter(Context context, MqClerk mqClerk,
			String[] items, List<MqMemberType> typeList, Boolean isMember) {
		this.context = context;
		this.items = items;
		this.mqClerk = mqClerk;
		this.typeList = typeList;
		this.isMember = isMember;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items[position];
		UnitHomeMenuHolder holder = null;
		// A cell is built only when no recycled view is offered; the holder and this click
		// listener are attached once, and a recycled view brings its holder back through getTag().
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
			holder = new UnitHomeMenuHolder();
			holder.init(convertView);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (UnitHomeMenuHolder) convertView.getTag();
		}
		if (holder == null)
			return convertView;
		holder.ivShadow.setVisibility(View.GONE);
		// The key goes under a separate tag id so it does not replace the holder kept in the
		// default tag; onClick reads it from here.
		convertView.setTag(R.id.tag_object, item);
		if (item.equals("book")) {
			holder.tvName.setText(R.string.clerk_home_item_book);
			holder.ivPic.setImageResource(R.drawable.btn_book_90);
		} else if (item.equals("contact")) {
			holder.tvName.setText(R.string.clerk_home_item_consult);
			holder.ivPic.setImageResource(R.drawable.btn_contact);
		} else if (item.equals("praise")) {
			holder.tvName.setText(R.string.clerk_home_item_praise);
			holder.ivPic.setImageResource(R.drawable.btn_praise_90);
		} else if (item.equals("phone")) {
			holder.tvName.setText(R.string.clerk_home_item_phone);
			holder.ivPic.setImageResource(R.drawable.btn_tel);
		} else if (item.equals("status")) {
			holder.tvName.setText(R.string.clerk_home_item_status);
			holder.ivPic.setImageResource(R.drawable.btn_status);
			holder.ivShadow.setVisibility(View.VISIBLE);
		} else if (item.equals("contacter")) {
			holder.tvName.setText(R.string.clerk_home_item_contacter);
			holder.ivPic.setImageResource(R.drawable.btn_contacter);
		} else if (item.equals("profile")) {
			holder.tvName.setText(R.string.clerk_home_item_profile);
			holder.ivPic.setImageResource(R.drawable.btn_my_profile_90);
		} else if (item.startsWith("{")) {
			try {
				MqAlbum album = new MqAlbum();
				album.parseFromJSON(new JSONObject(item));
				holder.tvName.setText(album.name);
				// With a picture, the image loads through ImageManager with cut corners; this
				// casts context to IHooActivity for its window manager, so album cells need that
				// kind of context.
				if (StringUtils.stringIsNotEmpty(album.picInfo)) {
					holder.ivPic.setCornerCut(true);
					ImageManager.loadImageM(album.picInfo, holder.ivPic,
							((IHooActivity) context).getWindowManager(), null,
							null);
				} else
					holder.ivPic.setImageResource(R.drawable.btn_album);
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the cell keeps the label and picture it
				// already had.
				Log.e(e);
			}
		} else if (item.equals("member")) {
			holder.tvName.setText(R.string.clerk_home_item_member);
			holder.ivPic.setImageResource(R.drawable.btn_profile_90);
		} else if (item.equals("rank")) {
			holder.tvName.setText(R.string.clerk_home_item_rank);
			holder.ivPic.setImageResource(R.drawable.btn_clerk_rank);
		}

		// Only the status cell shows the shadow overlay.
		if (item.equals("status"))
			holder.ivShadow.setVisibility(View.VISIBLE);
		else
			holder.ivShadow.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the key stored by getView; the cast holds for views built by this adapter.
		String flag = (String) v.getTag(R.id.tag_object);
		if (flag.equals("book")) {
			// Booking and contact both open a chat with the clerk's user; booking passes two extra
			// flags whose effect lies in DialogUtils.
			DialogUtils.chatTo(context, mqClerk.userId, true, true);
		} else if (flag.equals("contact")) {
			// Contact refuses to open a chat when the clerk is the signed-in user and shows a
			// toast saying the user cannot talk to themselves.
			if (mqClerk.userId.equals(MoUserService.getCurrentUserId())) {
				ViewUtils.showToast("亲，不能自言自语哦！");
				return;
			}
			DialogUtils.chatTo(context, mqClerk.userId);
		} else if (flag.equals("contacter")) {
			// The contacter and praise requests show a loading indicator only when context is a
			// BaseActivity, and their callbacks hide it with the same check before reading the
			// result.
			if (context instanceof BaseActivity)
				((BaseActivity) context).showLoading(R.string.system_waiting);
			MqClientService.addClient(mqClerk.getId(),
					new QnServiceHandler<MqClerk>() {
						@Override
						public void onComplete(QnServiceResult<MqClerk> result) {
							if (context instanceof BaseActivity)
								((BaseActivity) context).hideLoading();
							// An empty errCode counts as success: the idols list cache item is
							// marked changed and a confirmation toast appears; any other code goes
							// to the inherited onComplete.
							if (result.errCode.equals("")) {
								CacheService
										.notifyCacheItemChanged(CacheItem.USER_IDOLS_LIST);
								ViewUtils
										.showToast(R.string.clerk_home_add_contacter_response);
							} else
								super.onComplete(result);
						}
					});
		} else if (flag.equals("praise")) {
			if (context instanceof BaseActivity)
				((BaseActivity) context).showLoading(R.string.system_waiting);
			MqClerkService.praise(mqClerk.getId(),
					new QnServiceHandler<MqClerk>() {
						@Override
						public void onComplete(QnServiceResult<MqClerk> result) {
							if (context instanceof BaseActivity)
								((BaseActivity) context).hideLoading();
							if (result.errCode.equals(""))
								ViewUtils.showToast(R.string.clerk_home_praise_response);
							else
								super.onComplete(result);
						}
					});
		} else if (flag.equals("phone")) {
			// Dialing needs both a moUser and a non-empty phone number; otherwise a toast reports
			// that there is no phone.
			if (mqClerk.moUser != null
					&& StringUtils.stringIsNotEmpty(mqClerk.moUser.phoneNum)) {
				// The call is logged to the server with an empty callback, so its result is
				// ignored.
				MqOperateLogService.add(MqOperateLogService.TYPE_CALL_CLERK, mqClerk.unitId,
						mqClerk.getId(),
						new QnServiceHandler<MqCustomUi>() {
							@Override
							public void onComplete(
									QnServiceResult<MqCustomUi> result) {

							}

						});
				Uri uri = Uri.parse("tel:" + mqClerk.moUser.phoneNum);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			} else
				ViewUtils.showToast(R.string.clerk_home_no_phone);
		} else if (flag.equals("status")) {
			// Passes the clerk id, nickname, user id and unit details; this reads mqClerk.moUser,
			// so moUser must be set for the status item.
			Intent intent = new Intent(context, ClerkStatusListActivity.class);
			intent.putExtra("clerkId", mqClerk.getId());
			intent.putExtra("name", mqClerk.moUser.nickName);
			intent.putExtra("userId", mqClerk.userId);
			intent.putExtra("unitId", mqClerk.unitId);
			intent.putExtra("unitName", mqClerk.unitName);
			context.startActivity(intent);
		} else if (flag.equals("profile")) {
			// no action for the profile item
		} else if (flag.equals("member")) {
			// A member gets a chat with flags false and true; a non-member sees the member type
			// dialog, built from typeList when it has entries and from the unit id otherwise.
			if (isMember) {
				DialogUtils.chatTo(context, mqClerk.userId, false, true);
			} else {
				if(typeList != null && typeList.size() > 0){
					DialogUtils.showMemberTypeListDialog(context, typeList,
							mqClerk, mqClerk.unitName);
				}else{
					DialogUtils.showMemberTypeListDialog(context, mqClerk.unitId,
							mqClerk, mqClerk.unitName);
				}
				
			}

		}else if(flag.equals("rank")){
			Intent intent= new Intent(context, ClerkRankListActivity.class);
			// The whole MqClerk goes in as an extra, which Intent accepts only for Serializable or
			// Parcelable values.
			intent.putExtra("clerk", mqClerk);
			context.startActivity(intent);
		} else if (flag.startsWith("{")) {
			// The album key is parsed again from the tag text and opens that album's photo list
			// with its id, name and tel plus the clerk's unit id and name.
			try {
				MqAlbum album = new MqAlbum();
				album.parseFromJSON(new JSONObject(flag));
				Intent intent = new Intent(context,
						UnitPhotoListActivity.class);
				intent.putExtra("albumId", album.getId());
				intent.putExtra("unitId", mqClerk.unitId);
				intent.putExtra("unitName", mqClerk.unitName);
				intent.putExtra("name", album.name);
				intent.putExtra("tel", album.tel);
				context.startActivity(intent);
			} catch (JSONException e) {
				Log.e(e);
			}
		}
	}
}
