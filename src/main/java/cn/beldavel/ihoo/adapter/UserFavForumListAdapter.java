/*
 * Shows the user's favorited forums, each with its name, a fixed icon and an unread-topic badge.
 * The unread count compares the forum's topicCount with a per-forum read count stored in a JSON
 * setting. Clicking a row hides its badge and opens UnitTopicListActivity for that forum.
 * Long-pressing offers either cancelling the favorite, which asks for confirmation before calling
 * MoUserFavoriteService, or entering the forum's unit. After a successful cancel, the current
 * IHooActivity is refreshed rather than this list being edited in place.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitTopicListActivity;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqForum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavForumListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{

	private Context context;
	private List<MoUserFavorite> favoriteList;

	public UserFavForumListAdapter(Context context,
			List<MoUserFavorite> favoriteList) {
		this.favoriteList = favoriteList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return favoriteList.size();
	}

	@Override
	public Object getItem(int position) {
		return favoriteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitHomeMenuHolder holder = null;
		if (convertView == null) {
			// The shadow and both listeners are set up only once, when the row is built. This
			// stays correct on reuse because each handler reads the forum from the row's tags.
			convertView = ViewUtils.buildView(R.layout.user_fav_forum_item);
			holder = new UnitHomeMenuHolder();
			holder.init(convertView);
			holder.ivShadow.setVisibility(View.VISIBLE);
			convertView.setOnLongClickListener(this);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (UnitHomeMenuHolder) convertView.getTag();
		}

		if (holder == null) {
			return convertView;
		}

		// The forum comes from the favorite entry, and tag_object is rebound each time so the
		// handlers see the row's current forum.
		MqForum forum = favoriteList.get(position).mqForum;
		convertView.setTag(R.id.tag_object, forum);
		
		holder.tvName.setText(forum.name);
		holder.ivPic.setImageResource(R.drawable.btn_forum);

		// Unread count = total topics minus the count stored when the forum was last read
		int topicCountNotReadNum = 0;
		// The JSON object maps each forum id string to the topic count seen at last read. A
		// missing key makes every topic unread. For example, topicCount 12 with a stored 9 gives
		// 3, and a stored count of 12 or more gives 0. A JSONException is logged, and the count
		// stays at whatever it was before the failing call.
		try {
			JSONObject jsonObject = SettingService
					.getJSONObjSetting(IHooSettingItem.FORUM_BADGE_JSON_OBJ);
			if (!jsonObject.has(forum.getId().toString())) {
				topicCountNotReadNum = forum.topicCount;
			} else {
				int topicCountRead = jsonObject.getInt(forum.getId().toString());
				if (forum.topicCount > topicCountRead) {
					topicCountNotReadNum = forum.topicCount - topicCountRead;
				}
			}
		} catch (JSONException e) {
			Log.e(e);
		}
		if (topicCountNotReadNum == 0) {
			holder.rlNumHint.setVisibility(View.GONE);
		} else {
			holder.rlNumHint.setVisibility(View.VISIBLE);
			// The badge is capped, so a count of 1000 shows "999+".
			if (topicCountNotReadNum > 999) {
				holder.tvNumHint.setText("999+");
			} else {
				holder.tvNumHint.setText(Integer.toString(topicCountNotReadNum));
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The plain tag holds the view holder. Only the badge view is hidden here; the stored read
		// counts are not touched in this method, so the next bind recomputes the badge from the
		// setting.
		UnitHomeMenuHolder holder = (UnitHomeMenuHolder) v.getTag();
		if (holder != null) {
			holder.rlNumHint.setVisibility(View.GONE);
		}
		
		MqForum forum = (MqForum) v.getTag(R.id.tag_object);
		
		Intent topicListIntent = new Intent(context, UnitTopicListActivity.class);
		topicListIntent.putExtra("forumId", forum.getId());
		context.startActivity(topicListIntent);
	}

	@Override
	public boolean onLongClick(View v) {
		final MqForum mqForum = (MqForum) v.getTag(R.id.tag_object);
		String[] ss = null;
		Resources resources = context.getResources();
		if (mqForum.unitId == SettingService
				.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID)) {
			ss = new String[] {
					resources.getString(R.string.dialog_select_cancel_favorite),
					resources.getString(R.string.dialog_select_enter_into_unit) };
		} else {
			ss = new String[] {
					resources.getString(R.string.dialog_select_cancel_favorite),
					resources.getString(R.string.dialog_select_enter_into_unit) };
		}
		// The item handler works out which action was picked by comparing the chosen label with
		// the string resources.
		final String[] choices = ss;
		AlertDialog dialog = new AlertDialog
				.Builder(context)
				.setTitle("选择")
				.setItems(
						ss,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (choices[which].equals(context
										.getResources()
										.getString(R.string.dialog_select_cancel_favorite))) {
									cancelFavorite(mqForum);
								} else if (choices[which]
										.equals(context
												.getResources()
												.getString(R.string.dialog_select_enter_into_unit))) {
									DialogUtils.showUnitHome(context,
											mqForum.unitId);
								}
							}
						}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		return true;
	}
	
	private void cancelFavorite(final MqForum mqForum) {
		// The remove request is sent only from the listener passed to ViewUtils.alert, after the
		// user answers the confirmation.
		ViewUtils.alert(mqForum.name, "亲，确定要取消关注此论坛？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				MoUserFavoriteService.removeFavorite(
						5,
						mqForum.getId(),
						new QnServiceHandler<MoUserFavorite>() {
							@Override
							public void onComplete(
									QnServiceResult<MoUserFavorite> result) {
								// An empty errCode means success; the list changes only through
								// the current activity's refresh, and failures are passed to the
								// base handler.
								if (result.errCode
										.equals("")) {
									if (IHooActivity.currentActivity != null) {
										IHooActivity.currentActivity.refresh();
									}
								} else {
									super.onComplete(result);
								}
							}
						});
			}
		});
	}
}
